/*
 * Answers whether the app holds three runtime permissions (Bluetooth connect, Bluetooth scan,
 * reading phone state) using one context stored in a static field. On devices older than the
 * version where a permission became a runtime check, the method returns true without reading the
 * context at all.
 */
package com.nortetia.adapt.level;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class CheckPermission {

    /**
     * Shared by all three checks; setApplicationContext must run before any check on Android 12 or
     * newer (Android 6 or newer for phone state), since only those branches pass it to
     * checkSelfPermission.
     */
    private static Context applicationContext;

    public static void setApplicationContext(Context applicationContext) {
        CheckPermission.applicationContext = applicationContext;
    }

    /**
     * 这里注意，Android 12以下的手机都会默认为有权限
     */
    public static boolean checkBlueConnectPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {//Android 12以下的手机都会默认为有权限
            result = true;
        } else {
            // Only PERMISSION_GRANTED gives true; any other result, such as PERMISSION_DENIED,
            // gives false.
            if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 这里注意，Android 12以下的手机都会默认为有权限
     */
    public static boolean checkBlueScanPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {//Android 12以下的手机都会默认为有权限
            result = true;
        } else {
            if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 这里注意，Android 6以下的手机都会默认为有权限
     */
    public static boolean checkReadPhoneStatePermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//Android 6以下的手机都会默认为有权限
            result = true;
        } else {
            if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }
}
