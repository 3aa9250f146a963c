package com.qc.app.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Connection change of a Spectrum (F1) charger, posted with event code 26: state 1 connected,
 * 0 disconnected.
 */
public class F1BluetoothState {
    private final BluetoothDevice bluetoothDevice;
    private final int state;

    public F1BluetoothState(BluetoothDevice bluetoothDevice, int state) {
        this.bluetoothDevice = bluetoothDevice;
        this.state = state;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getState() {
        return state;
    }
}
