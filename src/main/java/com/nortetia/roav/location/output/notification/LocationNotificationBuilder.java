/*
 * Builds the persistent foreground notification entirely from the static
 * LocationNotificationParams fields, so those fields must be filled in before the service starts.
 * The notification opens the launch activity of the configured package, is posted on a channel
 * that is created on every call, and is returned so the caller can pass it to startForeground.
 */
package com.nortetia.roav.location.output.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class LocationNotificationBuilder {

    /**
     * The NotificationChannel and the channel-taking Builder constructor only exist from API 26,
     * which is why callers check the SDK version.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification configNotification(Context context){
        String appName = LocationNotificationParams.packageName;
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(appName);
        // Request code 0 and flags 0; if the package has no launch activity, the intent here is
        // null.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(context, LocationNotificationParams.channelId)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(LocationNotificationParams.notificationTitle) // 设置下拉列表里的标题
                .setContentText(LocationNotificationParams.notificationText) // 设置上下文内容
                .setSmallIcon(LocationNotificationParams.notificationIcon)
                .setVisibility(LocationNotificationParams.notificationVisibility)
                .setColor(context.getResources().getColor(LocationNotificationParams.notificationColor));
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        // The channel must exist before notify; re-creating an existing channel id does not add a
        // second channel.
        NotificationChannel channelOne = new NotificationChannel(LocationNotificationParams.channelId, LocationNotificationParams.channelName, LocationNotificationParams.notificationImportance);
        manager.createNotificationChannel(channelOne);
        // Uses the same id as startForeground, so this posting and the foreground one refer to a
        // single notification.
        manager.notify(LocationNotificationParams.notificationId, notification);
        return notification;
    }
}
