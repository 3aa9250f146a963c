package com.actions.ibluz.ota.updater;

/** Takes the OTA packets the updater sends to the device. */
public interface OnSendOtaDataListener {
    /**
     * Called with each packet the updater sends to the device.
     */
    void onSend(byte[] data);
}
