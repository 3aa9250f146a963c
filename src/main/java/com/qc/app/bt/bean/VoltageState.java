package com.qc.app.bt.bean;

/**
 * Car battery voltage reported by the device in tenths of a volt, posted with event code 27.
 */
public class VoltageState {
    private final int voltage;

    public VoltageState(int voltage) {
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }
}
