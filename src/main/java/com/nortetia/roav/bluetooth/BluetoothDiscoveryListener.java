package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Hears classic discovery start, each found device and the end.
 */
public interface BluetoothDiscoveryListener {
    void onStart();

    /**
     * Called for each ACTION_FOUND broadcast; repeats are not filtered here.
     */
    void onFound(BluetoothDevice device);

    void onFinish();
}
