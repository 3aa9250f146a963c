/*
 * Integer device type codes, with 0 meaning no device.
 */
package com.nortetia.roav.spectrum.ui.connection;

public interface ConnectConstant {
    int DEVICE_TYPE_NO = 0;
    int DEVICE_TYPE_F3 = 1;
    int DEVICE_TYPE_F4 = 2;
}
