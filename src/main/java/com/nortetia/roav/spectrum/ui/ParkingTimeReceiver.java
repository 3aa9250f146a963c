/*
 * Handles the park-timer broadcast by reading the stored park start time. It alerts only if that
 * time is non-zero and no more than five minutes have passed since it, and before alerting it sets
 * the park time to 0 through PreferenceUtil. In the foreground it launches ParkingAlertActivity
 * directly, and that activity starts playback itself. In the background it unlocks the screen,
 * posts a notification that opens the same activity and starts playback at once. Notification
 * building splits at Android O between a channel-based platform builder and a compat builder.
 */
package com.nortetia.roav.spectrum.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

/**
 * 计时时间到
 */
public class ParkingTimeReceiver extends BroadcastReceiver {

    /**
     * 300,000 ms, i.e. five minutes, measured from the stored park time.
     */
    private static final long ALERT_TIME_OUR = 300_000;

    private final static String TAG = "ParkingTimeAlert";
    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive");
        // 0 means no park time is stored, and a zero value skips the alert entirely.
        long parkTime = SPHelper.get(context, "f4-app").getLong("park_time", 0);
        // Example: with park_time T, a broadcast at T+240,000 gives 240,000 <= 300,000 and the
        // alert fires; at T+360,000 nothing happens. A park_time later than now gives a negative
        // difference, which also passes.
        if (parkTime != 0 && System.currentTimeMillis() - parkTime <= ALERT_TIME_OUR) {
            PreferenceUtil.getIntance().setParkTime(0);
            LogUtil.d("ParkingTimeReceiver" + " ---- " + parkTime + " ---- " + (System.currentTimeMillis() - parkTime > ALERT_TIME_OUR));
            //当前程序是否在前台执行
            boolean isForeground = Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground();
            // Fixed id, so showNotification cancels any earlier alert with this id before posting
            // the new one.
            int notificationId = 100;

            if (!isForeground) {
                /* in background create notification */
                LogUtil.e("ParkingTimeReceiver ------ 后台");

                SystemUtil.unlockScreen(context);
                Intent intentA = new Intent(context, ParkingAlertActivity.class);
                // false stops ParkingAlertActivity from starting playback in onResume, since this
                // branch starts it below.
                intentA.putExtra(ParkingAlertActivity.PARKING_ALERT_FOREGROUND, false);
                // The same PendingIntent serves as the full-screen intent on all versions and also
                // as the tap action on Android O and later.
                PendingIntent pendingIntent = PendingIntentSafe.getActivity(context, 0, intentA, 0);
                String contentTitle = context.getResources().getString(R.string.app_name);
                String contextContent = context.getResources().getString(R.string.park_time_up);
                showNotification(
                        context,
                        notificationId,
                        contentTitle,
                        contextContent,
                        pendingIntent);
                ParkTimeAlertManager.getInstance().startPlayingAlert();

            } else {
                /* in foreground, show the alert page */
                LogUtil.e("ParkingTimeReceiver ------ 前台");
                Intent demoIntent = new Intent(context, ParkingAlertActivity.class);
                demoIntent.putExtra(ParkingAlertActivity.PARKING_ALERT_FOREGROUND, true);
                // Required because a receiver context is not an activity, and Android rejects
                // startActivity from such a context without FLAG_ACTIVITY_NEW_TASK.
                demoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(demoIntent);
            }
        }
    }

    /**
     * push notifications
     */
    private void showNotification(
            Context context,
            int ID,
            String contentTitle,
            String contextContent,
            PendingIntent pendingIntent) {
        // Gets the NotificationManager from the application context held by ContextUtils, not from
        // the context argument.
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getInstance()
                .getContext()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID);
        // Any exception while building or posting is only printed. The caller still starts
        // playback afterwards.
        try {
            // Android O and later take the channel-based builder. Older versions use the compat
            // builder, which sets a priority instead of a channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification.Builder notification = getChannelNotification(
                        context,
                        contentTitle,
                        contextContent,
                        pendingIntent);
                notificationManager.notify(ID, notification.build());
            } else {

                NotificationCompat.Builder notification = getNotification_25(
                        context,
                        contentTitle,
                        contextContent,
                        pendingIntent);
                notificationManager.notify(ID, notification.build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called only on Android O and later, so the LOLLIPOP check below is always true here. The
     * full-screen intent is flagged high priority, and the notification auto-cancels when tapped.
     */
    private Notification.Builder getChannelNotification(
            Context context,
            String contentTitle,
            String contextContent,
            PendingIntent pendingIntent) {

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contextContent)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setChannelId("roavcharger")
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.orange));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }

    /**
     * Used below Android O. It sets no content intent, so the PendingIntent is attached only as a
     * full-screen intent not flagged high priority, while the notification priority is set to
     * HIGH.
     */
    private NotificationCompat.Builder getNotification_25(
            Context context,
            String contentTitle,
            String contextContent,
            PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contextContent)
                .setFullScreenIntent(pendingIntent, false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Android 5.0 and later use the dedicated notification icon tinted orange. Earlier
        // versions fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.orange));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }
}
