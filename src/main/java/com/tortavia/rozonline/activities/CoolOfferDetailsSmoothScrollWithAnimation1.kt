/*
 * Each time a global layout pass is reported, waits 200 ms, then scrolls
 * coolOfferDetails.scrollView to the given view's top over one second and afterwards pulses that
 * view.
 */
package com.tortavia.rozonline.activities

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class CoolOfferDetailsSmoothScrollWithAnimation1(private val coolOfferDetails: CoolOfferDetails, private val view: View?) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // The view's top is read when the delayed task runs, and view!! throws if the view
                // passed in was null.
                val objectAnimator = ObjectAnimator.ofInt(coolOfferDetails.scrollView, "scrollY", view!!.top).setDuration(1000)
                objectAnimator.start()
                // The 1000 ms delay lets the pulse start as the one-second scroll finishes.
                YoYo.with(Techniques.Pulse).delay(1000).duration(500).repeat(4).playOn(view)
            }
        }, 200)
    }
}
