/*
 * Records where the car was parked by watching the BLE link to the device. A connection clears the
 * old parking record and image, stores the device name and address, stamps the driving start time,
 * ends any locating run and posts an ongoing notification. A disconnection stamps the parking time
 * and starts a single location request. That request ends on the first EventBus location event or
 * after 15 seconds. The result is saved through the find-car config manager, sent as a tracker
 * event and, while the app is in background, shown as a notification. Foreground and background
 * changes, and the end of each run, reset the ongoing location request mode.
 */
package com.nortetia.roav.spectrum.f3interaction;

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

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationRequestConfig;
import com.nortetia.roav.spectrum.NotificationClickReceiver;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AutoRecordLocationInstaller implements InteractionInstaller, Foreground.Listener {
    private static final String TAG = "RoavLocationread";

    /*** 单次定位的最大时间 ****/
    public static final int DEFAULT_LOCATING_TIME_OUT = 15 * 1000;

    /**
     * Notification id used by both startForeground and stopForeground, so the same ongoing
     * connected notification is posted and cancelled.
     */
    private static final int FIND_CAR_ORE_FOREGROUND = 101;

    /*** 驾驶时定位的间隔时间 **/
    public static final long DEFAULT_BACK_REQUEST_INTERVAL = 60*1000;

    /**** 设备断开后的最新位置 ***/
    private Location finalRecordLocation;

    /*** 关键字存储，开始驾驶的时间 **/
    private long startDrivingTime;

    /*** 关键字存储，上一次断开蓝牙，停车的时间 ***/
    private long startParkingTime;

    /**
     * Bound to the main looper in the constructor, so the timeout and the delayed request changes
     * run on the main thread.
     */
    private Handler handler;

    /**
     * Fires DEFAULT_LOCATING_TIME_OUT after recordLocation. If no fix ended the run first, it
     * saves whatever finalRecordLocation holds, which is null without a fix and so ends in the
     * failure notice.
     */
    private final Runnable locatingTimeoutRunnable = () -> {
        if (this.isLocating) {
            saveLocationAndShowResult();
        }
    };

    /**
     * True only between recordLocation and stopRecord; the timeout checks it so a run already
     * ended by a fix is not finished twice.
     */
    private boolean isLocating;

    /**
     * Wall-clock start of the current run; it is subtracted from the fix time to give the reported
     * Time value.
     */
    private long startRecordTime;

    private BLEConnManager bleConnManager;

    private String deviceName;
    private BluetoothTransferUtils bluetoothTransferUtils;

    /**
     * 数据缓存工具类
     */
    private SPHelper helper;

    /**
     * Does nothing if no BLEConnManager instance exists; otherwise every later link change reaches
     * bleStateListener.
     */
    @Override
    public void install() {
        LocatingLogs.d(TAG, "install ");
        bleConnManager = BLEConnManager.getInstance();
        if (bleConnManager == null) {
            return;
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
    }

    private final FindCarConfigManager findCarConfigManager = FindCarConfigManager.getInstance();
    /**
     * Taken from ContextUtils when the object is built; the constructor and the Application casts
     * below need it to be the Application, otherwise the casts throw ClassCastException.
     */
    Context mContext = ContextUtils.getInstance().getContext();
    BLEStateListener bleStateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            if (bluetoothTransferUtils != null) {
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            isConnected = bleConnManager.isConnected();
            LocatingLogs.d(TAG, "onBLEServiceConnected isConnected:" + isConnected);
            if (isConnected) {
                clearLocationRecord();
                startForeground();
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            LocatingLogs.d(TAG, "onConnected");
            if (!CheckPermission.checkBlueConnectPermission()) {
                return;
            }
            // A null name falls back to the first cached DeviceProfile for the address; with no
            // cache entry, deviceName keeps its earlier value.
            if(device.getName() == null){
                if(CommonDataUtils.getInstance(mContext).queryDeviceData(device.getAddress()).size() > 0){
                    deviceName = ((DeviceProfile) CommonDataUtils.getInstance(mContext).queryDeviceData(device.getAddress()).get(0)).getName();
                }
            }else {
                deviceName = device.getName();
            }

            // Stored so later notification intents can carry the name and address of the device
            // connected last.
            commonPreferenceUtil.setNotificationDeviceName(deviceName);
            commonPreferenceUtil.setNotificationDeviceAddress(device.getAddress());

            if (bluetoothTransferUtils != null) {
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }

            // Runs before isConnected is set true below, so the ongoing notification is cancelled
            // only when the flag was still false.
            if(deviceName != null && deviceName.startsWith("SPECTRUMLITE")){
                stopForeground();
            }

            // The flag must be true before saveLastTime so the driving time, not the parking time,
            // is stamped. stopRecord then ends any run left from the last disconnection and resets
            // the periodic request for a connected device.
            isConnected = true;
            clearLocationRecord();
            saveLastTime();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            stopRecord();
            startForeground();


        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            Log.d("MISS"," F1 --- onConnecting ---------- device");
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            LocatingLogs.d(TAG,"onDis:hasFinishRecord:"+isLocating+"isConnected"+isConnected);

            // Only a change from connected starts a run, so a repeated disconnect callback does
            // not start a second one. Clearing the flag first makes saveLastTime stamp the parking
            // time and lets stopForeground cancel the ongoing notification.
            if(isConnected) {
                isConnected = false;
                recordLocation();
                saveLastTime();
            }

        }
    };

    /**
     * Example: connecting at time T gives driving T and parking 0, and disconnecting gives driving
     * 0 and parking T. The pair goes to the last-device store while the jump-app flag is set and
     * to the device store otherwise. Nothing is written when bluetoothTransferUtils is null.
     */
    private void saveLastTime() {
        long currentTime = System.currentTimeMillis();
        startDrivingTime = (isConnected) ? currentTime : 0;
        startParkingTime = (isConnected) ? 0 : currentTime;
        LocatingLogs.d(TAG, "onChargeStateChangestartDrivingTime" + startDrivingTime + "startParkingTime" + startParkingTime);

        if(bluetoothTransferUtils != null){
            if(bluetoothTransferUtils.isCurrentJumpApp()){
                DeviceSpUtil.getLastDeviceHelper(mContext)
                        .putLong("start_driving_time", startDrivingTime)
                        .putLong("start_parking_time", startParkingTime)
                        .apply();
            }else {
                DeviceSpUtil.getDeviceHelper(mContext)
                        .putLong("start_driving_time", startDrivingTime)
                        .putLong("start_parking_time", startParkingTime)
                        .apply();
            }
        }

    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Shown only when the app is in background, the showParkingNotification setting is on (default
     * true), a parking time exists and the stored device name lacks the excluded prefix. Tapping
     * it broadcasts to NotificationClickReceiver with has_location true. Request code 0 with
     * FLAG_CANCEL_CURRENT replaces an earlier pending intent of that code.
     */
    private void showSuccessRecordNotification() {
        LocatingLogs.d(TAG, "showSuccessRecordNotification");
        if (Foreground.get(((Application) mContext)).isForeground()) {
            return;
        }

        if(!helper.getBoolean("showParkingNotification",true)){
            return;
        }
        if (startParkingTime == 0) return;

        if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            return;
        }

        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("has_location",true);
        intent.putExtra("app_device_name",commonPreferenceUtil.getNotificationDeviceName());
        intent.putExtra("app_device_address",commonPreferenceUtil.getNotificationDeviceAddress());
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The parking time is formatted by FindCarUtils.getHHMM and put into the success text.
        String text = FindCarUtils.getHHMM(startParkingTime);
        Log.d("MISS"," showSuccessRecordNotification ------- "+text);
        String contentText = String.format(getString(R.string.success_to_record_location), text);

        // Id 1 is shared with the failure notice, so a later result replaces the earlier one.
        UiUtils.showNotification(1, "RoavAutoRecordParked", getString(R.string.parke_mark_success), contentText, pendingIntent);

    }

    /**
     * Uses the same gates as the success notification except the parking-time check, with request
     * code 1 and has_location false. Any exception is caught and printed, so a failure here does
     * not break the disconnect flow.
     */
    private void showFailedRecordNotice() {
        try {
            LocatingLogs.d(TAG, "showFailedRecordNotice");
            if (Foreground.get(((Application) mContext)).isForeground()) {
                return;
            }
            if(!helper.getBoolean("showParkingNotification",true)){
                return;
            }
            if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
                return;
            }

            Intent intent = new Intent(mContext, NotificationClickReceiver.class);
            intent.putExtra("has_location",false);
            intent.putExtra("app_device_name",commonPreferenceUtil.getNotificationDeviceName());
            intent.putExtra("app_device_address",commonPreferenceUtil.getNotificationDeviceAddress());
            PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            UiUtils.showNotification(1, "RoavAutoRecordParked", getString(R.string.failed_to_mark), getString(R.string.failed_to_record_location), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isConnected = false;

    private CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
    /**
     * With location services on, this cancels any running request before starting the one-shot
     * request, so a periodic request cannot feed the run, and it arms a single timeout. With them
     * off the run fails at once: the failure result is shown and the ongoing notification cleared,
     * unless the jump-app flag is set.
     */
    private void recordLocation() {
        finalRecordLocation = null;
        if (LocationManagerWrapper.isLocalLocationEnable(mContext)) {

            if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
                return;
            }

            // Registering lets onLocationChange receive location events; stopRecord unregisters
            // again.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            isLocating = true;
            LocationManagerWrapper.cancelLocationRequest(mContext);
            LocationManagerWrapper.startLocationRequest(mContext, 1000, 0, true);

            startRecordTime = System.currentTimeMillis();
            // Removing first keeps at most one timeout pending if a new disconnect arrives
            // mid-run.
            handler.removeCallbacks(locatingTimeoutRunnable);
            handler.postDelayed(locatingTimeoutRunnable, DEFAULT_LOCATING_TIME_OUT);
        } else {

            if(bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()){
                return;
            }

            showRecordResult();
            stopForeground();
        }
    }

    /**
     * Acts only on API 26 and above, when the processStateWhenLocating setting (default true) is
     * on and the device name lacks the excluded prefix. It posts an ongoing notification that
     * opens HomeActivity at page index 1, and errors from the notification manager are swallowed.
     */
    private void startForeground() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }

        boolean isForegroundMode = SPHelper.get(mContext,"f4-app").getBoolean("processStateWhenLocating", true);
        if(!isForegroundMode){
            return;
        }
        if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            return;
        }

        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("pageIndex", 1);
        intent.putExtra("isFromSuccessNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntentSafe.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            Log.d("MISS"," F1 --- startForeground ---------- ");
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(FIND_CAR_ORE_FOREGROUND, getChannelNotification(pendingIntent).build());
        } catch (Exception e) {
        }


    }

    /**
     * setChannelId needs API 26, which startForeground already ensures; ongoing and not
     * auto-cancel, so the notification stays while connected.
     */
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }

        return builder;
    }

    /**
     * Compat variant with the same texts, but with no channel and with auto-cancel.
     */
    private NotificationCompat.Builder getNotification_25(PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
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
     * Leaves the notification in place while connected, so only a disconnected state removes it.
     */
    private void stopForeground() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        if(isConnected){
            return;
        }
        try{
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(FIND_CAR_ORE_FOREGROUND);
        }catch (Exception e){

        }
    }


    /**
     * Ends a run whether it was ended by a fix, a timeout or a new connection. It clears the
     * locating flag and the timeout, stops EventBus delivery, then resets the request mode and the
     * ongoing notification.
     */
    private void stopRecord() {
        Log.d(TAG, "stopRecord");
        isLocating = false;
        handler.removeCallbacks(locatingTimeoutRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        changeLocationRequest();
        stopForeground();
    }

    /**
     * Decides 500 ms later, using the foreground state and isConnected at that moment. In
     * foreground it uses the default request. In background, with a device connected and battery
     * saver off, it uses a periodic request that retries and has a timeout of five intervals (60 s
     * gives 300 s); otherwise requests are cancelled.
     */
    private void changeLocationRequest() {
        if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            return;
        }
        handler.postDelayed(() -> {
            LocatingLogs.d(TAG, "changeLocationRequest appRun" + AppConfig.appRunState + ":isConn:" + isConnected);
            if (Foreground.get(((Application) mContext)).isForeground()) {
                LocationManagerWrapper.startLocationRequest(mContext);
            } else {
                // Battery saver is read from a multi-process store, unlike the f4-app settings.
                boolean batterySaver = SPHelper.get(mContext,"f4-app-multi-process",Context.MODE_MULTI_PROCESS).getBoolean("batterySaver",false);

                Log.d("MISS"," changeLocationRequest ----- "+batterySaver+" --- "+isConnected);
                if (isConnected && !batterySaver) {
                    long requestInterval = helper.getLong("backGroundLocationRequestInterval",DEFAULT_BACK_REQUEST_INTERVAL);
                    LocationRequestConfig config = new LocationRequestConfig.Builder()
                            .strategy(0)
                            .timeout(5 * requestInterval)
                            .interval(requestInterval)
                            .retryAfterTimeOut(true)
                            .build();
                    LocationManagerWrapper.startLocationRequestWithConfig(mContext, config);

                } else {
                    LocationManagerWrapper.cancelLocationRequest(mContext);
                }
            }
        }, 500L);
    }

    @Subscribe
    public void onLocationChange(LocationChangeVo vo) {

        if(bluetoothTransferUtils != null){
            bluetoothTransferUtils.setTimeJump(true);
        }

        finalRecordLocation = vo.getLocation();
        saveLocationAndShowResult();
    }

    /**
     * Saves latitude, longitude and accuracy truncated to int, so 12.8 m is saved as 12. The run
     * is ended in every case, but the result is not shown while the jump-app flag is set.
     */
    private void saveLocationAndShowResult() {
        LocatingLogs.d(TAG, "saveLocationAndShowResult final is" + finalRecordLocation);
        if (finalRecordLocation != null) {
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(), finalRecordLocation.getLongitude()),
                    (int) finalRecordLocation.getAccuracy());
        }
        stopRecord();

        if(bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()){
            return;
        }
        showRecordResult();
    }

    /**
     * Example: a run started at 10 000 ms with a fix stamped 13 200 ms gives Time 3200. On success
     * Result is P with accuracy and time; on failure it is F alone. The tracker event is sent
     * either way.
     */
    private void showRecordResult() {
        LocatingLogs.d(TAG, "showRecordResult");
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
     * cancelAll removes every notification of the app, including the ongoing one, so callers post
     * it again afterwards. The stored capture image and the saved location are then deleted.
     */
    private void clearLocationRecord() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancelAll();
        }catch (Exception e){
        }
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null) {
            FileUtils.deleteFiles(file);
        }
        FindCarConfigManager.getInstance().deleteLocation();
    }

    /**
     * When install found no manager, this returns before the foreground binding is released.
     */
    @Override
    public void uninstall() {
        LocatingLogs.d(TAG, "uninstall");
        if (bleConnManager == null) {
            return;
        }
        bleConnManager.unRegisterBLEStateListener(bleStateListener);
        if(listenerBinding != null){
            listenerBinding.unbind();
        }
    }

    @Override
    public void onBecameForeground() {
        if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            return;
        }

        if(BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())){
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if(commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            return;
        }
        if(BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())){
            changeLocationRequest();
        }
    }

    private Foreground.Binding listenerBinding;
    /**
     * Builds the settings store, the main-thread handler and the foreground binding from mContext;
     * the binding is what delivers onBecameForeground and onBecameBackground.
     */
    public AutoRecordLocationInstaller(Context context) {
        helper = SPHelper.get(mContext, "f4-app");
        handler = new Handler(Looper.getMainLooper());

        listenerBinding =
                Foreground.get(((Application) mContext)).addListener(this);

        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
    }
}
