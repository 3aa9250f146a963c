/*
 * Records where a car is parked when its Bluetooth device disconnects, and clears that record when
 * it connects again. deviceDisconnect subscribes to location events on EventBus, starts a
 * one-second location request and posts a timeout. Whichever comes first, the first fix or the
 * timeout, leads to saveLocationAndShowResult, which saves any fix, stops recording and reports
 * "P" or "F" to Tracker with a notice. deviceConnected deletes the stored location and photo,
 * cancels recording and posts an ongoing "connected" notification. The flag isConnected is shared
 * by all of these, and foreground and background changes, along with each stopped recording, reset
 * the ongoing location request to match it.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.receiver.NotificationClickReceiver;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationRequestConfig;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives app foreground and background changes through Foreground.Listener, and stops receiving
 * them only when onDestroy unbinds.
 */
public class AutoRecordLocationInstaller implements Foreground.Listener {
    private static final String TAG = "RoavLocationread";
    /**
     * Notification id used for the ongoing "device is connected" notification that startForeground
     * posts and stopForeground cancels.
     */
    private static final int FIND_CAR_ORE_FOREGROUND = 101;
    /**
     * True between deviceConnected and deviceDisconnect; it decides the saved start times, whether
     * background location keeps running and whether the ongoing notification may be cancelled.
     */
    private boolean isConnected = false;
    private Context mContext;
    /**
     * Time the car was parked, or 0 while connected; a success notice is shown only when this is
     * non-zero.
     */
    private long startParkingTime;
    /**
     * When the current location request began; the tracked fix delay is measured from it.
     */
    private long startRecordTime;
    /**
     * Most recent fix for the current recording; null means no fix yet, which is reported as a
     * failure.
     */
    private Location finalRecordLocation;
    private Handler handler;
    /**
     * Kept as a single instance so removeCallbacks can cancel the exact timeout that was posted.
     */
    private final Runnable locatingTimeoutRunnable = this::saveLocationAndShowResult;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;
    private final FindCarConfigManager findCarConfigManager;
    private Foreground.Binding listenerBinding;

    public AutoRecordLocationInstaller(Context context) {
        // The context argument is not used. mContext comes from ContextUtils and is cast to
        // Application here and elsewhere, so that shared context must be the Application.
        mContext = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
        preferenceUtil = PreferenceUtil.getIntance();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        findCarConfigManager = FindCarConfigManager.getInstance();
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
    }


    /**
     * Stores one of two start times and zeroes the other: connected gives driving start = now and
     * parking start = 0, and disconnected gives the reverse, with startParkingTime kept in memory
     * as well.
     */
    private void saveLastTime() {
        long time = System.currentTimeMillis();
        long drivingStartTime = isConnected ? time : 0;
        startParkingTime = isConnected ? 0 : time;
        preferenceUtil.setDrivingStartTime(drivingStartTime);
        preferenceUtil.setParkingStartTime(startParkingTime);
    }

    /**
     * 开始记录车辆位置
     */
    private void recordLocation() {
        // Cleared first so a fix from an earlier recording cannot be reported as this one's
        // result.
        finalRecordLocation = null;
        // When location is off, no request is made: the result is reported at once as a failure,
        // because finalRecordLocation is null.
        if (LocationManagerWrapper.isLocalLocationEnable(mContext)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Any running request is cancelled before the one-second, zero-distance request
            // starts, so only events from this request are pending.
            LocationManagerWrapper.cancelLocationRequest(mContext);
            LocationManagerWrapper.startLocationRequest(mContext, 1000, 0, true);
            startRecordTime = System.currentTimeMillis();
            handler.removeCallbacks(locatingTimeoutRunnable);
            // The timeout length comes from preferences. Any timeout already pending is removed
            // first, so one recording has only one timeout.
            handler.postDelayed(locatingTimeoutRunnable, preferenceUtil.getLocatingTime());
        } else {
            showRecordResult();
            stopForeground();
        }
    }

