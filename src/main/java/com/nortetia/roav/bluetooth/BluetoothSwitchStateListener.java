package com.nortetia.roav.bluetooth;

/**
 * Hears the adapter being switched on or off.
 */
public interface BluetoothSwitchStateListener {
    /**
     * Follows STATE_TURNING_ON; the others follow STATE_ON, STATE_TURNING_OFF and STATE_OFF.
     */
    void onOpening();

    void onOpened();

    void onClosing();

    void onClosed();
}
