// Stand-in for com.facebook.CampaignTrackingReceiver, which no served Facebook SDK holds: a plain
// receiver of the Play install-referrer broadcast that keeps nothing.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
