/*
 * An instance is built with with(), optionally told to check telephony, and then detect() runs the
 * check on a thread of its own and hands the verdict to the listener on that thread. A listener
 * that touches views must therefore switch threads first.
 */
package com.tortavia.rozonline.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells, off the main thread, whether the app runs on an emulator: from the build's device fields
 * and, when asked, from the telephony values that emulators report.
 */
public class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private boolean checkTelephony;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public void detect(final OnEmulatorDetectorListener listener) {
        new Thread(() -> listener.onResult(isEmulator())).start();
    }

    boolean isEmulator() {
        // Any one build field that matches a pattern is enough, except brand and device, which
        // must both start with generic.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        // Telephony is consulted only when no build field matched and setCheckTelephony(true) was
        // called. A missing telephony service leaves the answer false.
        if (!emulator && checkTelephony) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            emulator = telephony != null && "Android".equalsIgnoreCase(telephony.getNetworkOperatorName());
        }
        return emulator;
    }
}
