package com.qc.app.bt.bean;

/**
 * FM transmitter mode: 0 on, 1 automatically off after a minute, 2 off, posted with event code 18.
 */
public class FmMode {
    private final int mode;

    public FmMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
