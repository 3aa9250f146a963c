/*
 * Mutable holder for one boolean flag; the no-argument constructor leaves it false, the Java
 * default value.
 */
package com.qc.app.bt.bean;

public class UsbState {
    boolean isPlugin;

    public UsbState() {

    }

    public UsbState(boolean isPlugin) {
        this.isPlugin = isPlugin;
    }

    public boolean isPlugin() {
        return isPlugin;
    }

    public void setPlugin(boolean plugin) {
        isPlugin = plugin;
    }
}
