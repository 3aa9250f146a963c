/*
 * Process-wide holder for shared Bluetooth connection state: two connection flags, the device
 * manager, the headset proxy, two remembered devices, a serial string and navigation flags. Every
 * member is a plain field with a getter and a setter. Nothing validates values or ties one field
 * to another, so readers see whatever the last writer set, including null.
 */
package com.qc.app.bt.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public class BluetoothTransferUtils {

    /**
     * Kept separately from libConnected, and setting one never changes the other.
     */
    private boolean isConnected;
    private boolean libConnected;
    private static BluetoothTransferUtils instance;
    /**
     * Stays null until setBluetoothDeviceManager is called, so the getter returns null before
     * then.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothDevice canNotConnectedDevice;
    private BluetoothDevice canConnectedDevice;
    private BluetoothHeadset bluetoothHeadset;
    private String sn;
    /**
     * The navigation flags start false, so isCurrentJumpApp and isTimeJump report false until they
     * are set.
     */
    private boolean jumpApp = false;
    private boolean isTimeJump = false;
    /**
     * Starts true, so hasManualDisconnection reports true before any caller sets it.
     */
    private boolean hasManualDisconnection = true;

    /**
     * Created lazily on the first call. Later calls return the same object, so every caller shares
     * these fields.
     */
    public static BluetoothTransferUtils getInstance() {
        if (instance == null) {
            instance = new BluetoothTransferUtils();
        }
        return instance;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isLibConnected() {
        return libConnected;
    }

    public void setLibConnected(boolean libConnected) {
        this.libConnected = libConnected;
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    public void setBluetoothDeviceManager(BluetoothDeviceManager bluetoothDeviceManager) {
        this.bluetoothDeviceManager = bluetoothDeviceManager;
    }

    public BluetoothDevice getCanNotConnectedDevice() {
        return canNotConnectedDevice;
    }

    public void setCanNotConnectedDevice(BluetoothDevice canNotConnectedDevice) {
        this.canNotConnectedDevice = canNotConnectedDevice;
    }

    public BluetoothDevice getCanConnectedDevice() {
        return canConnectedDevice;
    }

    public void setCanConnectedDevice(BluetoothDevice canConnectedDevice) {
        this.canConnectedDevice = canConnectedDevice;
    }

    public BluetoothHeadset getBluetoothHeadset() {
        return bluetoothHeadset;
    }

    public void setBluetoothHeadset(BluetoothHeadset bluetoothHeadset) {
        this.bluetoothHeadset = bluetoothHeadset;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setCurrentJumpApp(boolean jumpApp) {
        this.jumpApp = jumpApp;
    }

    public boolean isCurrentJumpApp() {
        return jumpApp;
    }

    public void setTimeJump(boolean timeJump) {
        isTimeJump = timeJump;
    }

    public boolean isTimeJump() {
        return isTimeJump;
    }

    public void setManualDisconnection(boolean hasManualDisconnection) {
        this.hasManualDisconnection = hasManualDisconnection;
    }

    public boolean hasManualDisconnection() {
        return hasManualDisconnection;
    }
}
