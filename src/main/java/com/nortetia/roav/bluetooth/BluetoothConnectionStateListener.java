package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Hears a device connecting, connected, disconnecting and disconnected.
 */
public interface BluetoothConnectionStateListener {
    /**
     * Each call gets the EXTRA_DEVICE of the profile broadcast as it was read.
     */
    void onConnecting(BluetoothDevice device);

    void onConnected(BluetoothDevice device);

    void onDisconnecting(BluetoothDevice device);

    void onDisconnected(BluetoothDevice device);
}
