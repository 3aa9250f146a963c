/*
 * Event posted on the default EventBus, carrying whether the latest firmware check found a full
 * update package.
 */
package com.nortetia.roav.spectrum.ota;

public class NeedUpdateEvent {
    public NeedUpdateEvent(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    private boolean needUpdate;
}
