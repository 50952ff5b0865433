// Stand-in for the crop image view library that ShareWinActivity's iv_banner comes from (no
// served artifact was found): an ImageView that, with scale type MATRIX, scales its image to the
// view's width and shows it from a vertical offset (0 = top, 1 = bottom).
package crop

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var cropYCenterOffsetPct = 0.5f

    fun setCropYCenterOffsetPct(pct: Float) {
        cropYCenterOffsetPct = pct
        redraw()
    }

    /** Recomputes the image matrix for the current size and offset. */
    fun redraw() {
        val d = drawable ?: return
        if (scaleType != ScaleType.MATRIX || width == 0 || d.intrinsicWidth <= 0) return
        val scale = width.toFloat() / d.intrinsicWidth
        val extra = d.intrinsicHeight * scale - height
        val m = android.graphics.Matrix()
        m.setScale(scale, scale)
        if (extra > 0) m.postTranslate(0f, -extra * cropYCenterOffsetPct)
        imageMatrix = m
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        redraw()
        return changed
    }
}
