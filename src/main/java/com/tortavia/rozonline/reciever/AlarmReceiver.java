/*
 * On each broadcast it shows a short toast, sets firstTimeNotification to false in the shared
 * preference file named by Common.pref_name, and posts a notification through NotificationUtils.
 */
package com.tortavia.rozonline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.tortavia.rozonline.utils.Common;
import com.tortavia.rozonline.utils.NotificationUtils;

public class AlarmReceiver extends BroadcastReceiver {
    public SharedPreferences myPr;
    Context context;
    private static final int NOTIFICATION_ID =3;
    private NotificationUtils notificationUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        myPr = context.getSharedPreferences(Common.pref_name, 0);
        Toast.makeText(context,"Alarm running",Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor3 = myPr.edit();
        // apply writes to disk asynchronously, but the in-memory value is false at once for
        // readers in this process.
        editor3.putBoolean("firstTimeNotification", false);
        editor3.apply();
        notificationUtils=new NotificationUtils(context);
        notificationUtils.showNotificationMessage("TITLE", "This is a MESSEAGE",2);
    }
}
