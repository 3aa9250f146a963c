/*
 * Mutable holder for a single boolean: it is set by the constructor, read through the getter, and
 * can be changed afterwards with the setter.
 */
package com.qc.app.bt.bean;

public class FirmwareNeedUpdate {
    private boolean isFirmwareNeedUpdate;

    public FirmwareNeedUpdate(boolean isFirmwareNeedUpdate) {
        this.isFirmwareNeedUpdate = isFirmwareNeedUpdate;
    }

    public boolean isFirmwareNeedUpdate() {
        return isFirmwareNeedUpdate;
    }

    public void setFirmwareNeedUpdate(boolean firmwareNeedUpdate) {
        isFirmwareNeedUpdate = firmwareNeedUpdate;
    }
}
