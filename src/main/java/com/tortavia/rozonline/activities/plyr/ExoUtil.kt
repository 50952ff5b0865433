/*
 * Builds an ExoPlayer load control from the first set of buffer durations below, all in
 * milliseconds; the ADVANCE set holds larger values of the same four kinds.
 */
package com.tortavia.rozonline.activities.plyr

/* Exo PLayer multi Buffering Config */
val BUFFER_FOR_PLAYBACK = 2000
val MIN_BUFFER_DURATION = 3000
val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 3000
val MAX_BUFFER_DURATION = 3000

val BUFFER_FOR_PLAYBACK_ADVANCE = 5000
val MIN_BUFFER_DURATION_ADVANCE = 30000
val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS_ADVANCE = 30000
val MAX_BUFFER_DURATION_ADVANCE = 30000

/**
 * DefaultLoadControl.Builder.setBufferDurationsMs takes minimum, maximum, start and after-rebuffer
 * durations in that order and requires both start values to be no larger than the minimum, which
 * 2000 and 3000 against 3000 meet.
 */
object ExoUtil {
    /**
     * The player's buffering: the first set of the values above.
     */
    fun getLoadController(): com.google.android.exoplayer2.LoadControl =
        com.google.android.exoplayer2.DefaultLoadControl.Builder().setBufferDurationsMs(
            MIN_BUFFER_DURATION, MAX_BUFFER_DURATION, BUFFER_FOR_PLAYBACK,
            DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        ).build()
}
