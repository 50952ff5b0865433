/*
 * Releases each MediaPlayer once playback completes, freeing its native resources.
 */
package com.tortavia.rozonline.d.finddiff

import android.media.MediaPlayer

object AnimateHitCompletionListener: MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) = mp.release()
}
