/*
 * Fans voltage readings out to registered listeners: setVoltage sends one value and setVoltages
 * sends a list, each to every listener in registration order. Each listener is stored once, and
 * adding one that is already present does nothing.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;

import java.util.ArrayList;
import java.util.List;

public class VoltageManager {
    private static VoltageManager instance;

    private  List<OnVoltageChangedListener> voltageChangedListeners;

    private VoltageManager() {
        voltageChangedListeners = new ArrayList<>();
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static VoltageManager getInstance() {
        if (instance == null) {
            synchronized (VoltageManager.class) {
                if (instance == null) {
                    instance = new VoltageManager();
                }
            }
        }
        return instance;
    }

    public void setVoltage(int voltage) {
        if (voltageChangedListeners.isEmpty()) {
            return;
        }
        for (OnVoltageChangedListener listener : voltageChangedListeners) {
            listener.onVoltageChanged(voltage);
        }
    }

    public void setVoltages(List<VoltageEntity> voltage) {
        if (voltageChangedListeners.isEmpty()) {
            return;
        }
        for (OnVoltageChangedListener listener : voltageChangedListeners) {
            listener.onVoltageListChanged(voltage);
        }
    }


    public void addVoltageListener(OnVoltageChangedListener listener) {
        // contains uses equals, so a listener equal to one already registered is not added again.
        if (!voltageChangedListeners.contains(listener)) {
            voltageChangedListeners.add(listener);
        }
    }

    public void unVoltageListener(OnVoltageChangedListener listener) {
        // remove runs only when the listener is present; an unknown or null listener is a no-op.
        if (voltageChangedListeners.contains(listener)) {
            voltageChangedListeners.remove(listener);
        }
    }
}
