/*
 * Plays a click sound, then opens a stored link through ACTION_VIEW, using the activity reached
 * through the OffersCallback.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.net.Uri
import android.view.View

import com.tortavia.rozonline.utils.ClickSound

internal class AppInstallClickListener(private val listener: OffersCallback) : View.OnClickListener {

    override fun onClick(view: View) {
        ClickSound(listener.activity.activity).playSound()
        // Uses the built-in help link only when no value is stored under this key.
        val url = listener.activity.sharedPreferences
                .getString("intallAndOpenOurAppEng", "http://apps.example/Help")

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        listener.activity.startActivity(intent)
    }
}
