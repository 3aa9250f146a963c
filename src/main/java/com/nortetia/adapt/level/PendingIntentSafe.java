/*
 * Wraps the four PendingIntent factory calls so callers pass the same arguments on every Android
 * version. On Android 12 and newer each wrapper uses FLAG_UPDATE_CURRENT when no flags are given
 * and then adds the immutable flag; below that the flags pass through unchanged.
 */
package com.nortetia.adapt.level;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 从Android 12开始，创建PendingIntent必须指定FLAG_IMMUTABLE或FLAG_MUTABLE之一，
 * 这个工具类在Android 12及以上统一添加FLAG_IMMUTABLE
 */
public class PendingIntentSafe {

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only an exact zero is replaced: flags 0 becomes FLAG_UPDATE_CURRENT plus the
            // immutable bit, while FLAG_ONE_SHOT alone stays one-shot and gains only the immutable
            // bit.
            if (flags == 0) {//未指定flag时默认使用FLAG_UPDATE_CURRENT
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Bitwise OR keeps every flag the caller set, and changes nothing if the bit is
            // already present.
            flags |= 67108864;//PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        } else {
            // Older versions get the flags exactly as given, including zero, with no default
            // applied.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
        return pendingIntent;
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (flags == 0) {//未指定flag时默认使用FLAG_UPDATE_CURRENT
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            flags |= 67108864;//PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        }
        return pendingIntent;
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (flags == 0) {//未指定flag时默认使用FLAG_UPDATE_CURRENT
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            flags |= 67108864;//PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
        } else {
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
        }
        return pendingIntent;
    }

    public static PendingIntent getForegroundService(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (flags == 0) {//未指定flag时默认使用FLAG_UPDATE_CURRENT
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            flags |= 67108864;//PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getForegroundService(context, requestCode, intent, flags);
        } else {
            // PendingIntent.getForegroundService exists only from Android 8 (O), so below that no
            // call is made and this wrapper, unlike the other three, returns null; callers must
            // handle a null result on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pendingIntent = PendingIntent.getForegroundService(context, requestCode, intent, flags);
            } else {
                return null;
            }
        }
        return pendingIntent;
    }
}
