package com.tortavia.rozonline.service

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder

import com.tortavia.rozonline.reciever.IAppsRecv

/**
 * From Android O on, a receiver declared in the manifest no longer gets the package added/removed
 * broadcasts, so while this service runs it registers IAppsRecv for them (TodayTaskActivity starts
 * it there).
 */
class InstallService : Service() {
    private var receiver: IAppsRecv? = null

    override fun onCreate() {
        super.onCreate()
        receiver = IAppsRecv()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        registerReceiver(receiver, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onDestroy() {
        if (receiver != null) unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
