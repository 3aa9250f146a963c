package com.actions.ibluz.ota.updater;

/** Takes the OTA packets the device answers with. */
public interface OnReceiveOtaDataListener {
    /**
     * Called with each packet the device sends back during an update.
     */
    void onReceive(byte[] data);
}
