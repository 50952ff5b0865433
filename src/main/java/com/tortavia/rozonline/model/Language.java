/*
 * Names one language twice, in that language and in English, and adds an int code and a locale
 * string. The constructor sets all four fields and the setters allow later changes.
 */
package com.tortavia.rozonline.model;

public class Language {
    String loacalLanguage;
    String englishLanguage;
    int languageCode;
    String locale;

    /**
     * Argument order is local name, English name, code, locale; the two names share a type, so
     * swapping them still compiles.
     */
    public Language(String loacalLanguage, String englishLanguage,int languageCode,String locale) {
        this.loacalLanguage = loacalLanguage;
        this.englishLanguage = englishLanguage;
        this.languageCode=languageCode;
        this.locale=locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(int languageCode) {
        this.languageCode = languageCode;
    }

    public String getLoacalLanguage() {
        return loacalLanguage;
    }

    public void setLoacalLanguage(String loacalLanguage) {
        this.loacalLanguage = loacalLanguage;
    }

    public String getEnglishLanguage() {
        return englishLanguage;
    }

    public void setEnglishLanguage(String englishLanguage) {
        this.englishLanguage = englishLanguage;
    }
}
