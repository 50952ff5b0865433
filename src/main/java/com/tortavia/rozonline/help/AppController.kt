/*
 * Sets up process-wide state before any activity runs: multidex, a static instance, shared
 * Preferences, a silenced logger and an ExoPlayer disk cache held in the companion object.
 */
package com.tortavia.rozonline.help

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.tortavia.rozonline.hiddenobjects.Preferences
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class AppController : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so secondary dex classes can load before onCreate uses
        // them.
        MultiDex.install(this)
    }

    companion object {
        @get:Synchronized
        var instance: AppController? = null
            private set

        var simpleCache: SimpleCache? =null
        val TAG = AppController::class.java.simpleName
        /**
         * Throws if read before onCreate assigns it.
         */
        lateinit var preferences: Preferences
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = Preferences(applicationContext)
        // isLoggable returns false for every priority, so Logger prints nothing through this
        // adapter.
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        // 90 * 1024 * 1024 = 94,371,840 bytes; the evictor drops least recently used entries past
        // this size.
        val exoplayerCacheSize: Long = 90 * 1024 * 1024
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(exoplayerCacheSize)
        val exoDatabaseProvider = ExoDatabaseProvider(this)
        if (simpleCache==null)
            simpleCache = SimpleCache(cacheDir,leastRecentlyUsedCacheEvictor,exoDatabaseProvider)
    }

}
