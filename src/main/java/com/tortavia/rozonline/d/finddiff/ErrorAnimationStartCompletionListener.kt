/*
 * Releases each MediaPlayer when playback completes, freeing its native resources.
 */
package com.tortavia.rozonline.d.finddiff

import android.media.MediaPlayer

object ErrorAnimationStartCompletionListener: MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) = mp.release()
}
