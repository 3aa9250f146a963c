package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns discovery broadcasts (started, found, finished) into discovery calls.
 */
public abstract class BluetoothDiscoveryReceiver extends BroadcastReceiver implements BluetoothDiscoveryListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored, so one instance can be registered for all three.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            onFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            onStart();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            onFinish();
        }
    }
}
