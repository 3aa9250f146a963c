package com.qc.app.bt.bean;

/**
 * Serial number read from the connected device, posted with event code 20.
 */
public class SnNumber {
    private final String sn;

    public SnNumber(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
