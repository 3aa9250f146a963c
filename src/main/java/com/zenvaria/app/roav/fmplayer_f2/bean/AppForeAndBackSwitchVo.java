/*
 * Holds one boolean, isFore, set in the constructor and read back through a getter; there is no
 * setter.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class AppForeAndBackSwitchVo {
    boolean  isFore;

    public boolean isFore() {
        return isFore;
    }

    public AppForeAndBackSwitchVo(boolean isFore) {
        this.isFore = isFore;
    }
}
