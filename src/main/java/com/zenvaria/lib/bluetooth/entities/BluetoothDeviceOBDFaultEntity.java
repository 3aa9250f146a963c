/*
 * Serializable pair of a time text and a fault code string. The only constructor sets both, the
 * setters can change them, and neither value is checked or parsed.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

/**
 * 故障码
 */
public class BluetoothDeviceOBDFaultEntity implements Serializable {
    private String times;
    private String faultCode;

    public BluetoothDeviceOBDFaultEntity(String times, String faultCode) {
        this.times = times;
        this.faultCode = faultCode;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getTimes() {
        return times;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
