/*
 * Forwards each click straight to giveWiner on the callback's activity and plays no click sound.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.view.View

internal class GiveWinerClickListener(private val listener: OffersCallback) : View.OnClickListener {

    override fun onClick(view: View) {
        listener.activity.giveWiner()
    }
}
