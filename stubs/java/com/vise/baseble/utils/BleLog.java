package com.vise.baseble.utils;

import android.util.Log;

/**
 * Stand-in for the BLE library's logger (no registry serves it): writes to the Android log.
 */
public class BleLog {

    private static final String TAG = "BleLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
