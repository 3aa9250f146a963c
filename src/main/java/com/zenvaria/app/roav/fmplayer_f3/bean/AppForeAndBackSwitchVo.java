/*
 * Event payload for a switch between app foreground and background, holding one flag set in the
 * constructor and read with isFore.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class AppForeAndBackSwitchVo {
    boolean isFore;

    public boolean isFore() {
        return isFore;
    }

    public AppForeAndBackSwitchVo(boolean isFore) {
        this.isFore = isFore;
    }
}
