/*
 * Derives a find-car state code from the charging flag, location availability, a timed locating
 * window and the parked location saved in FindCarConfigManager, and posts a ChargerStateChangeVo
 * on EventBus when the code changes. Charging changes arrive through onChargingStateChange.
 * Leaving the charging state starts a main-thread timer of getLocatingTime milliseconds, and the
 * code stays at 3 until it runs out. The end of the timer, or a recorded location, recomputes the
 * code. The starting code comes from the Bluetooth connection state and any saved location.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.bean.ChargerStateChangeVo;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.LocationManagerWrapper;

import org.greenrobot.eventbus.EventBus;

public class FindCarStateManager {
    private static final String TAG = FindCarStateManager.class.getSimpleName();
    private Handler handler;
    private Context context;
    private PreferenceUtil preferenceUtil;
    // 1：充电中，2：无法定位，3：定位中，4：已记录停车位置
    private int chargerState;
    private LatLng parkedLatLang;
    private boolean isCharging;
    private boolean isLocating = false;

    /**
     * Ends the locating window; the recompute then gives 4 if a location was saved in the
     * meantime, otherwise 2.
     */
    private Runnable refreshDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };

    FindCarStateManager() {
        context = ContextUtils.getInstance().getContext();
        preferenceUtil = PreferenceUtil.getIntance();
        // Charging is seeded from the Bluetooth connection, not from a charging event.
        isCharging = BluetoothTransferUtils.getInstance().isConnected();
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        handler = new Handler(Looper.getMainLooper());
        chargerState = getNewChargerState();
    }

    public static FindCarStateManager getInstance() {
        return FindCarStateManager.InnerClass.instance;
    }

    public void onChargingStateChange(ChargingStateChangeVo chargingStateChangeVo) {
        boolean isChargingNew = chargingStateChangeVo.isCharging();
        // XOR is true only when the value differs, so a repeated identical state is ignored and
        // nothing is posted.
        if (isCharging ^ isChargingNew) {
            isCharging = isChargingNew;
            // Any pending locating timer is dropped first so that two windows never overlap.
            handler.removeCallbacks(refreshDelayRunnable);
            if (isCharging) {
                isLocating = false;
                chargerState = 1;
            } else {
                if (!LocationManagerWrapper.isLocalLocationEnable(context)) {
                    //没有定位权限或者Gps功能未开启
                    isLocating = false;
                    chargerState = 2;
                } else {
                    isLocating = true;
                    chargerState = 3;
                    // Example: unplugged with location enabled and a locating time of, say, 30000
                    // gives code 3 now and a recompute 30 seconds later.
                    int locatingTime = preferenceUtil.getLocatingTime();

                    handler.postDelayed(refreshDelayRunnable, locatingTime);
                }
            }
            onChargerStateChange();
        }

    }

    private void refreshChargerState() {
        LogUtil.d("refreshChargerState :" + "isLocating " + isLocating);
        // While locating, recomputes are held back, so the code stays 3 until the timer or a saved
        // location ends the window.
        if (isLocating) {
            return;
        }
        int newChargerState = getNewChargerState();
        if (newChargerState != chargerState) {
            Log.d("MISS", " refreshChargerState ------ " + (newChargerState != chargerState));
            chargerState = newChargerState;
            onChargerStateChange();
        }
    }

    public void onParkLangLngRecord(ParkLatLngChangeVo parkLatLngChangeVo) {
        Log.d("MISS", "onParkLangLngRecord");
        LatLng parkLatLng = parkLatLngChangeVo.getParkLatLng();
        // A null location, as sent by deleteLocation, leaves the state and the timer untouched.
        if (parkLatLng == null) {
            return;
        }
        // The flag is cleared before the recompute so the code can leave 3: not charging with a
        // saved location gives 4, and charging keeps 1.
        isLocating = false;
        handler.removeCallbacks(refreshDelayRunnable);
        refreshChargerState();
    }

    private int getNewChargerState() {
        if (isCharging) {
            return 1;
        }  else {
            return getNoChargeState();
        }
    }

    private void onChargerStateChange() {
        EventBus.getDefault().post(new ChargerStateChangeVo(chargerState));
    }

    private int getNoChargeState() {
        // Reread on each call so that a location saved or deleted through FindCarConfigManager is
        // seen.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        // A saved location takes priority over the locating flag.
        if (parkedLatLang != null) {
            return 4;
        } else if (isLocating) {
            return 3;
        } else {
            return 2;
        }
    }

    public int getChargerState() {
        return chargerState;
    }

    private static class InnerClass {
        static FindCarStateManager instance = new FindCarStateManager();
    }
}
