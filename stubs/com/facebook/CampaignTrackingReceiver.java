// Stand-in for com.facebook.CampaignTrackingReceiver, which no served Facebook SDK holds: it takes
// the Play install-referrer broadcast and keeps its referrer for the SDK's install attribution.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    .edit().putString("install_referrer", referrer).apply();
        }
    }
}
