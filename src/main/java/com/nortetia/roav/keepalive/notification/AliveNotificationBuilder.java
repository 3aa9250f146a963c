/*
 * Builds an ongoing notification from the static values in AliveNotificationParams, registers its
 * channel with the system, posts it and returns it; tapping it opens the launch activity of the
 * configured package.
 */
package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.nortetia.adapt.level.PendingIntentSafe;

/**
 * 保活builder
 */
public class AliveNotificationBuilder {


    public Notification configNotification(Context mContext) {
        final String pkgName = AliveNotificationParams.packageName;
        // Request code and flags are both 0; getLaunchIntentForPackage returns null when the
        // package has no launcher entry.
        PendingIntent intent = PendingIntentSafe.getActivity(mContext, 0, mContext.getPackageManager().getLaunchIntentForPackage(pkgName), 0);
        Notification notification = new Notification.Builder(mContext, AliveNotificationParams.channelId)
                .setVisibility(AliveNotificationParams.notificationVisibility).setOngoing(true)
                .setContentIntent(intent).setContentTitle(AliveNotificationParams.notificationTitle)
                .setContentText(AliveNotificationParams.notificationText)
                .setSmallIcon(AliveNotificationParams.notificationIcon).setColor(mContext.getResources().getColor(AliveNotificationParams.notificationColor)).build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the channel must exist before notify for the notification to show;
        // re-creating an existing channel id does not reset the settings the user changed.
        notificationManager.createNotificationChannel(new NotificationChannel(AliveNotificationParams.channelId, AliveNotificationParams.channelName, AliveNotificationParams.notificationImportance));
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding another.
        notificationManager.notify(AliveNotificationParams.notificationId, notification);
        return notification;

    }

}
