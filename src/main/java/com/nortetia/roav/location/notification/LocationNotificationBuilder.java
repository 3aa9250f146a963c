package com.nortetia.roav.location.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;

public class LocationNotificationBuilder {

    /**
     * Posts an ongoing notification on the given channel and returns it so the caller can reuse
     * the same object.
     */
    public Notification configNotification(Context context) {
        String packageName = LocationNotificationParams.packageName;
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // Flags are 0, so an existing PendingIntent for this launch intent and request code 0 is
        // matched rather than always replaced.
        PendingIntent pendingIntent = PendingIntentSafe.getActivity(context, 0,
                launchIntent, 0);
        Notification notification = new Notification.Builder(context, LocationNotificationParams.channelId)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(LocationNotificationParams.notificationTitle)
                .setContentText(LocationNotificationParams.notificationText)
                .setSmallIcon(LocationNotificationParams.notificationIcon)
                .setVisibility(LocationNotificationParams.notificationVisibility)
                .setColor(context.getResources().getColor(LocationNotificationParams.notificationColor))
                .build();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before every notify; the system treats a repeat create with the
        // same id as an update of name and importance.
        nm.createNotificationChannel(new NotificationChannel(LocationNotificationParams.channelId,
                LocationNotificationParams.channelName,
                LocationNotificationParams.notificationImportance));
        // Reusing the same notification id replaces the previous notification instead of stacking
        // a new one.
        nm.notify(LocationNotificationParams.notificationId, notification);
        return notification;
    }
}
