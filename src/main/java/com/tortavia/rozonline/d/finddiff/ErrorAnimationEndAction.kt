/*
 * Resets the round after the error animation: shows the spinner, reloads data, then clears hits
 * and saved preferences.
 */
package com.tortavia.rozonline.d.finddiff

import android.view.View

class ErrorAnimationEndAction(private val animation: FindDiffActivity.errorAnimation): Runnable {
    override fun run() {
        animation.activity.progressBar_cyclic!!.visibility = View.VISIBLE
        // Score must be read before the clear below; three hits give loadJSON(3).
        animation.activity.score = animation.activity.hitPoints!!.size
        animation.activity.loadJSON(animation.activity.score)
        animation.activity.hitPoints!!.clear()
        Prefs.clearPref(animation.activity.applicationContext)
        animation.activity.allSharePrefData()
    }
}
