/*
 * A SwitchCompat that draws its text twice on each frame. The first pass draws a stroked outline
 * in the outline color with no shadow. The second draws filled text in the regular color with any
 * XML shadow. Outline size, color and shadow are read from the TextViewOutline styleable in the
 * constructor. Both passes share the view's paint and text color, so mTextColor keeps the regular
 * color while the outline pass overwrites it.
 */
package com.tortavia.rozonline.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.tortavia.rozonline.R

class SwitchOutline : SwitchCompat {

    private var mOutlineSize: Int = 0
    private var mOutlineColor: Int = 0
    private var mTextColor: Int = 0
    private var mShadowRadius: Float = 0.toFloat()
    private var mShadowDx: Float = 0.toFloat()
    private var mShadowDy: Float = 0.toFloat()
    private var mShadowColor: Int = 0

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAttributes(attrs)
    }

    private fun setAttributes(attrs: AttributeSet?) {
        mOutlineSize = DEFAULT_OUTLINE_SIZE
        mOutlineColor = DEFAULT_OUTLINE_COLOR
        // Captures the XML or theme color before any outline pass replaces it.
        mTextColor = currentTextColor

        attrs?.let {
            val attributes = context.obtainStyledAttributes(it, R.styleable.TextViewOutline)

            if (attributes.hasValue(R.styleable.TextViewOutline_textOutlineSize)) {
                mOutlineSize = attributes.getDimension(
                        R.styleable.TextViewOutline_textOutlineSize,
                        DEFAULT_OUTLINE_SIZE.toFloat()
                ).toInt()
            }

            if (attributes.hasValue(R.styleable.TextViewOutline_textOutlineColor)) {
                mOutlineColor = attributes.getColor(
                        R.styleable.TextViewOutline_textOutlineColor,
                        DEFAULT_OUTLINE_COLOR
                )
            }

            // Shadow values are read only if at least one shadow attribute is set. Otherwise they
            // stay 0 with a transparent color, so the fill pass shows no shadow.
            if (attributes.hasValue(R.styleable.TextViewOutline_android_shadowRadius)
                    || attributes.hasValue(R.styleable.TextViewOutline_android_shadowDx)
                    || attributes.hasValue(R.styleable.TextViewOutline_android_shadowDy)
                    || attributes.hasValue(R.styleable.TextViewOutline_android_shadowColor)
            ) {
                mShadowRadius = attributes.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0.0f)
                mShadowDx = attributes.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0.0f)
                mShadowDy = attributes.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0.0f)
                mShadowColor = attributes.getColor(R.styleable.TextViewOutline_android_shadowColor, Color.TRANSPARENT)
            }

            // The TypedArray must not be read after it is recycled.
            attributes.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Switches to the outline paint before measuring, so measuring uses the same paint state
        // as the first draw pass.
        setPaintToOutline()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun setPaintToOutline() {
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mOutlineSize.toFloat()
        // Calls super rather than the override below, so the outline color never replaces the
        // stored mTextColor.
        super.setTextColor(mOutlineColor)
        super.setShadowLayer(0f, 0f, 0f, 0)
    }

    private fun setPaintToRegular() {
        val paint = paint
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        super.setTextColor(mTextColor)
        super.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor)
    }

    /**
     * Stores the color so setPaintToRegular can restore it after every outline pass.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        mTextColor = color
    }

    /**
     * Does not redraw by itself. The new size shows the next time onMeasure or onDraw runs.
     */
    fun setOutlineSize(size: Int) {
        mOutlineSize = size
    }

    fun setOutlineColor(color: Int) {
        mOutlineColor = color
    }

    override fun onDraw(canvas: Canvas) {
        // Order matters: the outline is drawn first so the filled text lies on top of the stroke,
        // and the paint is left in fill mode afterward.
        setPaintToOutline()
        super.onDraw(canvas)
        setPaintToRegular()
        super.onDraw(canvas)
    }

    companion object {

        private val DEFAULT_OUTLINE_SIZE = 0
        /**
         * Color 0 is transparent, so without XML values the outline pass draws nothing visible.
         */
        private val DEFAULT_OUTLINE_COLOR = 0
    }
}
