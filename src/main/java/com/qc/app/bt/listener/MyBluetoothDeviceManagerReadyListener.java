/*
 * Receives the two events that ConnectedManager broadcasts: a device's connection-state change and
 * manager readiness.
 */
package com.qc.app.bt.listener;

import android.bluetooth.BluetoothDevice;

public interface MyBluetoothDeviceManagerReadyListener {

    void onBluetoothDeviceConnectionStateChanged(BluetoothDevice address, int state);

    void onBluetoothDeviceManagerReady();
}
