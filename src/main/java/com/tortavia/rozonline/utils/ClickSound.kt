/*
 * Plays a raw click sound through a MediaPlayer, only while Utils(context).clickSound() is true.
 * The secondary constructor creates the first player. Each playSound call replaces the current
 * player with a fresh one and starts it. A completion listener releases each player when it
 * finishes and sets released.
 */
package com.tortavia.rozonline.utils

import android.content.Context
import android.media.MediaPlayer
import com.tortavia.rozonline.R

class ClickSound() {

    internal var mp: MediaPlayer? = null
    private var context: Context? = null
    private var released = false

    constructor(context: Context) : this() {
        this.context = context
        if (Utils(context).clickSound()) {

            mp = MediaPlayer.create(context, R.raw.clicksound)
            mp?.setOnCompletionListener { player ->
                // Called when MediaPlayer is completed.
                player.release()
                released = true
            }
        }

    }

    fun playSound() {

        if (Utils(context).clickSound() && mp != null) {
            // Stop and reset run only on a player the completion listener has not already
            // released.
            if (!released) {
                mp!!.stop()
                mp!!.reset()
            }
            mp!!.release()

            mp = MediaPlayer.create(context, R.raw.clicksound)
            released = false
            mp?.setOnCompletionListener { player ->
                // Called when MediaPlayer is completed.
                player.release()
                released = true
            }
            mp!!.start()
        }

    }

}
