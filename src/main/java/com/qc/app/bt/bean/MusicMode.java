package com.qc.app.bt.bean;

/**
 * Music source mode reported by the device, posted with event code 13.
 */
public class MusicMode {
    private final int mode;

    public MusicMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
