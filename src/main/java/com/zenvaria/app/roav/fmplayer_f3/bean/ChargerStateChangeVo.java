/*
 * Event payload carrying one integer charger state, set once in the constructor; there is no
 * setter.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class ChargerStateChangeVo {
    int chargerState;

    public int getChargerState() {
        return chargerState;
    }

    public ChargerStateChangeVo(int chargerState) {
        this.chargerState = chargerState;
    }
}
