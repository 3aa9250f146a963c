/*
 * Process-wide holder of find-car settings: the parked position, the distance unit and the capture
 * image file. The parked LatLng is stored through ObjectStorageUtil under a key built from a saved
 * device address. That address comes from the last device while another app's jump flag is set,
 * and from the current device otherwise. The position is read once at construction and then kept
 * in memory. Saving, deleting and switching units update both memory and storage, then post change
 * events on the default EventBus.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.ui.findcar.model.DistanceUnitChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FindCarConfigManager {
    private static final String TAG = FindCarConfigManager.class.getSimpleName();

    public final static String RECORD_PICTURE_NAME = "F1RecordPicture.jpg";
    public final static String RECORD_PICTURE_NAME_F1W = "F1WRecordPicture.jpg";


    /**
     * FEET_UNIT has no initialiser, so it is 0, which is also the stored default for distanceUnit.
     */
    public static int METER_UNIT = 1;
    public static int FEET_UNIT ;


    public int distanceUnit = 0;
    private LatLng parkLatLang = null;
    private File captureImageFile;

    private final Context context;

    private  BluetoothTransferUtils bluetoothTransferUtils;
    private  CommonPreferenceUtil preferenceUtil;

    private final SPHelper spHelper;

    /**
     * 单例模式
     */
    private FindCarConfigManager() {
        context = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        spHelper = SPHelper.get(context,"f4-app");
        preferenceUtil =  CommonPreferenceUtil.getIntance(context);
        String parkedKey = getParkedKey();
        if(parkedKey != null) {
            // Loaded only here; a later device change does not reload it, only save and delete
            // change it.
            parkLatLang = (LatLng) ObjectStorageUtil.readObject(parkedKey, new TypeToken<LatLng>(){}.getType());
        }
        AppLogs.d(TAG, " init parkedKey:" + parkedKey + ":latlng:" + parkLatLang);
        // Falls back to FEET_UNIT when no unit was stored.
        distanceUnit = spHelper.getInt("distanceUnit", FEET_UNIT);

    }

    /**
     * 文件是否存在
     *
     * @return
     */
    public boolean isCaptureFileExist() {
        return getCaptureImageFile() != null && getCaptureImageFile().exists();
    }

    public File getCaptureImageFile() {
        // Cached after the first non-null result. A missing external cache dir, or a name matching
        // neither prefix, leaves it null, so it is retried next call.
        if (captureImageFile == null) {
            // Upper-casing makes the prefix checks below case-insensitive.
            String mCurBluetoothDeviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();

            if(context.getExternalCacheDir()==null){
                return null;
            }
            if (mCurBluetoothDeviceName.startsWith("ROAV SPECTRUM")) {
                captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME);
            } else if (mCurBluetoothDeviceName.startsWith("ROAV HALO")) {
                captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME_F1W);
            }
        }
        return captureImageFile;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }



    private String getParkedKey() {
        // Jump case reads the last device's address; a missing address yields null, and callers
        // then skip storage.
        if (bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()) {
            String deviceAddress = spHelper.getString("remote_last_device_address");
            if(deviceAddress == null){
                return null;
            }
            return "parking_lat_lang" + deviceAddress;
        }
        String deviceAddress = spHelper.getString("remote_device_address");
        if(deviceAddress == null){
            return null;
        }
        return "parking_lat_lang" + deviceAddress;
    }

    public LatLng getParkedLatLang() {
        return parkLatLang;
    }

     public void savedLatLang(LatLng latLng) {
        // Uses an accuracy of 10.
        savedLatLang(latLng, 10);//默认10米定位精度
    }

    public void savedLatLang(LatLng latLng, int accuracy) {
        AppLogs.d(TAG, "savedLatLang");
        // Memory is updated even when no key exists, so getParkedLatLang returns the new value
        // though nothing was persisted.
        parkLatLang = latLng;
        String parkedKey = getParkedKey();
        if(parkedKey != null) {
            ObjectStorageUtil.writeObject(parkedKey, latLng);
            //其他应用跳转，存储到lastDevice
            if (bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()) {
                DeviceSpUtil.getLastDeviceHelper(context).putInt("record_location_accuracy", accuracy).apply();
                DeviceSpUtil.getLastDeviceHelper(context).putString("jump_device_lat", String.valueOf(latLng.latitude)).apply();
                DeviceSpUtil.getLastDeviceHelper(context).putString("jump_device_lang", String.valueOf(latLng.longitude)).apply();
            } else {
                //非其他应用跳转，存储到当前device
                DeviceSpUtil.getDeviceHelper(context).putInt("record_location_accuracy", accuracy).apply();
                DeviceSpUtil.getDeviceHelper(context).putString("jump_device_lat", String.valueOf(latLng.latitude)).apply();
                DeviceSpUtil.getDeviceHelper(context).putString("jump_device_lang", String.valueOf(latLng.longitude)).apply();
                EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
            }
        }
    }

    public void switchDistanceUnit(int type) {
        distanceUnit = type;
        // commit writes synchronously before the event is posted, unlike the apply calls in
        // savedLatLang.
        spHelper.putInt("distanceUnit", distanceUnit).commit();
        EventBus.getDefault().post(new DistanceUnitChangeVo());
    }

    public static FindCarConfigManager getInstance() {
        return InnerClass.instance;
    }

    public void deleteLocation() {
        String parkedKey = getParkedKey();
        AppLogs.d(TAG, "deleteLocation :" + parkedKey);
        if(parkedKey != null) {
            ObjectStorageUtil.clear(parkedKey);
        }
        // Memory is cleared and a null-position event posted even when there was no key to clear.
        parkLatLang = null;
        EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
    }

    static class InnerClass {
        static FindCarConfigManager instance = new FindCarConfigManager();
    }


}
