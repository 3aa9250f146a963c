/*
 * Static configuration for the location notification, meant to be assigned by the host app before
 * the service runs; only visibility (public) and importance (low) have defaults.
 */
package com.nortetia.roav.location.output.notification;

import android.app.Notification;
import android.app.NotificationManager;

public class LocationNotificationParams {
    public static String packageName;
    public static String notificationTitle;
    public static String notificationText;
    public static String channelId;
    public static String channelName;
    public static int notificationIcon;
    public static int notificationId;
    /**
     * A color resource id, resolved through Resources.getColor.
     */
    public static int notificationColor;
    public static int notificationVisibility = Notification.VISIBILITY_PUBLIC;
    public static int notificationImportance = NotificationManager.IMPORTANCE_LOW;
}
