package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns profile ACTION_CONNECTION_STATE_CHANGED broadcasts into connection-state calls.
 */
public abstract class BluetoothConnectionStateReceiver extends BroadcastReceiver implements BluetoothConnectionStateListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked here, so the intent filter decides which profile's broadcasts
        // arrive.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // -1 matches no STATE_ constant, so a broadcast without a state is dropped.
        switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
            case BluetoothProfile.STATE_CONNECTING:
                onConnecting(device);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                onConnected(device);
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                onDisconnecting(device);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                onDisconnected(device);
                break;
            default:
                break;
        }
    }
}
