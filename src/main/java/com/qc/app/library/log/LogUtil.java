package com.qc.app.library.log;

import android.util.Log;

/**
 * Debug log shortcuts for the app; messages without a tag go under {@link #TAG}.
 */
public class LogUtil {

    public static final String TAG = "LogUtil";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", which Log itself would not
        // accept.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
