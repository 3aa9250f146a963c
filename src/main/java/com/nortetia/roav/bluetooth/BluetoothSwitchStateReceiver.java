package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns BluetoothAdapter.ACTION_STATE_CHANGED broadcasts into switch-state calls; a subclass
 * overrides the states it cares about.
 */
public abstract class BluetoothSwitchStateReceiver extends BroadcastReceiver implements BluetoothSwitchStateListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so registering this receiver more widely does no harm.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
        // A missing state reads as ERROR, which matches no case and is ignored.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_TURNING_ON:
                onOpening();
                break;
            case BluetoothAdapter.STATE_ON:
                onOpened();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onClosing();
                break;
            case BluetoothAdapter.STATE_OFF:
                onClosed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpening() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onClosed() {
    }
}
