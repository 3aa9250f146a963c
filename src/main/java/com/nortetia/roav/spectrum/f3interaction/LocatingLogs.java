package com.nortetia.roav.spectrum.f3interaction;

import android.util.Log;

/**
 * Debug log of the parking-location recording (AutoRecordLocationInstaller).
 */
class LocatingLogs {

    static void d(String tag, String msg) {
        // Goes to Logcat at debug level on every build.
        Log.d(tag, msg);
    }
}
