package com.nortetia.roav.keepalive.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * MIUI: the app's battery saver must be set to "no restrictions" in the Power Keeper app.
 */
public class MiUiOptimizer2 implements ICompatOptimizer {

    static final ComponentName HIDDEN_APPS = new ComponentName("com.miui.powerkeeper",
            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");

    public static boolean canOptimize(Context context) {
        // Applies only on Xiaomi phones where the Power Keeper screen resolves.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && new Intent().setComponent(HIDDEN_APPS).resolveActivity(context.getPackageManager()) != null;
    }
}
