/*
 * Records where the car was parked by reacting to Bluetooth connect and disconnect of the device.
 * deviceDisconnect starts a recording: it subscribes to EventBus location events, starts a
 * location request and arms a timeout from the stored locating time. Whichever comes first, a
 * location event or the timeout, calls saveLocationAndShowResult, which saves any fix, stops
 * recording and reports success or failure through a notification and a tracker event.
 * deviceConnected clears the old record, stores the driving start time and posts an ongoing
 * notification. App foreground and background changes end in changeLocationRequest, which picks
 * the ongoing location mode from app state and isConnected.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.receiver.NotificationClickReceiver;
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

public class AutoRecordLocationInstaller implements Foreground.Listener {

    private static final String TAG = "RoavLocationread";
    /**
     * Notification id shared by startForeground, which posts the ongoing notice, and
     * stopForeground, which cancels it.
     */
    private static final int FIND_CAR_ORE_FOREGROUND = 101;
    private final FindCarConfigManager findCarConfigManager;
    /**
     * True from deviceConnected until deviceDisconnect; it decides which start time saveLastTime
     * stores, whether stopForeground cancels anything and whether background location keeps
     * running.
     */
    private boolean isConnected = false;
    private Context mContext;
    private Handler handler;
    /**
     * Held as one Runnable instance so removeCallbacks can drop the same object that postDelayed
     * scheduled.
     */
    private final Runnable locatingTimeoutRunnable = this::saveLocationAndShowResult;
    /**
     * Zero while connected, which stops showSuccessRecordNotification from showing a parking time.
     */
    private long startParkingTime;
    /**
     * Latest fix of the current recording; null means no fix was obtained and the result is
     * reported as a failure.
     */
    private Location finalRecordLocation;
    private long startRecordTime;
    private Foreground.Binding listenerBinding;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;

    /**
     * mContext is cast to Application when registering with Foreground, so it must be the
     * application context; the binding is kept so onDestroy can unbind it.
     */
    public AutoRecordLocationInstaller(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
        preferenceUtil = PreferenceUtil.getIntance();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        findCarConfigManager = FindCarConfigManager.getInstance();
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
    }

    /**
     * Delivered only while registered by recordLocation; the first event ends the recording at
     * once, because stopRecord unregisters and removes the timeout.
     */
    @Subscribe
    public void onLocationChange(LocationChangeVo locationChangeVo) {
        finalRecordLocation = locationChangeVo.getLocation();
        saveLocationAndShowResult();
    }

    /**
     * Exactly one of the two stored times is non-zero: connecting stores now as driving start and
     * 0 as parking start; disconnecting does the reverse.
     */
    private void saveLastTime() {
        long currentTime = System.currentTimeMillis();
        long drivingStartTime = isConnected ? currentTime : 0;
        startParkingTime = isConnected ? 0 : currentTime;

        preferenceUtil.setDrivingStartTime(drivingStartTime);
        preferenceUtil.setParkingStartTime(startParkingTime);
    }

    private void recordLocation() {
        // Cleared so a fix left from an earlier recording is not saved or reported again.
        finalRecordLocation = null;
        if (LocationManagerWrapper.isLocalLocationEnable(mContext)) {
            // EventBus refuses a second registration of the same subscriber, so the check lets
            // recordLocation run repeatedly.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Any running request is cancelled first so the recording request replaces it rather
            // than running beside it.
            LocationManagerWrapper.cancelLocationRequest(mContext);
            LocationManagerWrapper.startLocationRequest(mContext, 1000, 0, true);
            startRecordTime = System.currentTimeMillis();
            // Removing before posting keeps a single pending timeout even if a disconnect arrives
            // twice.
            handler.removeCallbacks(locatingTimeoutRunnable);
            handler.postDelayed(locatingTimeoutRunnable, preferenceUtil.getLocatingTime());
        } else {
            showRecordResult();
            stopForeground();
        }
    }

    /**
     * Each step tolerates having no recording in progress, so deviceConnected calls this
     * unconditionally.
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
     * After 500 ms the foreground state is read when the runnable runs, not when it is posted.
     * Foreground uses the default request. Background while connected and without battery saver
     * uses a periodic config whose timeout is five intervals: an interval of 60000 ms gives 300000
     * ms. Every other case cancels location updates.
     */
    private void changeLocationRequest() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Foreground foreground = Foreground.get((Application) ContextUtils.getInstance().getContext());
                if (foreground.isForeground()) {
                    LocationManagerWrapper.startLocationRequest(mContext);
                } else {
                    boolean batterySaver = preferenceUtil.getBatterySaver();
                    if (isConnected && !batterySaver) {
                        long interval = preferenceUtil.getBackGroundLocationRequestInterval();
                        LocationRequestConfig locationRequestConfig = new LocationRequestConfig.Builder()
                                .strategy(0)
                                .timeout(5 * interval)
                                .interval(interval)
                                .retryAfterTimeOut(true).build();
                        LocationManagerWrapper.startLocationRequestWithConfig(mContext, locationRequestConfig);
                    } else {
                        LocationManagerWrapper.cancelLocationRequest(mContext);
                    }
                }
            }
        }, 500);
    }

    /**
     * Android O and later only, and only when the preference allows it; this posts an ongoing
     * notification under FIND_CAR_ORE_FOREGROUND whose tap opens F3MainActivity with the given
     * extras.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!preferenceUtil.isProcessStateWhenLocating()) {
            return;
        }
        Intent jump_intent = new Intent(mContext, F3MainActivity.class);
        jump_intent.putExtra("connect_jump_flag", 1);
        jump_intent.putExtra("isFromSuccessNotification", true);
        jump_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0, so the extras
        // are always the latest.
        PendingIntent intent = PendingIntentSafe.getActivity(mContext, 0, jump_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            NotificationManager manager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(FIND_CAR_ORE_FOREGROUND, getChannelNotification(intent).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setOngoing keeps the notice from being swiped away; it goes only through stopForeground or
     * clearLocationRecord.
     */
    private Notification.Builder getChannelNotification(PendingIntent intent) {
        Notification.Builder mBuilder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.f3_device_is_connected))
                .setContentIntent(intent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            mBuilder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            mBuilder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return mBuilder;
    }

    /**
     * Because deviceConnected sets isConnected before stopRecord, this returns early there, and
     * the notice posted by startForeground stays until a later call after a disconnect.
     */
    private void stopForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // 连接状态下不需要去做这一步
        if (isConnected) {
            return;
        }
        try {
            NotificationManager manager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(FIND_CAR_ORE_FOREGROUND);
        } catch (Exception e) {

        }
    }

    /**
     * Reached from both a location event and the timeout. Accuracy is truncated to whole metres,
     * so 12.7 becomes 12. showRecordResult still sees the fix afterwards because stopRecord does
     * not clear it.
     */
    private void saveLocationAndShowResult() {
        LogUtil.d("saveLocationAndShowResult final is" + finalRecordLocation);
        if (finalRecordLocation != null) {
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(), finalRecordLocation.getLongitude()), (int) finalRecordLocation.getAccuracy());
        }
        stopRecord();
        showRecordResult();
    }

    /**
     * "P" carries accuracy and Time, the fix time minus startRecordTime in milliseconds: a fix at
     * start plus 3200 ms gives 3200. "F" carries only the result.
     */
    private void showRecordResult() {
        Bundle bundle = new Bundle();
        if (finalRecordLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy", finalRecordLocation.getAccuracy());
            bundle.putFloat("Time", finalRecordLocation.getTime() - startRecordTime);
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            showFailedRecordNotice();
        }

        Tracker.sendEvent("CarFinder", "CarFinder_LocatingState", bundle);
    }

    /**
     * Shown only when the app is in the background, parking notices are on and a parking start
     * time exists.
     */
    private void showSuccessRecordNotification() {
        Log.d(TAG, "showSuccessRecordNotification");
        Foreground foreground = Foreground.get((Application) mContext);
        if (foreground.isForeground()) {
            return;
        }
        if (!preferenceUtil.getParkingNotice()) {
            return;
        }
        if (startParkingTime == 0) {
            return;
        }
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("has_location", true);
        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
        // Request code 0 here and 1 for failure keep the two PendingIntents apart, while both
        // notices share NOTIFICATION_LOCATION_FLAG, so the newer one replaces the older.
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Parking start is shown as local HH:mm, for example 14:05, inside the success text.
        String timming = FindCarUtils.getHHMM(startParkingTime);
        String context = String.format(mContext.getString(R.string.f3_success_to_record_location), timming);
        UiUtils.showNotification(F3Constant.NOTIFICATION_LOCATION_FLAG, F3Constant.LOCATION_CHANNEL_ID, mContext.getString(R.string.f3_parke_mark_success), context, pendingIntent);
    }

    private void showFailedRecordNotice() {
        Log.d(TAG, "showFailedRecordNotice");
        Foreground foreground = Foreground.get((Application) mContext);
        if (foreground.isForeground()) {
            return;
        }
        if (!preferenceUtil.getParkingNotice()) {
            return;
        }
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("has_location", false);
        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String context = mContext.getString(R.string.f3_failed_to_record_location);
        UiUtils.showNotification(F3Constant.NOTIFICATION_LOCATION_FLAG, F3Constant.LOCATION_CHANNEL_ID, mContext.getString(R.string.f3_failed_to_mark), context, pendingIntent);
    }

    /**
     * cancelAll removes every notification of this app, not only location ones; the captured photo
     * and saved location are then deleted so a new parking record starts empty.
     */
    private void clearLocationRecord() {
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancelAll();
        } catch (Exception e) {

        }
        File imageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (imageFile != null) {
            FileUtils.deleteFiles(imageFile);
        }
        FindCarConfigManager.getInstance().deleteLocation();
    }

    /**
     * Without the Bluetooth connect permission nothing changes, which also guards device.getName.
     * isConnected is set first so saveLastTime stores a driving time and stopRecord keeps
     * background location running.
     */
    public void deviceConnected(BluetoothDevice device) {
        if (!CheckPermission.checkBlueConnectPermission()) {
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
        startForeground();
    }

    /**
     * recordLocation runs before saveLastTime, so the parking start time is written while the fix
     * is still pending.
     */
    public void deviceDisconnect() {
        isConnected = false;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
        recordLocation();
        saveLastTime();
    }

    public void onDestroy() {
        if (listenerBinding == null) {
            return;
        }
        listenerBinding.unbind();
    }

    @Override
    public void onBecameForeground() {
        // Location mode is changed only when this BluetoothUtil check on the saved MAC address
        // header passes.
        if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }
}
