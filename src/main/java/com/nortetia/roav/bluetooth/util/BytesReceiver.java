package com.nortetia.roav.bluetooth.util;

/**
 * Gets the bytes a BLECommunicator's characteristic notified.
 */
public abstract class BytesReceiver {
    /**
     * Called once per notification, never with null.
     */
    public abstract void onReceive(byte[] bytes);
}
