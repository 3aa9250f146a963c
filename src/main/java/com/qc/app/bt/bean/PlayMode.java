/*
 * Mutable holder for one boolean, set by the constructor and changeable through the setter.
 */
package com.qc.app.bt.bean;

public class PlayMode {
    private boolean modeOn;

    public PlayMode(boolean modeOn) {
        this.modeOn = modeOn;
    }

    public boolean isModeOn() {
        return modeOn;
    }

    public void setModeOn(boolean modeOn) {
        this.modeOn = modeOn;
    }
}
