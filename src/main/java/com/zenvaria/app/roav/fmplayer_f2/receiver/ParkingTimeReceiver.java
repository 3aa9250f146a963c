/*
 * Reacts to the parking alarm broadcast by showing the parking alert once per stored park time,
 * and only within five minutes of that time. In the foreground it opens ParkingAlertActivity
 * directly. In the background it unlocks the screen, posts a full-screen notification that opens
 * the same activity, and calls startPlayingAlert on F2ParkTimeAlertManager. The stored park time
 * in PreferenceUtil is the shared state: 0 means there is nothing to alert, and it is reset to 0
 * once a valid alarm is handled.
 */
package com.zenvaria.app.roav.fmplayer_f2.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.adapt.level.PendingIntentSafe;

/**
 * 停车时间到了，显示提醒页
 */
public class ParkingTimeReceiver extends BroadcastReceiver {

    // 闹钟 多少钟内算时效性内
    private static final long ALERT_TIME_OUR = 5 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.e("ParkingTimeReceiver");

        // The stored time is compared with the wall clock, for example a stored time T and a
        // current time of T+299000 gives 299000 ms, which is inside the 300000 ms window; T+301000
        // is outside it, and the broadcast is ignored.
        long time = PreferenceUtil.getIntance().getParkTime();
        if (time == 0){
            return;
        }

        if (System.currentTimeMillis() - time > ALERT_TIME_OUR){
            // 过时
            return;
        }

        // Cleared before any UI is shown, so a repeated broadcast for the same park time returns
        // at the zero check.
        PreferenceUtil.getIntance().setParkTime(0);

        LogUtil.d("ParkingTimeReceiver ---- "+time + " ---- " +(System.currentTimeMillis() - time > ALERT_TIME_OUR));

        // The cast needs ContextUtils to hold the Application instance; Foreground is initialised
        // with it to decide between the two paths.
        if (Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground()){
            LogUtil.e("ParkingTimeReceiver ------ 前台");
            // The foreground path posts no notification and starts no playback; the activity opens
            // at once with parking_alert_foreground true.
            Intent alert = new Intent(context, ParkingAlertActivity.class);
            alert.putExtra("parking_alert_foreground", true);
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alert);
        }else {
            LogUtil.e("ParkingTimeReceiver ------ 后台");
            // 解锁屏幕
            SystemUtil.unlockScreen(context);

            // The background path marks the activity with parking_alert_foreground false; the
            // PendingIntent uses request code 0 and no flags.
            Intent alert = new Intent(context, ParkingAlertActivity.class);
            alert.putExtra("parking_alert_foreground", false);
            PendingIntent pendingIntent = PendingIntentSafe.getActivity(context, 0, alert, 0);
            // Notification id 100, with the app name as title and the park-time-up text as body.
            showNotification(context, 100, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.f2_park_time_up), pendingIntent);

            F2ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    /**
     * 显示通知
     */
    private void showNotification(Context context, int id, String title, String body, PendingIntent pendingIntent){
        // Any notification already posted under the same id is cancelled first, so a new alarm
        // replaces the old one; exceptions while posting are caught and only printed.
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

        try {
            // Android O and later require a channel, so the framework builder with channel id
            // roavcharger is used there; older releases use the NotificationCompat builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(id, getChannelNotification(context, title, body, pendingIntent).build());
            } else {
                notificationManager.notify(id, getNotification_25(context, title, body, pendingIntent).build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same PendingIntent serves as the tap action and as a high-priority full-screen intent,
     * and auto-cancel removes the notification once it is tapped.
     */
    private Notification.Builder getChannelNotification(Context context, String title, String body, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setChannelId("roavcharger")
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }

    /**
     * Pre-O variant: the PendingIntent is attached only as the full-screen intent, with its
     * high-priority flag false, while the builder itself is set to PRIORITY_HIGH.
     */
    private NotificationCompat.Builder getNotification_25(Context context, String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(body)
                .setFullScreenIntent(pendingIntent, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Lollipop and later get the notification_icon21 small icon tinted with the common orange
        // colour; earlier releases use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }
}
