package com.zenvaria.lib.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.BluetoothStatus;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.OnBluetoothDeviceBluetoothStatusChangedListener;

/**
 * Passes the adapter's on/off changes to the status listener set on BluetoothDeviceManager.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action the receiver gets is ignored.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // The listener is looked up on each broadcast, so setting or clearing it takes effect at
        // the next state change.
        OnBluetoothDeviceBluetoothStatusChangedListener listener =
                BluetoothDeviceManager.getInstance(context).getOnBluetoothDeviceBluetoothStatusListener();
        // Without a listener the change is dropped, not kept for later.
        if (listener == null) {
            return;
        }
        // A missing extra reads as ERROR and falls to default, so nothing is reported.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_TURNING_ON:
                listener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_TURNING_ON);
                break;
            case BluetoothAdapter.STATE_ON:
                // The platform's STATE_ON and STATE_OFF map to the TURNED_ON and TURNED_OFF
                // statuses.
                listener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_TURNED_ON);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                listener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_TURNING_OFF);
                break;
            case BluetoothAdapter.STATE_OFF:
                listener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_TURNED_OFF);
                break;
            default:
                break;
        }
    }
}
