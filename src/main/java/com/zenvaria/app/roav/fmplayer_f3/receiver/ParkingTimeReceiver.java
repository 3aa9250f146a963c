/*
 * Fires the parking-time alert when the broadcast arrives no more than five minutes after the
 * stored park time. The stored time is reset to zero first, so the same park time alerts only
 * once. If the app is in the foreground, the alert activity starts directly. Otherwise the
 * receiver unlocks the screen, posts a full-screen notification that opens the same activity, and
 * starts the alert sound through the park-time alert manager. On Android 8.0 and above the
 * notification is built with a channel; below that, the compat builder is used with high priority.
 */
package com.zenvaria.app.roav.fmplayer_f3.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.adapt.level.PendingIntentSafe;

public class ParkingTimeReceiver extends BroadcastReceiver {
    /**
     * 播放时间5分钟
     */
    private static final long ALERT_TIME_OUR = 5 * 60 * 1000;
    private static final String TAG = "ParkingTimeAlert";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive");
        long lastParkTime = PreferenceUtil.getIntance().getParkTime();
        // Zero means no park time is stored. Example: parked at T, broadcast at T+4 min gives
        // 240000 ≤ 300000, so the alert fires. At T+6 min nothing happens and the stored time is
        // left as it is.
        if (lastParkTime != 0 && System.currentTimeMillis() - lastParkTime <= ALERT_TIME_OUR) {
            // Cleared before alerting, so a repeated broadcast does not raise the alert again.
            PreferenceUtil.getIntance().setParkTime(0);
            LogUtil.d("ParkingTimeReceiver ---- " + lastParkTime + " ---- " + (System.currentTimeMillis() - lastParkTime > ALERT_TIME_OUR));
            // The foreground tracker is set up from the global context, and the cast requires that
            // context to be the Application.
            if (Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground()) {
                LogUtil.e("ParkingTimeReceiver ------ 前台");
                Intent parkingTimeIntent = new Intent(context, ParkingAlertActivity.class);
                parkingTimeIntent.putExtra("parking_alert_foreground", true);
                // Needed because the receiver's context is not an activity.
                parkingTimeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(parkingTimeIntent);
            } else {
                LogUtil.e("ParkingTimeReceiver ------ 后台");
                SystemUtil.unlockScreen(context);
                Intent parkingTimeIntent1 = new Intent(context, ParkingAlertActivity.class);
                // Tells the alert activity that it was opened from the background path, through
                // the notification.
                parkingTimeIntent1.putExtra("parking_alert_foreground", false);
                // One pending intent serves as both the tap action and the full-screen action, so
                // either one opens the alert activity.
                PendingIntent fullScreenPendingIntent = PendingIntentSafe.getActivity(context, 0, parkingTimeIntent1, 0);
                // Uses the fixed id 100, so showNotification's cancel first removes any earlier
                // parking notification before posting the new one.
                showNotification(context, 100, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.f3_park_time_up), fullScreenPendingIntent);
                F3ParkTimeAlertManager.getInstance().startPlayingAlert();
            }
        }
    }

    /**
     * The builder is chosen by SDK level. Any exception while building or posting is printed and
     * swallowed, so a notification failure does not stop the receiver.
     */
    private void showNotification(Context context, int notificationId, String contentTitle, String hint, PendingIntent fullScreenPendingIntent) {
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        Notification.Builder builder = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // 8.0以上是API 26
                builder = getChannelNotification(context, contentTitle, hint, fullScreenPendingIntent);
                notificationManager.notify(notificationId, builder.build());
            } else {
                NotificationCompat.Builder compatBuilder = getNotification_25(context, contentTitle, hint, fullScreenPendingIntent);
                notificationManager.notify(notificationId, compatBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 8.0以上是API 26
     * 8.0版本以上需要进行另外的适配。
     */
    private Notification.Builder getChannelNotification(Context context, String contentTitle, String hint, PendingIntent fullScreenPendingIntent) {
        // On Android 8.0 and above a notification only appears if a channel with this id has been
        // created.
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(hint)
                .setContentIntent(fullScreenPendingIntent)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setChannelId("roavcharger")
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   // 5.0以上是API 21
            mBuilder.setSmallIcon(R.mipmap.notification_icon21);
            mBuilder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.orange));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return mBuilder;
    }

    /**
     * 8.0版本以下代码
     */
    private NotificationCompat.Builder getNotification_25(Context context, String contentTitle, String hint, PendingIntent fullScreenPendingIntent) {
        // Android below 8.0 has no channels, so PRIORITY_HIGH sets the importance here. The
        // full-screen intent is passed with high priority off, and no content intent is set.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(hint)
                .setFullScreenIntent(fullScreenPendingIntent, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // On API 21 and above a tinted small icon is used; older versions fall back to the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //API 21
            mBuilder.setSmallIcon(R.mipmap.notification_icon21);
            mBuilder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.orange));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return mBuilder;
    }
}
