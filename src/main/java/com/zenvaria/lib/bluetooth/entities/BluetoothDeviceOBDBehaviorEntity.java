/*
 * Serializable record of one driving-behavior event: a time text, a warning code and a value. The
 * only constructor requires all three, and the setters can change them later.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

/**
 * 驾驶行为
 */
public class BluetoothDeviceOBDBehaviorEntity implements Serializable {
    private String times;
    private int warnCode;
    private int value;

    public BluetoothDeviceOBDBehaviorEntity(String times, int warnCode, int value) {
        this.times = times;
        this.warnCode = warnCode;
        this.value = value;
    }

    public String getTimes() {
        return times;
    }

    public int getValue() {
        return value;
    }

    public int getWarnCode() {
        return warnCode;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setWarnCode(int warnCode) {
        this.warnCode = warnCode;
    }
}
