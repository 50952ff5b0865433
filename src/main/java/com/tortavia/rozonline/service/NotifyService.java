package com.tortavia.rozonline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service named by Common.NEWserviceClass. IAppsRecv stops it once the install it waits for has
 * been recorded; nothing in it is bound.
 */
public class NotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
