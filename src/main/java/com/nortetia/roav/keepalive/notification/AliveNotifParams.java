/*
 * Holds global static settings read by AliveNotifBuilder. Fields other than visibility and
 * importance start as null or zero, so callers assign them before any notification is built.
 */
package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.app.NotificationManager;

public class AliveNotifParams {
    public static String packageName; // 你的package name
    public static String channelId; //渠道id
    public static String channelName; //渠道名称
    public static int notificationId; //通知的id
    public static int notificationVisibility = Notification.VISIBILITY_PUBLIC; //通知的隐私模式，是否显示在通知栏
    /**
     * Low importance means the notification shows without sound.
     */
    public static int notificationImportance = NotificationManager.IMPORTANCE_LOW; //通知的重要性
    public static String notificationTitle; //通知的标题
    public static String notificationText; //通知内容
    public static int notificationIcon; //通知Icon的id
    public static int notificationColor; //Icon的颜色
}
