package com.tortavia.rozonline.d.finddiff;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavia.rozonline.bp.Joinparts_adapter;
import com.tortavia.rozonline.model.Level;

import java.util.ArrayList;

/**
 * The find-the-difference level list: the cards of its sibling lists; the active one opens
 * FindDiffActivity with its level as "curentlv".
 */
public class Level_find_diff_adapter extends Joinparts_adapter {

    public Level_find_diff_adapter(AppCompatActivity activity, ArrayList<Object> data) {
        super(activity, data);
    }

    @Override
    protected void openLevel(Level level) {
        Intent intent = new Intent(activity, FindDiffActivity.class);
        intent.putExtra("curentlv", level.getCurrentLevel());
        activity.startActivity(intent);
    }
}
