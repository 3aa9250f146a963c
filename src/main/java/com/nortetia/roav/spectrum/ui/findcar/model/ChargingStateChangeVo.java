/*
 * Event carrying a charging flag; FindCarStateManager ignores it when the flag equals its own.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class ChargingStateChangeVo extends BaseVo {
    public boolean isCharging() {
        return isCharging;
    }

    boolean isCharging;

    public ChargingStateChangeVo(boolean isCharging) {
        this.isCharging = isCharging;
    }
}
