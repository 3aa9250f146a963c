/*
 * Connection-state listener that is also told when the BLE service binds.
 */
package com.nortetia.roav.bluetooth.ble;

import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;

public interface BLEStateListener extends BluetoothConnectionStateListener {
    void onServiceConnected();
}
