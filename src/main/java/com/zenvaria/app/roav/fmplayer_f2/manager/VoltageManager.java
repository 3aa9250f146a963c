/*
 * Lazily created singleton that relays voltage readings, either one value or a list, to each
 * registered OnVoltageChangedListener in the order they were added. Adding a listener already
 * present by equals is ignored, and removing an absent listener does nothing.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.listener.OnVoltageChangedListener;

import java.util.ArrayList;
import java.util.List;

public class VoltageManager {

    private static VoltageManager instance;
    private List<OnVoltageChangedListener> voltageChangedListeners = new ArrayList<>();

    private VoltageManager() {
    }

    public static VoltageManager getInstance() {
        if (instance == null) {
            synchronized (VoltageManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new VoltageManager();
                }
            }
        }
        return instance;
    }

    public void setVoltage(int voltage) {
        // With no listeners the reading is dropped; nothing is kept for listeners added later.
        if (voltageChangedListeners.isEmpty()) return;
        for (OnVoltageChangedListener listener : voltageChangedListeners) {
            listener.onVoltageChanged(voltage);
        }
    }

    public void setVoltages(List<VoltageEntity> voltage) {
        if (voltageChangedListeners.isEmpty()) return;
        for (OnVoltageChangedListener listener : voltageChangedListeners) {
            listener.onVoltageListChanged(voltage);
        }
    }

    public void addVoltageListener(OnVoltageChangedListener listener) {
        if (!voltageChangedListeners.contains(listener)) {
            voltageChangedListeners.add(listener);
        }
    }

    public void unVoltageListener(OnVoltageChangedListener listener) {
        if (voltageChangedListeners.contains(listener)) {
            voltageChangedListeners.remove(listener);
        }
    }
}
