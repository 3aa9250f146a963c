package com.qc.app.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Connection change of an F2/F3 device, posted with event code 2: state 1 connected,
 * 0 disconnected.
 */
public class BluetoothState {
    private final BluetoothDevice bluetoothDevice;
    private final int state;

    public BluetoothState(BluetoothDevice bluetoothDevice, int state) {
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
