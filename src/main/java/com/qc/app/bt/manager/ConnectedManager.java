/*
 * Process-wide broadcaster that relays Bluetooth connection-state changes and manager readiness to
 * each registered listener. Callers get the single instance, register listeners, and then report
 * events through the two set methods, which call the listeners in registration order.
 */
package com.qc.app.bt.manager;

import android.bluetooth.BluetoothDevice;

import com.qc.app.bt.listener.MyBluetoothDeviceManagerReadyListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectedManager {

    private static ConnectedManager instance;
    private List<MyBluetoothDeviceManagerReadyListener> listeners = new ArrayList<>();

    /**
     * Created lazily on the first call. The second null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static ConnectedManager getInstance() {
        if (instance == null) {
            synchronized (ConnectedManager.class) {
                if (instance == null) {
                    instance = new ConnectedManager();
                }
            }
        }
        return instance;
    }

    private ConnectedManager() {
    }

    public void setConnectedState(BluetoothDevice address, int state) {
        if (listeners.isEmpty()) {
            return;
        }
        for (MyBluetoothDeviceManagerReadyListener listener : listeners) {
            listener.onBluetoothDeviceConnectionStateChanged(address, state);
        }
    }

    public void setConnectedReady() {
        if (listeners.isEmpty()) {
            return;
        }
        for (MyBluetoothDeviceManagerReadyListener listener : listeners) {
            listener.onBluetoothDeviceManagerReady();
        }
    }

    /**
     * Duplicates are skipped by equals, so registering the same listener twice still gives one
     * callback per event.
     */
    public void addConnectedListener(MyBluetoothDeviceManagerReadyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
