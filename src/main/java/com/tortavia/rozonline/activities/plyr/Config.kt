/*
 * Typed access to player and viewer settings kept in the SharedPreferences that BaseConfig exposes
 * as prefs. Each property reads its key with a fixed default and writes back with apply(), which
 * persists in the background. Per-video playback positions are stored under keys made of a prefix
 * plus the lowercased path, so paths that differ only in case share one entry. Turning
 * rememberLastVideoPosition off first clears every saved position and then stores the flag.
 */
package com.tortavia.rozonline.activities.plyr

import android.content.Context
import com.simplemobiletools.commons.helpers.BaseConfig

class Config(context: Context) : BaseConfig(context) {
    var autoplayVideos: Boolean
        get() = prefs.getBoolean("autoplay_videos", false)
        set(autoplay) = prefs.edit().putBoolean("autoplay_videos", autoplay).apply()

    var maxBrightness: Boolean
        get() = prefs.getBoolean("max_brightness", false)
        set(maxBrightness) = prefs.edit().putBoolean("max_brightness", maxBrightness).apply()

    var screenRotation: Int
        get() = prefs.getInt("screen_rotation", 0)
        set(rotation) = prefs.edit().putInt("screen_rotation", rotation).apply()

    var loopVideos: Boolean
        get() = prefs.getBoolean("loop_videos", true)
        set(loopVideos) = prefs.edit().putBoolean("loop_videos", loopVideos).apply()

    var openVideosOnSeparateScreen: Boolean
        get() = prefs.getBoolean("open_videos_on_separate_screen", false)
        set(openVideosOnSeparateScreen) = prefs.edit()
            .putBoolean("open_videos_on_separate_screen", openVideosOnSeparateScreen).apply()

    /**
     * The value is stored under "dark_background", not a key matching the property name; changing
     * the key string would lose values already saved.
     */
    var blackBackground: Boolean
        get() = prefs.getBoolean("dark_background", false)
        set(blackBackground) = prefs.edit().putBoolean("dark_background", blackBackground).apply()

    var allowInstantChange: Boolean
        get() = prefs.getBoolean("allow_instant_change", false)
        set(allowInstantChange) = prefs.edit()
            .putBoolean("allow_instant_change", allowInstantChange).apply()

    var hideSystemUI: Boolean
        get() = prefs.getBoolean("hide_system_ui", false)
        set(hideSystemUI) = prefs.edit().putBoolean("hide_system_ui", hideSystemUI).apply()

    /**
     * This defaults to true, as do loopVideos, allowDownGesture and bottomActions; every other
     * Boolean flag here defaults to false.
     */
    var allowVideoGestures: Boolean
        get() = prefs.getBoolean("allow_video_gestures", true)
        set(allowVideoGestures) = prefs.edit()
            .putBoolean("allow_video_gestures", allowVideoGestures).apply()

    var slideshowAnimation: Int
        get() = prefs.getInt("slideshow_animation", 1)
        set(animation) = prefs.edit().putInt("slideshow_animation", animation).apply()

    var showExtendedDetails: Boolean
        get() = prefs.getBoolean("show_extended_details", false)
        set(showExtendedDetails) = prefs.edit()
            .putBoolean("show_extended_details", showExtendedDetails).apply()

    var hideExtendedDetails: Boolean
        get() = prefs.getBoolean("hide_extended_details", false)
        set(hideExtendedDetails) = prefs.edit()
            .putBoolean("hide_extended_details", hideExtendedDetails).apply()

    var extendedDetails: Int
        get() = prefs.getInt("extended_details", 152)
        set(extendedDetails) = prefs.edit().putInt("extended_details", extendedDetails).apply()

    var allowDownGesture: Boolean
        get() = prefs.getBoolean("allow_down_gesture", true)
        set(allowDownGesture) = prefs.edit()
            .putBoolean("allow_down_gesture", allowDownGesture).apply()

    /**
     * An empty path is silently not saved. For example, "/Media/Clip.mp4" with 5000 is written as
     * 5000 under last_video_position_/media/clip.mp4.
     */
    fun saveLastVideoPosition(path: String, position: Int) {
        if (path.isNotEmpty()) {
            val key = "last_video_position_${path.lowercase()}"
            prefs.edit().putInt(key, position).apply()
        }
    }

    /**
     * There is no empty-path check here; a path with no saved entry returns 0.
     */
    fun getLastVideoPosition(path: String): Int {
        val key = "last_video_position_${path.lowercase()}"
        return prefs.getInt(key, 0)
    }

    /**
     * Copies only the entries whose key starts with the position prefix, and keeps the full
     * prefixed keys so the setter below can remove them directly.
     */
    fun getAllLastVideoPositions(): Map<String, Any?> {
        val fullMap = prefs.all
        val result = mutableMapOf<String, Any?>()
        fullMap.keys.filter { it.startsWith("last_video_position_") }.forEach { key ->
            result[key] = fullMap[key]
        }
        return result
    }

    var rememberLastVideoPosition: Boolean
        get() = prefs.getBoolean("remember_last_video_position", false)
        set(remember) {
            // Each saved position is removed in its own edit and apply.
            if (!remember) {
                getAllLastVideoPositions().keys.forEach {
                    prefs.edit().remove(it).apply()
                }
            }

            // The flag is written only after the clearing above.
            prefs.edit().putBoolean("remember_last_video_position", remember).apply()
        }

    var bottomActions: Boolean
        get() = prefs.getBoolean("bottom_actions", true)
        set(bottomActions) = prefs.edit().putBoolean("bottom_actions", bottomActions).apply()

    companion object {
        // Builds a new Config on every call; no instance is cached.
        fun newInstance(context: Context) = Config(context)
    }
}
