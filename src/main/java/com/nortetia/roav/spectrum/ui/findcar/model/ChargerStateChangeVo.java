/*
 * Event carrying one charger state code, which FindCarStateManager posts after its code changes.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class ChargerStateChangeVo extends BaseVo {

    int chargerState;

    public int getChargerState() {
        return chargerState;
    }

    public ChargerStateChangeVo(int chargerState) {
        this.chargerState = chargerState;
    }
}
