package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns BluetoothDevice.ACTION_BOND_STATE_CHANGED broadcasts into bond-state calls.
 */
public abstract class BluetoothBondStateReceiver extends BroadcastReceiver implements BluetoothBondStateListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passed on as read; null when the extra is absent.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A missing state reads as ERROR and, like any other unlisted value, is ignored.
        switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
            case BluetoothDevice.BOND_BONDING:
                onBonding(device);
                break;
            case BluetoothDevice.BOND_BONDED:
                onBonded(device);
                break;
            case BluetoothDevice.BOND_NONE:
                onUnbonded(device);
                break;
            default:
                break;
        }
    }
}
