/*
 * Mutable holder for one boolean, set by the constructor and changeable through the setter.
 */
package com.qc.app.bt.bean;

public class FmSignalLevel {
    private boolean enhance;

    public FmSignalLevel(boolean enhance) {
        this.enhance = enhance;
    }

    public boolean isEnhance() {
        return enhance;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }
}
