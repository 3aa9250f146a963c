/*
 * Callback contract for connection state, with one method each for connected, connecting,
 * disconnected and disconnecting. Every callback receives a device type string and the affected
 * BluetoothDevice.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

public interface ChargerConnectionListener {
    /***
     * connect successful
     * @param deviceType
     */
    void onConnected(String deviceType , BluetoothDevice device);

    /***
     * connecting
     * @param deviceType
     */
    void onConnecting(String deviceType , BluetoothDevice device);

    /***
     * disconnect
     * @param deviceType
     */
    void onDisconnected(String deviceType , BluetoothDevice device);

    void onDisconnecting(String deviceType , BluetoothDevice device);
}
