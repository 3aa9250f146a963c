package com.nortetia.roav.keepalive.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * MIUI: the app must be allowed to auto-start in the Security app.
 */
public class MiUiOptimizer implements ICompatOptimizer {

    static final ComponentName AUTO_START = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    private final Context context;

    public MiUiOptimizer(Context context) {
        // Application context, so the optimizer keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static boolean canOptimize(Context context) {
        // Needs both a Xiaomi maker (any case) and an installed auto-start screen; resolveActivity
        // is null when nothing handles the component.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && new Intent().setComponent(AUTO_START).resolveActivity(context.getPackageManager()) != null;
    }
}
