/*
 * Holds find-car settings: the parked location, the distance unit and the file for a captured
 * picture. The parked LatLng is stored per Bluetooth device through ObjectStorageUtil, under a key
 * built from a prefix plus the device name. It is loaded once when the singleton is built. Saving
 * or deleting the location updates the in-memory copy, tells FindCarStateManager directly, then
 * posts a ParkLatLngChangeVo on EventBus. The distance unit is read from PreferenceUtil at
 * construction and afterwards changed only in memory.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.content.Context;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.utils.ObjectStorageUtil;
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
    /**
     * METER_UNIT is 1 and FEET_UNIT keeps the default 0; both are mutable statics that
     * distanceUnit takes its value from.
     */
    public static int METER_UNIT = 1;
    public static int FEET_UNIT;
    public static final String RECORD_PICTURE_NAME = "F2RecordPicture.jpg";
    private static final String TAG = "FindCarConfigManager";
    private static final String PARKING_LAT_LANG = "f2_parking_lat_lang";
    private LatLng parkLatLang = null;
    /**
     * Holds METER_UNIT or FEET_UNIT; the starting 0 is replaced in the constructor.
     */
    public int distanceUnit = 0;
    private File captureImageFile;

    private final Context context;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;


    private FindCarConfigManager() {
        context = ContextUtils.getInstance().getContext();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        // PreferenceUtil has to be initialised here before getDistanceUnit is read below.
        preferenceUtil.init(context, commonPreferenceUtil.getBluetoothDeviceName());
        String parkedKey = getParkedKey();
        // Without a device name there is no key, and parkLatLang stays null.
        if (parkedKey != null) {
            Object object = ObjectStorageUtil.readObject(parkedKey,
                    new TypeToken<LatLng>() {
                    }.getType());
            parkLatLang = (LatLng) object;
        }
        // A true preference selects FEET_UNIT (0); false selects METER_UNIT (1).
        distanceUnit = preferenceUtil.getDistanceUnit() ? FEET_UNIT : METER_UNIT;
    }

    public boolean isCaptureFileExist() {
        return getCaptureImageFile() != null && getCaptureImageFile().exists();
    }

    public File getCaptureImageFile() {
        if (captureImageFile == null) {
            // When the external cache directory is unavailable, null is returned and nothing is
            // cached, so a later call tries again.
            if (context.getExternalCacheDir() == null) {
                return null;
            }
            captureImageFile = new File(context.getExternalCacheDir(),
                    RECORD_PICTURE_NAME);
        }
        return captureImageFile;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    // 蓝牙设备名为空时返回null
    private String getParkedKey() {
        String bluetoothDeviceName = commonPreferenceUtil.getBluetoothDeviceName();
        if (bluetoothDeviceName == null) {
            return null;
        }
        // For a device name D the key is f2_parking_lat_lang followed by D, so each device keeps
        // its own parked location.
        return PARKING_LAT_LANG + bluetoothDeviceName;
    }

    public LatLng getParkedLatLang() {
        return parkLatLang;
    }

    public void savedLatLang(LatLng parkedLatLang) {
        // Records the location with a default accuracy of 10.
        savedLatLang(parkedLatLang, 10);
    }

    public void savedLatLang(LatLng parkedLatLang, int recordLocationAccuracy) {
        Log.d("MISS", "savedLatLang" + parkedLatLang + " --- " + getParkedKey());
        // The in-memory location changes even when there is no key, but then nothing is persisted
        // and no one is notified.
        this.parkLatLang = parkedLatLang;
        String parkedKey = getParkedKey();
        if (parkedKey != null) {
            ObjectStorageUtil.writeObject(parkedKey, parkedLatLang);
            preferenceUtil.setRecordLocationAccuracy(recordLocationAccuracy);
            // The state manager is updated directly, before the event is posted, so it can move to
            // state 4 without subscribing to EventBus.
            FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(this.parkLatLang));
            EventBus.getDefault().post(new ParkLatLngChangeVo(this.parkLatLang));
        }
    }

    public void switchDistanceUnit(int unit) {
        // The new unit is not written to preferences, so the next construction reads the stored
        // preference again. The event carries no payload, and subscribers re-read getDistanceUnit.
        this.distanceUnit = unit;
        EventBus.getDefault().post(new DistanceUnitChangeVo());
    }

    public static FindCarConfigManager getInstance() {
        return InnerClass.instance;
    }

    public void deleteLocation() {
        String parkedKey = getParkedKey();
        LogUtil.d(TAG, "deleteLocation :" + parkedKey);
        if (parkedKey != null) {
            ObjectStorageUtil.clear(parkedKey);
        }
        parkLatLang = null;
        // FindCarStateManager ignores a null location, so a deletion does not change its state by
        // itself.
        FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(null));
        EventBus.getDefault().post(new ParkLatLngChangeVo(null));
    }

    static class InnerClass {
        static FindCarConfigManager instance = new FindCarConfigManager();
    }
}
