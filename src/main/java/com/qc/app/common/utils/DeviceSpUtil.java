package com.qc.app.common.utils;

import android.content.Context;

import com.nortetia.roav.utils.storage.SPHelper;

/**
 * Preferences kept per charger: each device address has its own preference file next to the
 * app-wide "f4-app" one, which holds the addresses of the current and the last device.
 */
public class DeviceSpUtil {

    private static final String APP_SP = "f4-app";
    /**
     * Each charger's file is named with this prefix plus its address.
     */
    private static final String DEVICE_SP_PREFIX = "f4-device-";

    /** Address of the current charger, or null before one has been set up. */
    public static String getRemoteDevice(Context context) {
        return SPHelper.get(context, APP_SP).getString("remote_device_address");
    }

    /** Preferences of the current charger (before one is set up, a file of its own for "no device"). */
    public static SPHelper getDeviceHelper(Context context) {
        // The address is read on every call, so after a switch this returns the new charger's
        // file.
        return SPHelper.get(context, DEVICE_SP_PREFIX + getRemoteDevice(context));
    }

    /** Preferences of the last charger (used while another app has jumped in). */
    public static SPHelper getLastDeviceHelper(Context context) {
        // Named the same way as in getDeviceHelper, but keyed by the previous address.
        return SPHelper.get(context, DEVICE_SP_PREFIX
                + SPHelper.get(context, APP_SP).getString("remote_last_device_address"));
    }
}
