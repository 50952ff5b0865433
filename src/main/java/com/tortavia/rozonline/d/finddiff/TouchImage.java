/*
 * Extends ImageView to remember where the last finger-down touch landed, in a shared Point, and to
 * ask for a redraw each time. The constructor prepares a blue stroke paint 4 pixels wide, and
 * onDraw hands drawing to the superclass.
 */
package com.tortavia.rozonline.d.finddiff;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImage extends ImageView {

    class Point {
        float x, y;
    }
    Paint paint = new Paint();
    Point point = new Point();

    public TouchImage(Context context, AttributeSet attrs) {
        super(context,attrs);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(e.getAction()==MotionEvent.ACTION_DOWN){
            point.x = e.getX();
            point.y = e.getY();

            invalidate();
        }
        // Returning true for every event, including ACTION_DOWN, consumes the gesture, so this
        // view keeps receiving the later move and up events of the same touch.
        return true;
    }
}
