/*
 * Holds one int charger state, set in the constructor and read back through a getter; there is no
 * setter.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class ChargerStateChangeVo {
    int chargerState;

    public int getChargerState() {
        return chargerState;
    }

    public ChargerStateChangeVo(int chargerState) {
        this.chargerState = chargerState;
    }
}
