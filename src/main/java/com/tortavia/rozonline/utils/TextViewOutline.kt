/*
 * Draws its text twice each frame with the same paint. The first pass is a stroke of the outline
 * size in the outline colour, with no shadow; the second is a fill in the text colour with the
 * stored shadow, so the fill lies over the outline. The text colour is kept in a field because
 * onDraw itself swaps the view's colour.
 */
package com.tortavia.rozonline.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tortavia.rozonline.R

/**
 * The text view of SwitchOutline's outline: its text is drawn once stroked in the outline colour
 * and once filled, with the attributes of R.styleable.TextViewOutline.
 */
class TextViewOutline : AppCompatTextView {

    private var mOutlineSize: Int = 0
    private var mOutlineColor: Int = 0
    private var mTextColor: Int = 0
    private var mShadowRadius: Float = 0f
    private var mShadowDx: Float = 0f
    private var mShadowDy: Float = 0f
    private var mShadowColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // This is read before the attributes, so a colour set in XML is the one restored after
        // each stroke pass.
        mTextColor = currentTextColor
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.TextViewOutline)
            // The dimension comes back in pixels and is truncated. With no attribute the stroke is
            // zero wide.
            mOutlineSize = a.getDimension(R.styleable.TextViewOutline_textOutlineSize, 0f).toInt()
            mOutlineColor = a.getColor(R.styleable.TextViewOutline_textOutlineColor, 0)
            mShadowRadius = a.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0f)
            mShadowDx = a.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0f)
            mShadowDy = a.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0f)
            mShadowColor = a.getColor(R.styleable.TextViewOutline_android_shadowColor, Color.TRANSPARENT)
            a.recycle()
        }
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // Without this, the fill pass would keep painting the colour read at construction.
        mTextColor = color
    }

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mOutlineSize.toFloat()
        super.setTextColor(mOutlineColor)
        // The shadow is cleared for the stroke pass, so only the filled pass casts it.
        super.setShadowLayer(0f, 0f, 0f, 0)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        super.setTextColor(mTextColor)
        super.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor)
        super.onDraw(canvas)
    }
}
