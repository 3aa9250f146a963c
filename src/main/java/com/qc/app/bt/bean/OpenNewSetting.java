package com.qc.app.bt.bean;

/**
 * Whether the connected device offers the newer settings, posted with event code 22.
 */
public class OpenNewSetting {
    private final boolean open;

    public OpenNewSetting(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
