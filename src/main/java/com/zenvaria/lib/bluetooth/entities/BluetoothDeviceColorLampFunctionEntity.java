/*
 * Serializable pair of a function type code and a flag that says whether the function is
 * supported. The two-argument constructor is the only one, so both values must be given at
 * creation; the setters can change them later.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

public class BluetoothDeviceColorLampFunctionEntity implements Serializable {

    private int functionType;
    private boolean support;

    public BluetoothDeviceColorLampFunctionEntity(int functionType, boolean support) {
        this.functionType = functionType;
        this.support = support;
    }

    public int getFunctionType() {
        return functionType;
    }

    public boolean isSupport() {
        return support;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }
}