    /**
     * Ends a recording by cancelling the timeout and the event subscription. Location requests
     * then return to their normal state, and the ongoing notification is cancelled if the device
     * is disconnected.
     */
    private void stopRecord() {
        Log.d(TAG, "stopRecord");
        handler.removeCallbacks(locatingTimeoutRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        changeLocationRequest();
        stopForeground();
    }

    /**
     * After 500 ms, chooses the location request from the state at that time. In the foreground it
     * starts the default request. In the background with the device connected and battery saver
     * off, it starts a configured request. Otherwise it cancels location updates.
     */
    private void changeLocationRequest() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Application application = (Application) ContextUtils.getInstance().getContext();
                if (Foreground.get(application).isForeground()) {
                    LocationManagerWrapper.startLocationRequest(mContext);
                } else {
                        boolean batterySaver = preferenceUtil.getBatterySaver();
                        if (isConnected && !batterySaver) {
                            long clientLocationInterval = preferenceUtil.getBackGroundLocationRequestInterval();
                             // The background interval comes from preferences, and the timeout is
                             // five intervals, so an interval of 60000 ms gives a timeout of
                             // 300000 ms, with a retry after each timeout.
                             LocationRequestConfig config = new LocationRequestConfig.Builder()
                                    .strategy(0)
                                    .timeout(5 * clientLocationInterval)
                                    .interval(clientLocationInterval)
                                    .retryAfterTimeOut(true).build();
                            LocationManagerWrapper.startLocationRequestWithConfig(mContext, config);
                        } else {
                            //车辆未连接或开启省电模式时，关闭位置请求
                            LocationManagerWrapper.cancelLocationRequest(mContext);
                        }
                }
            }
        }, 500);
    }

    /**
     * Posts an ongoing, non-auto-cancel notification through NotificationManager on API 26 and
     * above, only when the isProcessStateWhenLocating preference is set. Tapping it opens
     * F2MainActivity with the connect-jump extras.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!preferenceUtil.isProcessStateWhenLocating()) {
            return;
        }
        Intent intent = new Intent(mContext, F2MainActivity.class);
        intent.putExtra("connect_jump_flag", 1);
        intent.putExtra("isFromSuccessNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // activity intent, so the newest extras are used.
        PendingIntent contentIntent = PendingIntentSafe.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = getChannelNotification(contentIntent);
            nm.notify(FIND_CAR_ORE_FOREGROUND, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setChannelId needs API 26, and the builder is only reached through startForeground after its
     * API 26 check.
     */
    private Notification.Builder getChannelNotification(PendingIntent contentIntent) {
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.f2_device_is_connected))
                .setContentIntent(contentIntent).setChannelId("roavcharger")
                .setOngoing(true).setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }

    private void stopForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // While connected, the ongoing notification stays, so the stopForeground call made by
        // stopRecord during deviceConnected leaves it in place.
        if (isConnected) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(FIND_CAR_ORE_FOREGROUND);
        } catch (Exception ex) {
        }
    }

    /**
     * Shared end of a recording for both the first fix and the timeout, so the result is reported
     * once per recording. A null fix saves nothing and reports a failure.
     */
    private void saveLocationAndShowResult() {
        LogUtil.d("saveLocationAndShowResult" + " final is" + finalRecordLocation);
        if (finalRecordLocation != null) {
            // Accuracy is truncated to whole metres, so 12.8 is stored as 12.
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(),
                    finalRecordLocation.getLongitude()), (int) finalRecordLocation.getAccuracy());
        }
        stopRecord();
        showRecordResult();
    }

    private void showRecordResult() {
        Bundle bundle = new Bundle();
        if (finalRecordLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy", finalRecordLocation.getAccuracy());
            // Delay between starting the request and the fix's own timestamp, in milliseconds; a
            // fix stamped 3200 ms after startRecordTime is sent as 3200.0.
            bundle.putFloat("Time", finalRecordLocation.getTime() - startRecordTime);
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            showFailedRecordNotice();
        }
        Tracker.sendEvent("CarFinder", "CarFinder_LocatingState", bundle);
    }

    private void showSuccessRecordNotification() {
        Log.d(TAG, "showSuccessRecordNotification" + Foreground.get((Application) mContext).isForeground());
        if (Foreground.get((Application) mContext).isForeground()) {
            return;
        }
        // No success notice while the app is visible, when parking notices are off, or when no
        // parking time is set, because the message shows that time as HH:mm.
        if (!preferenceUtil.getParkingNotice() || startParkingTime == 0) {
            return;
        }
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("has_location", true);
        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
        // Request code 0 here and 1 for the failure notice keep the two broadcast PendingIntents
        // separate; FLAG_CANCEL_CURRENT swaps the extras of an earlier one with the same code.
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String hhmm = FindCarUtils.getHHMM(startParkingTime);
        String formatString = String.format(mContext.getString(R.string.f2_success_to_record_location), hhmm);
        UiUtils.showNotification(F3Constant.NOTIFICATION_LOCATION_FLAG, F3Constant.LOCATION_CHANNEL_ID,
                mContext.getString(R.string.f2_parke_mark_success),
                formatString, pendingIntent);
    }

    @Subscribe
    public void onLocationChange(LocationChangeVo locationVo) {
        // Only the first event of a recording counts: saveLocationAndShowResult unregisters this
        // subscriber, so later fixes are not received.
        finalRecordLocation = locationVo.getLocation();
        saveLocationAndShowResult();
    }

    private void showFailedRecordNotice() {
        Log.d(TAG, "showFailedRecordNotice");
        if (Foreground.get((Application) mContext).isForeground()) {
            return;
        }
        if (!preferenceUtil.getParkingNotice()) {
            return;
        }
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("has_location", false);
        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        UiUtils.showNotification(F3Constant.NOTIFICATION_LOCATION_FLAG, F3Constant.LOCATION_CHANNEL_ID,
                mContext.getString(R.string.f2_failed_to_mark),
                mContext.getString(R.string.f2_failed_to_record_location),
                pendingIntent);
    }

    /**
     * Cancels all of this app's notifications and deletes the captured parking photo and saved
     * location, so a new connection leaves no old parking record. A failure while cancelling is
     * ignored.
     */
    private void clearLocationRecord() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancelAll();
        } catch (Exception ex) {
        }
        File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (captureImageFile != null) {
            FileUtils.deleteFiles(captureImageFile);
        }
        FindCarConfigManager.getInstance().deleteLocation();
    }


    /**
     * Does nothing without the Bluetooth connect permission, and isConnected stays unchanged in
     * that case. Otherwise the connected state is set before the records are cleared and the times
     * saved.
     */
    public void deviceConnected(BluetoothDevice device) {
        if (!CheckPermission.checkBlueConnectPermission()){
           return;
        }
        isConnected = true;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(true));
        commonPreferenceUtil.setNotificationDeviceName(device.getName());
        clearLocationRecord();
        saveLastTime();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopRecord();
        // Runs after stopRecord, so the ongoing notification is posted once recording has been
        // torn down.
        startForeground();
    }

    /**
     * Records the disconnected state first, so the request started by recordLocation is for
     * parking and saveLastTime stores the parking start time.
     */
    public void deviceDisconnect() {
        isConnected = false;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
        recordLocation();
        saveLastTime();
    }

    /**
     * Safe to call more than once only in the sense that a null binding is skipped.
     */
    public void onDestroy() {
        if (listenerBinding == null) return;
        listenerBinding.unbind();
    }

    /**
     * Both foreground and background changes update the location request only when the saved
     * device's MAC header can connect over A2DP.
     */
    @Override
    public void onBecameForeground() {
        if (BluetoothUtil.isCanConnectDevice(BluetoothProfile.A2DP, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if (BluetoothUtil.isCanConnectDevice(BluetoothProfile.A2DP, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }
}
