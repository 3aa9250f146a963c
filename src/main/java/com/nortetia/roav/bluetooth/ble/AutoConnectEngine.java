/*
 * Schedules repeated reconnection attempts for the cached BLE device using AlarmManager alarms
 * that broadcast to AutoConnectReceiver. doPollConnect starts a connect and then schedules the
 * next alarm, so polling continues until cancelPollConnect is called or no device is cached. The
 * running flag and notifyTime are shared by scheduling, cancelling and the getters, and stay
 * consistent only because every set and cancel updates both.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AutoConnectEngine {
    private final IBLEConnManager bleConnManager;

    /**
     * Set only when an alarm is actually scheduled; cleared by cancelPollConnect or when there is
     * no cached device to reconnect to.
     */
    private boolean isAutoConnectRunning = false;
    private Context context;
    private static final long AUTO_CONNECT_FOREGROUND_DEFAULT_INTERVAL = 60 * 1000L;
    private static final long AUTO_CONNECT_DEFAULT_INTERVAL = 2 * 60 * 1000L;
    /**
     * Trigger time of the current alarm in the SystemClock.elapsedRealtime base, matching
     * ELAPSED_REALTIME_WAKEUP; reset to 0 on cancel.
     */
    private long notifyTime;
    /**
     * Setting and cancelling both build their intent from this action and AutoConnectReceiver,
     * which is what lets cancel find the scheduled alarm.
     */
    private static final String AUTO_CONNECT_NOTIFY_ACTION = "com.nortetia.roav.charger.spectrum.autoconnect";

    AutoConnectEngine(Context context) {
        this.context = context;
        bleConnManager = BLEConnManager.getInstance();
    }

    void startPollConnect() {
        BTLog.i("startPollConnect");

        // Keeps an existing alarm untouched; unlike startPollConnect(long), this entry point never
        // replaces a running schedule.
        if (isAutoConnectRunning) {
            return;
        }
        startPollConnectInner();
    }

    /**
     * @param notifyTime 唤醒时间
     */
    private void startPollConnectInner(long notifyTime) {
        this.notifyTime = notifyTime;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        BTLog.i("startPollConnectInner notify" + notifyTime);
        if (am != null) {
            isAutoConnectRunning = true;
            Intent intent = new Intent(AUTO_CONNECT_NOTIFY_ACTION);
            intent.setClass(context, AutoConnectReceiver.class);
            // Request code 0 with FLAG_CANCEL_CURRENT means there is one alarm intent, and each
            // scheduling replaces the previous one.
            PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            BTLog.i("has startConnAlarm");
            String sysVendor = Build.MANUFACTURER.toUpperCase();
            Pattern pattern = Pattern.compile("ZTE");
            Matcher matcher = pattern.matcher(sysVendor);
            // ZTE devices on API 23 or 25 get the inexact set call; other devices on API 23+ use
            // setExactAndAllowWhileIdle so the alarm fires in Doze, and older ones use setExact.
            if (matcher.find() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            }
        } else {
            // With no AlarmManager nothing can be scheduled, so any running state is cleared.
            cancelPollConnect();
        }
    }

    private void startPollConnectInner() {
        BTLog.i("startPollConnectInner");
        // Two minutes in the foreground, one minute otherwise; for example in the background at
        // elapsedRealtime 10,000 ms the alarm is set for 70,000 ms.
        long intervalMillis = ApplicationStateMonitor.getInstance().isAppInForeground() ?
                AUTO_CONNECT_DEFAULT_INTERVAL : AUTO_CONNECT_FOREGROUND_DEFAULT_INTERVAL;
        // With no cached device there is nothing to reconnect to, so no alarm is set and the
        // running flag is cleared.
        if (bleConnManager.getCacheDevice() == null) {
            isAutoConnectRunning = false;
            return;
        }
        long notifyTime = SystemClock.elapsedRealtime() + intervalMillis;
        startPollConnectInner(notifyTime);
    }

    void startPollConnect(long notifyTime) {
        BTLog.i("startConnAlarm:" + notifyTime);
        // Cancelling first makes the new trigger time replace the running alarm.
        if (isAutoConnectRunning) {
            cancelPollConnect();
        }

        startPollConnectInner(notifyTime);

    }

    void cancelPollConnect() {
        try {
            BTLog.i("cancelPollConnect " + isAutoConnectRunning);
            if (!isAutoConnectRunning) {
                return;
            }

            isAutoConnectRunning = false;
            notifyTime = 0L;
            Intent intent = new Intent(
                    AUTO_CONNECT_NOTIFY_ACTION);
            intent.setClass(context, AutoConnectReceiver.class);
            // AlarmManager.cancel matches on action and component, so this freshly built intent
            // removes the scheduled alarm.
            PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            BTLog.i("pendingIntent:" + (pendingIntent == null) + "am:" + (am == null));
            if (pendingIntent != null && am != null) {

                am.cancel(pendingIntent);
            }
        } catch (Exception e) {
            // Failures are only printed, so cancelling never throws to its caller.
            e.printStackTrace();
        }

    }

    boolean getAutoConnectRunState() {
        return isAutoConnectRunning;
    }

    /**
     * AlarmManager 任务触发，执行连接操作
     */
    void doPollConnect() {
        BTLog.i("doPollConnect");

        // Passes 3 when the app is in the foreground and 1 otherwise.
        int connectType = ApplicationStateMonitor.getInstance().isAppInForeground() ? 3 : 1;
        bleConnManager.startConnect(connectType);

        // Reschedules after each attempt; this ends the polling if the cached device is gone.
        startPollConnectInner();
    }

    long getAutoConnectSetTime() {
        // Callers get 0 whenever no alarm is running, even if one was set earlier.
        if (isAutoConnectRunning) {
            return notifyTime;
        } else {
            return 0L;
        }
    }
}
