/*
 * Plays a ZoomIn animation on the given view when run.
 */
package com.tortavia.rozonline.hiddenobjects

import android.view.View
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class ZoomInRunnable(private val view: View) : Runnable {

    override fun run() {
        // Each run lasts 800 ms; repeat(4) adds four repeats after the first.
        YoYo.with(Techniques.ZoomIn).duration(800).repeat(4).playOn(view)
    }

}
