package com.actions.ibluz.factory;

import android.content.Context;

/**
 * Builds the device connection for a connection type ("SPP", "SPP_ONLY", "BLE"; none means the
 * default SPP data channel next to the phone's A2DP link). Every type is served over the classic
 * SPP socket here; the type only decides whether the A2DP link is tracked.
 */
public class BluzDeviceFactory {

    /**
     * Same as any type other than "SPP_ONLY": the A2DP link is tracked.
     */
    public static IBluzDevice getDevice(Context context) {
        return new SppBluzDevice(context, true);
    }

    public static IBluzDevice getDevice(Context context, String type) {
        // Only the exact string "SPP_ONLY" turns A2DP tracking off; null, "BLE" and any other
        // value keep it.
        return new SppBluzDevice(context, !"SPP_ONLY".equals(type));
    }
}
