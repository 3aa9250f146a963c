package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * Settings of the ongoing keep-alive notification, filled in by the Application before
 * KeepAliveManager.startKeepAlive is first called.
 */
public class AliveNotificationParams {
    public static String packageName;
    /**
     * Null means no notification: startKeepAlive then only saves the on flag.
     */
    public static String channelId;
    public static String channelName;
    /**
     * Used by both start and cancel, so it must not change in between.
     */
    public static int notificationId;
    public static int notificationVisibility = Notification.VISIBILITY_PUBLIC;
    public static int notificationImportance = NotificationManager.IMPORTANCE_LOW;
    public static String notificationTitle;
    public static String notificationText;
    public static int notificationIcon;
    public static int notificationColor;
}
