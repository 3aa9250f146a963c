package com.nortetia.roav.location;

import android.util.Log;

/**
 * Log output of the location library, at info level; messages without a tag go under the
 * library's own tag.
 */
public class LocationLogs {
    private static final String TAG = "RoavLocation";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // The caller's tag replaces the library tag.
        Log.i(tag, msg);
    }
}
