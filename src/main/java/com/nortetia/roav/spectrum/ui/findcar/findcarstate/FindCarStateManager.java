/*
 * Keeps one charger state code for the find-car screen (1 charging, 2 not charging, 3 locating, 4
 * parking position recorded) and posts a ChargerStateChangeVo on EventBus each time the subscriber
 * or refresh paths change it. ChargingStateChangeVo events set the code directly. When charging
 * stops and location is enabled, a locating window starts, and a main-thread timer closes it by
 * running refreshChargerState. A non-null ParkLatLngChangeVo ends that window early. The EventBus
 * handlers run on the main thread, and the timer uses a main-looper Handler, so all updates to the
 * fields share one thread.
 */
package com.nortetia.roav.spectrum.ui.findcar.findcarstate;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.spectrum.ui.findcar.ChargeStateManager;
import com.nortetia.roav.spectrum.ui.findcar.F3ChargeStateManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充电器状态：1 充电中，2 未充电，3 定位中，4 已记录停车位置
 */
public class FindCarStateManager {
    private static final String TAG = "FindCarStateManager";
    private boolean isLocating = false;
    private Handler handler;
    /**
     * Last parking position read from FindCarConfigManager; getNoChargeState overwrites it on
     * every call.
     */
    private LatLng parkedLatLang;

    /**
     * Runs when the locating window times out. It clears isLocating first, because
     * refreshChargerState does nothing while locating is set.
     */
    Runnable refreshDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };
    /**
     * Field initializers run before the constructor body, so getNewChargerState in the constructor
     * already sees the current charging flag from F3ChargeStateManager.
     */
    private boolean isCharging = getChargerStateManager().isCharging();

    /**
     * Last code computed or posted; setChargerState can also change it without posting.
     */
    int chargerState;

    FindCarStateManager() {
        AppLogs.d(TAG," FindCarStateManager ---- "+ isCharging);

        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        // Uses the main looper so the timeout runs on the same thread as the MAIN-mode subscribers
        // that share these fields.
        handler = new Handler(Looper.getMainLooper());
        chargerState = getNewChargerState();
        // Registration happens once, when the holder class creates the singleton; clear() undoes
        // it.
        EventBus.getDefault().register(this);
    }

    public static FindCarStateManager getInstance() {
        return InnerClass.instance;
    }

    /**
     * Holder idiom: the instance, and with it the EventBus subscription, is created on the first
     * getInstance call, and class initialization makes it a single instance.
     */
    private static class InnerClass {
        static FindCarStateManager instance = new FindCarStateManager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo chargingStateChangeVo) {
        boolean currentCharging = chargingStateChangeVo.isCharging();
        AppLogs.d(TAG, "onChargingStateChange current:" + currentCharging + "last:" + isCharging+" --- "+(!isCharging^currentCharging));
        // Returns when the flags are equal: with isCharging true and an event of true, true^true
        // is false, and its negation is true, so the event is ignored.
        if (!(currentCharging^isCharging)) {
            return;
        }
        this.isCharging = currentCharging;
        // Drops any pending timeout so an older locating window cannot end this new one or
        // overwrite a charging state.
        handler.removeCallbacks(refreshDelayRunnable);
        if (isCharging) {
            isLocating = false;
            chargerState = 1;
        } else {
            boolean localLocationEnable = LocationManagerWrapper.isLocalLocationEnable(ContextUtils.getInstance().getContext());
            if (!localLocationEnable) {
                isLocating = false;
                chargerState = 2;
            } else {
                isLocating = true;
                chargerState = 3;
                // Window length comes from the int "LOCATING_TIME" in the "f4-app" preferences,
                // defaulting to 15 * 1000 = 15000 ms.
                int locatingTime = SPHelper.get(ContextUtils.getInstance().getContext(), "f4-app").getInt("LOCATING_TIME", 15 * 1000);
                handler.postDelayed(refreshDelayRunnable, locatingTime);
            }
        }
        // Posts on every accepted flag change, even if the new code equals the old one.
        onChargerStateChange();
    }

    public void refreshChargerState() {
        AppLogs.d(TAG, "refreshChargerState :isLocating " + isLocating);
        // While locating, only the timeout or a parking event may settle the state.
        if (isLocating) {
            return;
        }
        int newState = getNewChargerState();
        AppLogs.d(TAG, " refreshChargerState --- "+ newState +" --- "+ chargerState);

        // Posts only on a real change, so repeated refreshes with the same outcome stay silent.
        if (newState != chargerState) {
            chargerState = newState;
            onChargerStateChange();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkLangLngRecord(ParkLatLngChangeVo parkLatLngChangeVo) {
        AppLogs.d(TAG, "onParkLangLngRecord" + parkLatLngChangeVo.getParkLatLng());
        // The event's coordinate itself is not stored here; refreshChargerState reads the position
        // from FindCarConfigManager.
        if (parkLatLngChangeVo.getParkLatLng() == null) {
            return;
        }
        // Clears locating before refreshing, since refreshChargerState returns early while it is
        // set.
        isLocating = false;
        handler.removeCallbacks(refreshDelayRunnable);
        refreshChargerState();
    }

    /**
     * 1、充电状态判断
     * 2、坐标是否记录
     */
    private int getNewChargerState() {
        if (isCharging) {
            return 1;
        }
        // Not charging: the result depends on the stored parking position and the locating flag.
        return getNoChargeState();
    }

    /**
     * 通知充电器状态变化
     */
    private void onChargerStateChange() {
        AppLogs.d(TAG, "onChargerStateChange" + chargerState);
        EventBus.getDefault().post(new ChargerStateChangeVo(chargerState));
    }

    /**
     * 获取未充电时的状态
     */
    private int getNoChargeState() {
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        // A recorded position wins over locating: with a stored position and isLocating true the
        // result is 4, not 3.
        if (parkedLatLang != null) {
            return 4;
        }
        if (isLocating) {
            return 3;
        }
        return 2;
    }


    private ChargeStateManager getChargerStateManager() {
        return F3ChargeStateManager.getInstance();
    }


    public void clear() {
        EventBus.getDefault().unregister(this);
    }


    public int getChargerState() {
        return chargerState;
    }

    /**
     * Changes the stored code without posting an event.
     */
    public void setChargerState(int chargerState) {
        this.chargerState = chargerState;
    }

    /**
     * Only sets the flag; it posts nothing and leaves chargerState and the timer unchanged.
     */
    public void setCharging(boolean charging) {
        this.isCharging = charging;
    }

}
