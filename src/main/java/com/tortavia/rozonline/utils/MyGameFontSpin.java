/*
 * A text view that draws its text in a bundled asset font and, when configured, adds an outline
 * and a shadow around it. Each constructor calls init. Given XML attributes, init sets the font
 * and, only if a stroke colour attribute exists, reads width, miter, join and shadow values and
 * hands them to setStroke. onDraw draws the text once as usual. With a stroke colour stored, it
 * draws the text a second time as a stroked, shadowed outline and then restores the fill style,
 * the cleared shadow and the original text colour.
 */
package com.tortavia.rozonline.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortavia.rozonline.R;

public class MyGameFontSpin extends AppCompatTextView {

    private float strokeWidth;
    /**
     * A null value turns the outline pass off; it is set only by setStroke, either from init or
     * from calling code.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    private Integer shadowDx;
    private Integer shadowDy;
    private Integer shadowRadius;

    private Integer shadowColor;

    public MyGameFontSpin(Context context) {
        super(context);
        init(null);
    }

    public MyGameFontSpin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyGameFontSpin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (attrs != null) {

            // Skipped in the layout editor preview, so only the running app loads the asset font.
            if (!isInEditMode())

                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "poetsenoneregular.otf"));
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyGameFontStylr);
            if (ta.hasValue(R.styleable.MyGameFontStylr_strokeColor)) {
                // getDimensionPixelSize rounds to whole pixels and falls back to 1 for the width
                // and 10 for the miter when an attribute is missing.
                float strokeWidth = ta.getDimensionPixelSize(R.styleable.MyGameFontStylr_strokeWidth, 1);
                int strokeColor = ta.getColor(R.styleable.MyGameFontStylr_strokeColor, Color.BLACK);
                float strokeMiter = ta.getDimensionPixelSize(R.styleable.MyGameFontStylr_strokeMiter, 10);
                Paint.Join strokeJoin = null;

                // 0 selects MITER and is also the default, 1 selects BEVEL and 2 selects ROUND;
                // any other integer leaves strokeJoin null.
                switch (ta.getInt(R.styleable.MyGameFontStylr_strokeJoinStyle, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }

                Integer shadowDx = ta.getInteger(R.styleable.MyGameFontStylr_shadowDx, 0);
                Integer shadowDy = ta.getInteger(R.styleable.MyGameFontStylr_shadowDy, 0);
                Integer shadowRadius = ta.getInteger(R.styleable.MyGameFontStylr_shadowRadius, 0);
                Integer shadowColor = ta.getColor(R.styleable.MyGameFontStylr_shadowColor, Color.BLACK);
                setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter, shadowDx, shadowDy, shadowRadius, shadowColor);
            }
            // Recycled on both paths, whether or not the stroke settings were read.
            ta.recycle();
        }
    }


    /**
     * Saves all eight values for onDraw without redrawing. The shadow integers are unboxed there,
     * so they must not be null when a stroke colour is present.
     */
    public void setStroke(float width,
                          int color,
                          Paint.Join join,
                          float miter,
                          Integer shadowDx,
                          Integer shadowDy,
                          Integer shadowRadius,
                          Integer shadowColor) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowRadius = shadowRadius;
        this.shadowColor = shadowColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Captured before setTextColor switches to the stroke colour, so the fill colour can be
        // put back afterwards.
        int textColor = getCurrentTextColor();
        if (strokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);

            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

            // Draws the outline over the fill drawn above; because the stroke is centred on each
            // glyph edge, half its width overlaps the fill, 2 pixels for a 4-pixel stroke.
            super.onDraw(canvas);
            // Putting the fill style back and clearing the shadow keeps the next draw's first pass
            // plain.
            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();
            setTextColor(textColor);
        }
    }
}
