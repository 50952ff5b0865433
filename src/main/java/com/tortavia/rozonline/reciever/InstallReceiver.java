/*
 * Stores a value from the install referrer broadcast in shared preferences under rearral_done. A
 * referrer starting with utm clears the key; any other is URL-decoded as UTF-8 and stored with
 * each "dt" removed, and a decoding failure also clears it. A broadcast with no referrer extra
 * leaves the key unchanged.
 */
package com.tortavia.rozonline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tortavia.rozonline.utils.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver {
    SharedPreferences myPr;
    @Override
    public void onReceive(Context context, Intent intent2) {

        myPr = context.getSharedPreferences(Common.pref_name, 0);
        String referrerString = intent2.getStringExtra("referrer");
        if(referrerString != null){
            if(!referrerString.startsWith("utm")){
                trackReferrerAttributes(referrerString ,context);
            }else {
                SharedPreferences.Editor loginPrefsEditor = myPr.edit();
                // Writing null through putString removes the key, so later reads get their
                // default.
                loginPrefsEditor.putString("rearral_done", null);
                loginPrefsEditor.commit();
            }

        }

    }

    void trackReferrerAttributes(String referrerString,Context context) {
        try {
            // URLDecoder throws IllegalArgumentException on a bad escape such as a lone %, which
            // the outer catch handles by clearing the key.
            Uri uri = Uri.parse(URLDecoder.decode(referrerString,"UTF-8"));

            try{
                String deviceId=null;
                if(uri.toString().contains("dt")){
                    // replace removes every occurrence, not only a prefix: "dtxdty" becomes "xy".
                    deviceId = uri.toString().replace("dt","");;
                }else{
                    deviceId =uri.toString();
                }
                SharedPreferences.Editor loginPrefsEditor = myPr.edit();
                loginPrefsEditor.putString("rearral_done", deviceId);
                // commit writes synchronously before onReceive returns.
                loginPrefsEditor.commit();
            }catch (UnsupportedOperationException e){
                SharedPreferences.Editor loginPrefsEditor = myPr.edit();
                loginPrefsEditor.putString("rearral_done", null);
                loginPrefsEditor.commit();
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            SharedPreferences.Editor loginPrefsEditor = myPr.edit();
            loginPrefsEditor.putString("rearral_done", null);
            loginPrefsEditor.commit();
        }
    }
}
