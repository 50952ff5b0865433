package com.tortavia.rozonline.coloredpipes;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavia.rozonline.bp.Joinparts_adapter;
import com.tortavia.rozonline.model.Level;

import java.util.ArrayList;

/**
 * The coloured-pipes level list: the cards of its sibling lists. The game screen that an active
 * level would open is not part of the app, so an active card only answers with the click sound.
 */
public class Coloredpipest_adapter extends Joinparts_adapter {

    public Coloredpipest_adapter(AppCompatActivity activity, ArrayList<Object> data) {
        super(activity, data);
    }

    @Override
    protected void openLevel(Level level) {
        // no game screen to open
    }
}
