/*
 * Plain holder for one installed offer app: icon, package name, title, coins, install date,
 * completion value, offer id, several boolean flags and a sort key. Getters and setters copy
 * values with no validation, and apart from KeepInstallDays every field starts at the Java default
 * (null, 0 or false) until set.
 */
package com.tortavia.rozonline.model;

public class Installhistorymodel {
    private String icon;
    private String packageName;
    private String title;
    private int keepCoins;
    /**
     * Starts at 10, so an object whose setter is never called reports 10 days.
     */
    private int KeepInstallDays = 10;
    /**
     * Kept as a string, so any date parsing or comparison is left to the caller.
     */
    private String installDate;
    private int isCompleted;
    private int offerId;

    private boolean isVerify;
    private boolean isOther;

    private int sorting_int;


    private boolean isBonus;
    private boolean reviewGiven;

    /**
     * Returns 10 unless setKeepInstallDays has replaced it.
     */
    public int getKeepInstallDays() {
        return KeepInstallDays;
    }

    public void setKeepInstallDays(int keepInstallDays) {
        KeepInstallDays = keepInstallDays;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public void setBonus(boolean bonus) {
        isBonus = bonus;
    }

    public boolean isReviewGiven() {
        return reviewGiven;
    }

    public void setReviewGiven(boolean reviewGiven) {
        this.reviewGiven = reviewGiven;
    }

    public int getSorting_int() {
        return sorting_int;
    }

    public void setSorting_int(int sorting_int) {
        this.sorting_int = sorting_int;
    }

    public boolean isOther() {
        return isOther;
    }

    public void setOther(boolean other) {
        isOther = other;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getinstallDate() {
        return installDate;
    }

    public void setinstallDate(String installDate) {
        this.installDate = installDate;
    }


    public String geticon() {
        return icon;
    }

    public void seticon(String icon) {
        this.icon = icon;
    }

    public int getKeepCoins() {
        return keepCoins;
    }

    public void setKeepCoins(int keepCoins) {
        this.keepCoins = keepCoins;
    }

    public String getpackageName() {
        return packageName;
    }

    public void setpackageName(String packageName) {
        this.packageName = packageName;
    }

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

}
