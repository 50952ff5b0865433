package com.tortavia.rozonline.utils;

import android.content.Context;

import com.tortavia.rozonline.R;

/**
 * Gives the seed with which AESHelper hides the app's keys and ids (a setting of this machine).
 */
public class Init {
    private final Context context;

    public Init(Context context) {
        this.context = context;
    }

    public String k() {
        return context.getString(R.string.init_seed);
    }
}
