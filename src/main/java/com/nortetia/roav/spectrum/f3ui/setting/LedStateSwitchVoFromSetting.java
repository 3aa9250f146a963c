/*
 * Event value holding an LED on/off choice from the settings screen, fixed at construction.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.vo.BaseVo;

public class LedStateSwitchVoFromSetting extends BaseVo{
    boolean isLedOpen;

    public LedStateSwitchVoFromSetting(boolean isChecked) {
        this.isLedOpen=isChecked;
    }

    public boolean isLedOpen() {
        return isLedOpen;
    }
}
