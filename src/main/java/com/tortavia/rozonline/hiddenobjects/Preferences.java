/*
 * Reads and writes hint counters in the shared preference file named FindHiddenObject. The context
 * is used only in the constructor, where one editor is created and then reused by the setter.
 */
package com.tortavia.rozonline.hiddenobjects;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "FindHiddenObject";

    public static final String hidden_object_hint = "hidden_object_hint";
    public static final String tempHiddenObjectHint = "tempHiddenObjectHint";

    public Preferences(Context context) {

        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        editor = pref.edit();
    }


    /**
     * Only read in this class; returns 0 until the key is written.
     */
    public int gethidden_object_hint() {
        return pref.getInt(hidden_object_hint, 0);
    }


    public void settempHiddenObjectHint(int i) {
        editor.putInt(tempHiddenObjectHint, i);
        // commit writes synchronously, so a following get sees the new value.
        editor.commit();
    }

    public int gettempHiddenObjectHint() {
        return pref.getInt(tempHiddenObjectHint, 0);
    }

}
