/*
 * Holds one charging flag, set by the constructor; with no setter, only same-package code can
 * change the field.
 */
package com.qc.app.bt.bean;

public class ChargingStateChangeVo {

    boolean isCharging;

    public boolean isCharging() {
        return isCharging;
    }

    public ChargingStateChangeVo(boolean isCharging) {
        this.isCharging = isCharging;
    }
}
