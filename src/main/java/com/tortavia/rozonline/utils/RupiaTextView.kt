package com.tortavia.rozonline.utils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that uses the app's custom font (poetsenoneregular.otf).
 * To use it, change the TextView in your xml file to com.tortavia.rozonline.utils.RupiaTextView
 */

class RupiaTextView : AppCompatTextView {

    /**
     * A null context throws here.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        // The layout editor preview skips the asset font. At runtime the font file must exist in
        // assets, or createFromAsset throws.
        if (!isInEditMode) {
            typeface =
                Typeface.createFromAsset(context.assets, "poetsenoneregular.otf")

        }
    }
}
