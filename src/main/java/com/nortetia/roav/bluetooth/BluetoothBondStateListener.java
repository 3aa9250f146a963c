package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Hears a device's bond state change.
 */
public interface BluetoothBondStateListener {
    /**
     * Each call gets the EXTRA_DEVICE of the broadcast as it was read.
     */
    void onBonding(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    void onUnbonded(BluetoothDevice device);
}
