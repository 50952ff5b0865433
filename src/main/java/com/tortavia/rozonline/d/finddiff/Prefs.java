/*
 * Prefs holds static helpers over one private SharedPreferences file. Each setter writes a single
 * key with commit(), which writes synchronously, so a read straight afterwards sees the new value.
 * Found points are kept as one comma-separated string. Keys that are absent fall back to defaults:
 * sound on, the resource's lives count, and 0 for the sizes.
 */
package com.tortavia.rozonline.d.finddiff;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortavia.rozonline.R;

import java.util.ArrayList;

/**
 * The state of the stage in play, kept in the "FindDifference" preference file: stage, sound,
 * found points, lives left and the shown size of the pictures.
 */
public class Prefs {

    private static final String PREF_NAME = "FindDifference";

    private static final String STAGE = "stage";
    private static final String SOUND = "sound";
    private static final String POINTS = "points";
    private static final String ERRORS = "errors";
    private static final String SCALE_H = "scaleH";
    private static final String SCALE_W = "scaleW";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Forgets the stage in play (points, lives, sizes); the sound setting stays. */
    public static void clearPref(Context context) {
        // The sound setting is read before clearing, because clear() wipes every key, the stage
        // key included.
        boolean sound = getSoundPref(context);
        // Within one editor the clear is applied before the put, so the saved sound value
        // survives.
        pref(context).edit().clear().putBoolean(SOUND, sound).commit();
    }

    public static void setStagePref(Context context, int stage) {
        pref(context).edit().putInt(STAGE, stage).commit();
    }


    public static void setSoundPref(Context context, boolean sound) {
        pref(context).edit().putBoolean(SOUND, sound).commit();
    }

    public static boolean getSoundPref(Context context) {
        // Sound stays on until it has been turned off.
        return pref(context).getBoolean(SOUND, true);
    }

    /** The ids of the found points, stored comma-separated. */
    public static void setPointsPref(Context context, ArrayList<Integer> points) {
        // For example, the ids [3, 0, 5] are stored as "3,0,5". A null or empty list is stored as
        // "".
        StringBuilder text = new StringBuilder();
        if (points != null) {
            for (Integer id : points) {
                if (text.length() > 0) text.append(',');
                text.append(id);
            }
        }
        pref(context).edit().putString(POINTS, text.toString()).commit();
    }

    public static ArrayList<Integer> getPointsPref(Context context) {
        ArrayList<Integer> points = new ArrayList<>();
        String text = pref(context).getString(POINTS, "");
        // Splitting "" gives one empty piece, which the isEmpty check skips, so no stored points
        // yields an empty list. "3,0,5" reads back as [3, 0, 5].
        for (String id : text.split(",")) {
            if (!id.isEmpty()) points.add(Integer.parseInt(id));
        }
        return points;
    }

    /** Lives left; a new stage starts with R.integer.errorsAllowed. */
    public static void setErrorsPref(Context context, int errors) {
        pref(context).edit().putInt(ERRORS, errors).commit();
    }

    public static int getErrorsPref(Context context) {
        // The key is absent for a new stage or after clearPref, so lives start from the
        // errorsAllowed resource.
        return pref(context).getInt(ERRORS, context.getResources().getInteger(R.integer.errorsAllowed));
    }

    public static void setScaleHPref(Context context, int height) {
        pref(context).edit().putInt(SCALE_H, height).commit();
    }

    public static int getScaleHPref(Context context) {
        // A result of 0 means no height has been stored yet.
        return pref(context).getInt(SCALE_H, 0);
    }

    public static void setScaleWPref(Context context, int width) {
        pref(context).edit().putInt(SCALE_W, width).commit();
    }

    public static int getScaleWPref(Context context) {
        // A result of 0 means no width has been stored yet.
        return pref(context).getInt(SCALE_W, 0);
    }
}
