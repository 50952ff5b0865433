package com.tortavia.rozonline.d.guessword

import android.view.View

/**
 * Holds no state, so one instance can be set on any number of views.
 */
object PreparePageClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Consumes the click without any action
    }
}
