package com.qc.app.common.event;

import android.util.Log;

/**
 * Application log shortcuts; messages without a tag go under {@link #TAG}.
 */
public class AppLogs {

    public static final String TAG = "AppLogs";

    public static void d(String msg) {
        // String.valueOf makes a null message log as "null"; the platform Log rejects a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
