/*
 * Keeps the parked car location, the find-car distance unit and a capture image file in the
 * external cache. The location is held in memory and persisted through ObjectStorageUtil under a
 * key built from the stored Bluetooth device name, so each name has its own saved spot; the
 * constructor loads it once. Saving or deleting a location notifies FindCarStateManager directly
 * and posts a ParkLatLngChangeVo on EventBus.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.content.Context;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.utils.ObjectStorageUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.bean.DistanceUnitChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FindCarConfigManager {
    private static final String PARKING_LAT_LANG = "f3_parking_lat_lang";
    public  static final String RECORD_PICTURE_NAME = "F3RecordPicture.jpg";
    private static final String TAG = FindCarConfigManager.class.getSimpleName();

    /**
     * parked latLang 停车的位置
     */
    private LatLng parkLatLang = null;
    /**
     * METER_UNIT is 1 and FEET_UNIT defaults to 0; the constructor maps a true preference to
     * FEET_UNIT.
     */
    public static int METER_UNIT = 1;
    public static int FEET_UNIT;

    public int distanceUnit = 0;
    private final Context context;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private File captureImageFile;

    public boolean isCaptureFileExist() {
        return getCaptureImageFile() != null && getCaptureImageFile().exists();
    }

    public File getCaptureImageFile() {
        // The file is cached only once the external cache dir exists; while it is unavailable this
        // returns null, and the next call tries again.
        if (captureImageFile == null) {
            if (context.getExternalCacheDir() == null)
                return null;
            captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME);
        }
        return captureImageFile;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    static class InnerClass {
        static FindCarConfigManager instance = new FindCarConfigManager();
    }
    /**
     * Example: device name X gives the key f3_parking_lat_lang followed by X. A null name gives a
     * null key, and callers then skip every storage read and write.
     */
    private String getParkedKey() {
        String address = commonPreferenceUtil.getBluetoothDeviceName();
        if (address == null) {
            return null;
        }
        return PARKING_LAT_LANG + address;
    }


    public LatLng getParkedLatLang() {
        return parkLatLang;
    }

    public void savedLatLang(LatLng latLng) {
        // A default accuracy of 10 is passed on to the preference write.
        savedLatLang(latLng, 10);
    }

    public void savedLatLang(LatLng latLng, int accuracy) {
        Log.d("MISS", "savedLatLang" + latLng + " --- " + getParkedKey());
        // The in-memory location is updated even when the key is null; the storage write, the
        // accuracy write and both notifications happen only when there is a key.
        this.parkLatLang = latLng;
        String parkedKey = getParkedKey();
        if (parkedKey != null) {
            ObjectStorageUtil.writeObject(parkedKey, latLng);
            preferenceUtil.setRecordLocationAccuracy(accuracy);
            FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(parkLatLang));
            EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
        }
    }

    public void switchDistanceUnit(int which) {
        // Only the in-memory field changes; DistanceUnitChangeVo carries no value, so subscribers
        // read getDistanceUnit.
        distanceUnit = which;
        EventBus.getDefault().post(new DistanceUnitChangeVo());
    }

    private FindCarConfigManager() {
        context = ContextUtils.getInstance().getContext();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();

        // The preference helper is initialized with the device name before any of its values, the
        // distance unit here and the accuracy later, are read or written.
        preferenceUtil.init(context, commonPreferenceUtil.getBluetoothDeviceName());
        String key = getParkedKey();
        if (key != null) {
            parkLatLang = (LatLng) ObjectStorageUtil.readObject(key, new TypeToken<LatLng>() {
            }.getType());
        }
        distanceUnit = preferenceUtil.getDistanceUnit() ? FEET_UNIT : METER_UNIT;
    }

    public static FindCarConfigManager getInstance() {
        return InnerClass.instance;
    }

    public void deleteLocation() {
        String key = getParkedKey();
        LogUtil.d(TAG, "deleteLocation :" + key);

        if (key != null) {
            ObjectStorageUtil.clear(key);
        }
        // Memory is cleared and notices are sent even with no key. The notice carries null, which
        // FindCarStateManager.onParkLangLngRecord ignores, so only EventBus subscribers react.
        parkLatLang = null;
        FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(parkLatLang));

        EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
    }
}
