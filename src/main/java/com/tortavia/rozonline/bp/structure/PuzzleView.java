package com.tortavia.rozonline.bp.structure;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.bp.JigSawActivity;
import com.tortavia.rozonline.bp.utilities.MusicPlayer;

import java.util.ArrayList;
import java.util.Random;

/**
 * The jigsaw board: the picture cut into (level + 2) x (level + 2) tiles, shuffled. Tapping one tile
 * and then another swaps them (one move); tapping the chosen tile again lets it go. When every tile
 * is in its place the game is over.
 */
public class PuzzleView extends ViewGroup implements View.OnClickListener {

    /** Moves of the puzzle in play. */
    public static int mMoves;

    public JigSawActivity jigSawActivity;

    private final ArrayList<TileView> tiles = new ArrayList<>();
    private final Random random = new Random();
    private TileView.PuzzleCallBack puzzleCallBack;
    private TileView chosen;
    private int side;
    private int tileSize;
    private boolean solved;

    public PuzzleView(Context context) {
        super(context);
    }

    public void setPuzzleCallBack(TileView.PuzzleCallBack puzzleCallBack) {
        this.puzzleCallBack = puzzleCallBack;
    }

    /**
     * Cuts the picture into tiles that fit in width x height; false when the picture or the room is
     * too small for one pixel per tile.
     */
    public boolean init(int level, int width, int height, Bitmap bitmap) {
        side = level + 2;
        tileSize = Math.min(width, height) / side;
        if (bitmap == null || tileSize < 1 || bitmap.getWidth() < side || bitmap.getHeight() < side) {
            return false;
        }
        Bitmap board = Bitmap.createScaledBitmap(bitmap, tileSize * side, tileSize * side, true);
        removeAllViews();
        tiles.clear();
        for (int i = 0; i < side * side; i++) {
            Bitmap piece = Bitmap.createBitmap(board, (i % side) * tileSize, (i / side) * tileSize, tileSize, tileSize);
            TileView tile = new TileView(getContext(), piece, i);
            tile.setOnClickListener(this);
            tiles.add(tile);
            addView(tile);
        }
        solved = false;
        chosen = null;
        return true;
    }

    /** Shuffles the tiles so that at least one is out of place. */
    public void randomJagup() {
        int count = tiles.size();
        int[] cells = new int[count];
        for (int i = 0; i < count; i++) cells[i] = i;
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = cells[i];
            cells[i] = cells[j];
            cells[j] = t;
        }
        boolean inOrder = true;
        for (int i = 0; i < count; i++) inOrder &= cells[i] == i;
        if (inOrder && count > 1) {
            cells[0] = 1;
            cells[1] = 0;
        }
        for (int i = 0; i < count; i++) tiles.get(i).setPosition(cells[i]);
        solved = false;
        post(this::requestLayout);
    }

    @Override
    public void onClick(View v) {
        TileView tile = (TileView) v;
        if (solved) return;
        if (chosen == null) {
            chosen = tile;
            tile.setAlpha(0.5f);
            MusicPlayer.play(R.raw.event_move_start);
            return;
        }
        chosen.setAlpha(1f);
        if (chosen == tile) {
            chosen = null;
            return;
        }
        int position = chosen.getPosition();
        chosen.setPosition(tile.getPosition());
        tile.setPosition(position);
        chosen = null;
        mMoves++;
        if (jigSawActivity != null) {
            jigSawActivity.stepMoved = mMoves;
            jigSawActivity.updatePanelStatus();
        }
        requestLayout();
        for (TileView t : tiles) {
            if (!t.isInPlace()) {
                MusicPlayer.play(R.raw.event_move_success);
                return;
            }
        }
        solved = true;
        if (puzzleCallBack != null) puzzleCallBack.gameOverCallBack();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        for (TileView tile : tiles) tile.measure(spec, spec);
        setMeasuredDimension(tileSize * side, tileSize * side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (TileView tile : tiles) {
            int x = (tile.getPosition() % side) * tileSize;
            int y = (tile.getPosition() / side) * tileSize;
            tile.layout(x, y, x + tileSize, y + tileSize);
        }
    }
}
