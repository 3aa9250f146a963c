package com.actions.ibluz.ota.updater;

/** Gets the firmware version and module number the device reports. */
public interface OnCheckFirmwareListener {
    /**
     * Called once the device answers the firmware query, with both values as it reported them.
     */
    void onCheckFWVersionSuccess(String version, String moduleNum);
}
