/*
 * Derives a find-car status code from three inputs: the charging flag, a locating window, and
 * whether FindCarConfigManager holds a parked location. A charging change sets the code directly.
 * When charging stops with location services enabled, a locating window starts on a main-thread
 * Handler. When that window ends, or when a location is recorded, the code is recomputed. Each
 * change is posted on EventBus as a ChargerStateChangeVo. The starting values come from the
 * Bluetooth connection and the stored location.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.bean.ChargerStateChangeVo;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.LocationManagerWrapper;

import org.greenrobot.eventbus.EventBus;

// chargerState: 1 充电中, 2 定位不可用, 3 定位中, 4 已记录停车位置
public class FindCarStateManager {
    private static final String TAG = "FindCarStateManager";
    private int chargerState;
    /**
     * Starts as the Bluetooth connection state, so a connected device counts as charging.
     */
    private boolean isCharging;
    /**
     * True only during the window after charging stops; while it is true, refreshChargerState does
     * nothing.
     */
    private boolean isLocating = false;
    private LatLng parkedLatLang;
    private Handler handler;
    /**
     * Runs when the locating window expires: it clears the flag and recomputes, which gives 4 if a
     * location was saved meanwhile and 2 otherwise.
     */
    private Runnable refreshDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };
    private Context context;
    private PreferenceUtil preferenceUtil;

    FindCarStateManager() {
        context = ContextUtils.getInstance().getContext();
        preferenceUtil = PreferenceUtil.getIntance();
        isCharging = BluetoothTransferUtils.getInstance().isConnected();
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        handler = new Handler(Looper.getMainLooper());
        chargerState = getNewChargerState();
    }

    public static FindCarStateManager getInstance() {
        return InnerClass.instance;
    }

    /**
     * 当发生充电状态改变
     */
    public void onChargingStateChange(ChargingStateChangeVo stateChangeVo) {
        boolean isCharging = stateChangeVo.isCharging();
        // XOR turns a repeated report of the same value into a no-op, so duplicates neither
        // restart the timer nor post an event.
        if (this.isCharging ^ isCharging) {
            this.isCharging = isCharging;
            // Any pending window is cancelled first, so an old timer cannot overwrite the state
            // set below.
            handler.removeCallbacks(refreshDelayRunnable);
            if (this.isCharging) {
                isLocating = false;
                chargerState = 1;
            } else {
                //查看此时定位是否可用
                if (!LocationManagerWrapper.isLocalLocationEnable(context)) {
                    isLocating = false;
                    chargerState = 2;
                } else {
                    isLocating = true;
                    chargerState = 3;
                    // Window length in milliseconds; for example 30000 holds state 3 for 30 s
                    // unless a location is recorded first.
                    int locatingTime = preferenceUtil.getLocatingTime();
                    handler.postDelayed(refreshDelayRunnable, locatingTime);
                }
            }
            onChargerStateChange();
        }
    }

    private void refreshChargerState() {
        LogUtil.d("refreshChargerState :" + "isLocating " + isLocating);

        // While locating, state 3 stays fixed until the timer or a recorded location clears
        // isLocating.
        if (isLocating) {
            return;
        }
        int newChargerState = getNewChargerState();
        // An event is posted only when the code actually changes.
        if (newChargerState != this.chargerState) {
            Log.d("MISS", " refreshChargerState ------ " + (newChargerState != this.chargerState));

            chargerState = newChargerState;
            onChargerStateChange();
        }
    }

    public void onParkLangLngRecord(ParkLatLngChangeVo parkLatLngChangeVo) {
        Log.d("MISS", "onParkLangLngRecord");

        // Deletions arrive with a null location and are ignored, leaving the state as it is.
        if (parkLatLngChangeVo.getParkLatLng() == null) {
            return;
        }
        // Ends the locating window early; the refresh then gives 4, or keeps 1 while charging.
        isLocating = false;
        handler.removeCallbacks(refreshDelayRunnable);
        refreshChargerState();
    }

    private int getNewChargerState() {
        if (isCharging) {
            return 1;
        } else {
            return getNoChargeState();
        }
    }

    private void onChargerStateChange() {
        EventBus.getDefault().post(new ChargerStateChangeVo(chargerState));
    }

    private int getNoChargeState() {
        // Re-read on every call so that the latest saved or deleted location is used.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        if (parkedLatLang != null) {
            return 4;
        } else {
            if (isLocating) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    public int getChargerState() {
        return chargerState;
    }

    private static class InnerClass {
        static FindCarStateManager instance = new FindCarStateManager();
    }
}
