package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/**
 * Opens a gatt over the LE transport where the platform lets the caller choose it (API 23+), so a
 * dual-mode charger is not reached over BR/EDR.
 */
public class BleConnectionCompat {

    private final Context context;

    public BleConnectionCompat(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        // The overload that takes a transport exists only from API 23; below that the platform
        // picks the transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        // Without a transport argument the platform may choose BR/EDR.
        return device.connectGatt(context, autoConnect, callback);
    }
}
