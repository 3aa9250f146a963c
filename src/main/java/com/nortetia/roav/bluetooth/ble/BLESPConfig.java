/*
 * Shared-preferences file name and key that store the poll auto-connect setting.
 */
package com.nortetia.roav.bluetooth.ble;

public class BLESPConfig {
    public static final String SP_COFIG_FILE = "BLEConfigFile";
    public static final String POLL_AUTO_CONNECT = "pollAutoConnect";
}
