/*
 * Plays a click sound, then opens the link stored under its own preference key through
 * ACTION_VIEW, using the OffersCallback activity.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.net.Uri
import android.view.View

import com.tortavia.rozonline.utils.ClickSound

internal class OtherAppInstallClickListener(private val listener: OffersCallback) : View.OnClickListener {

    override fun onClick(view: View) {
        ClickSound(listener.activity.activity).playSound()
        // Without a stored value, it falls back to the same help link that AppInstallClickListener
        // uses.
        val url = listener.activity.sharedPreferences
                .getString("intallAndOpenOtherAppEng", "http://apps.example/Help")

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        listener.activity.startActivity(intent)
    }
}
