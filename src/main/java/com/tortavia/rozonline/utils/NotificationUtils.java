/*
 * Builds and posts app notifications that open a chosen activity when tapped.
 * showNotificationMessage drops empty messages and picks a builder by type: 0 and 1 open
 * SplashActivity, 2 opens TodayTaskActivity and 7 opens WatchVideoActivity. Each type has its own
 * fixed id, so a new message of a type replaces the one already shown for it. Each builder sets
 * the same text, sound and icon options and wraps the target activity in a pending intent whose
 * request code is that id. It then makes sure the shared channel exists on Android 8.0 and later,
 * and posts the result.
 */
package com.tortavia.rozonline.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.activities.SplashActivity;
import com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity;
import com.tortavia.rozonline.activities.offeractivity.WatchVideoActivity;

import java.util.Random;

public class NotificationUtils {

    private static String TAG = "NotificationUtils";
    SharedPreferences preferences;
    private Context mContext;

    /**
     * The context is kept for every later call, for resources, the notification service and the
     * pending intents.
     */
    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String msg, int type){
        // TextUtils.isEmpty also treats null as empty, so a missing message posts nothing.
        if (TextUtils.isEmpty(msg))
            return;

        // Types 0 and 1 build the same notification but under ids 111 and 222, so one of each can
        // be on screen at once; any type other than 0, 1, 2 and 7 is ignored.
        if (type==0)
            showGeneralNotification(title,msg, 111);
        else if (type==1)
            showGeneralNotification(title,msg, 222);
        else if (type==2)
            showVisitNotification(title, msg, 333);
        else if (type==7)
            showWENotification(title, msg, 777);
    }

    /**
     * Returns a random number from start to end inclusive: num(1, 6) calls nextInt(6) and adds 1,
     * giving 1 to 6. When end is below start the bound is zero or less and nextInt throws
     * IllegalArgumentException. A new Random is made on each call.
     */
    public int num(int start, int end){
        Random rand = new Random();
        return rand.nextInt((end - start) + 1) + start;
    }

    /**
     * Builds the notification for types 0 and 1 and posts it under the given id; tapping it opens
     * SplashActivity.
     */
    private void showGeneralNotification(String title, String msg, int id){
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        // setOnlyAlertOnce keeps an update under the same id from sounding again while the earlier
        // one is still showing, and auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,
                channelId)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000})
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        // From Lollipop on, the small icon is a separate drawable tinted with the accent colour
        // and the launcher icon becomes the large icon; older versions use the launcher icon as
        // the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_bw);
            mBuilder.setColor(mContext.getResources().getColor(R.color.coin_small));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        Intent notificationIntent = new Intent(mContext, SplashActivity.class);
        // NEW_TASK lets the activity start from outside an activity context, and with CLEAR_TASK
        // any existing task of that activity is cleared first, so it starts as the root of a fresh
        // task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using the notification id as the request code keeps the pending intents of different
        // types apart; FLAG_CANCEL_CURRENT cancels an earlier matching one so only the newest
        // stays valid.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, notificationIntent
        , PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // before every post leaves a single channel. On 8.0 and later the channel, made here with
        // default importance, governs sound and vibration instead of the builder settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId
                    , mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        // Posting with an id already on screen updates that notification instead of adding
        // another.
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Builds and posts the type 2 notification under the given id, with the same options as the
     * general one.
     */
    private void showVisitNotification(String title, String msg, int id){
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setContentText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_bw);
            mBuilder.setColor(mContext.getResources().getColor(R.color.coin_small));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Tapping opens TodayTaskActivity with the boolean extra from_where set to true.
        Intent notificationIntent = new Intent(mContext, TodayTaskActivity.class);
        notificationIntent.putExtra("from_where", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 333 comes from the id, so this intent does not replace the pending intents
        // of the general notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId
                    , mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        mNotificationManager.notify(id, mBuilder.build());
    }

    private void showRENotification(String title, String msg, int id){
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setContentText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_bw);
            mBuilder.setColor(mContext.getResources().getColor(R.color.coin_small));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
    }

    private void showWENotification(String title, String msg, int id){
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setContentText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_bw);
            mBuilder.setColor(mContext.getResources().getColor(R.color.coin_small));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // The tap opens WatchVideoActivity with from_where set to true, and the pending intent and
        // the notification both use id 777.
        Intent notificationIntent = new Intent(mContext, WatchVideoActivity.class);
        notificationIntent.putExtra("from_where", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId
                    , mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        mNotificationManager.notify(id, mBuilder.build());
    }

    private void showRateNotification(String title, String msg){
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setContentText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_bw);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        Intent notificationIntent = new Intent(mContext, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 777, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId
                    , mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        mNotificationManager.notify(777, mBuilder.build());
    }



    // Clears notification tray messages
    public static void clearNotifications(Context context) {
        // cancelAll removes every notification this app has posted, whatever its type or id.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
