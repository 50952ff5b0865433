package com.tortavia.rozonline.bp.structure;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One piece of the jigsaw picture: the cell it belongs in (target) and the cell it is in now
 * (position), both counted row by row from the top left.
 */
public class TileView extends ImageView {

    /** Told once when the last tile reaches its place. */
    public interface PuzzleCallBack {
        void gameOverCallBack();
    }

    private final int target;
    private int position;

    public TileView(Context context, Bitmap piece, int target) {
        super(context);
        this.target = target;
        this.position = target;
        setImageBitmap(piece);
        setScaleType(ScaleType.FIT_XY);
    }

    public int getTarget() {
        return target;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean isInPlace() {
        return position == target;
    }
}
