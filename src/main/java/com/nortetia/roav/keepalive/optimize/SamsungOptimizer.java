package com.nortetia.roav.keepalive.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Samsung: the app must be taken off the Smart Manager "sleeping apps" list.
 */
public class SamsungOptimizer implements ICompatOptimizer {

    static final ComponentName SMART_MANAGER = new ComponentName("com.samsung.android.sm",
            "com.samsung.android.sm.ui.battery.BatteryActivity");

    public static boolean canOptimize(Context context) {
        // Applies only when the maker is Samsung, in any case, and the Smart Manager battery
        // screen resolves.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && new Intent().setComponent(SMART_MANAGER).resolveActivity(context.getPackageManager()) != null;
    }
}
