/*
 * Builds and posts an ongoing notification from the static settings in AliveNotifParams, and
 * returns it to the caller. Tapping it launches the configured package's launch activity. The
 * channel is registered before the notification is posted, so the post on API 26 and later has a
 * channel to go to.
 */
package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class AliveNotifBuilder {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification configNotification(Context context){
        Notification.Builder mBuilder;

        String packageName = AliveNotifParams.packageName;
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // pending intent would then wrap a null intent.
        Intent intent= context.getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent pIntent= PendingIntent.getActivity(context, 0, intent, 0);

        mBuilder=new Notification.Builder(context, AliveNotifParams.channelId)
                .setVisibility(AliveNotifParams.notificationVisibility)	//隐私，要不要现实在通知栏
                .setOngoing(true)
                .setContentIntent(pIntent)
                .setContentTitle(AliveNotifParams.notificationTitle)
                .setContentText(AliveNotifParams.notificationText)
                .setSmallIcon(AliveNotifParams.notificationIcon)
                .setColor(context.getResources().getColor(AliveNotifParams.notificationColor));

        Notification notification=mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Creating a channel whose id already exists does not add a second one, so calling this
        // method again is allowed.
        NotificationChannel mChannel = new NotificationChannel(AliveNotifParams.channelId, AliveNotifParams.channelName, AliveNotifParams.notificationImportance);
        notificationManager.createNotificationChannel(mChannel);
        // Posting again with the same notificationId replaces the earlier notification rather than
        // adding another.
        notificationManager.notify(AliveNotifParams.notificationId,notification);
        return notification;
    }
}
