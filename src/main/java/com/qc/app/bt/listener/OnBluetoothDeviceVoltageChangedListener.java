/*
 * Empty implementation of the device manager's global UI-change callback, in which all nine
 * callbacks, including the overloaded name and EQ variants, do nothing. Subclasses can override
 * only the events they need instead of implementing the whole interface.
 */
package com.qc.app.bt.listener;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public class OnBluetoothDeviceVoltageChangedListener implements BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener {
    @Override
    public void onBluetoothDeviceModeChanged(int value) {

    }

    @Override
    public void onBluetoothDeviceVolumeChanged(int value, boolean rockerInterface) {

    }

    @Override
    public void onBluetoothDeviceVoltageChanged(int value) {

    }

    @Override
    public void onBluetoothDeviceKeyChanged(int value, int extra) {

    }

    @Override
    public void onBluetoothDeviceNameChanged(int pos, boolean playing) {

    }

    @Override
    public void onBluetoothDeviceNameChanged(boolean playing) {

    }

    @Override
    public void onBluetoothDeviceEQChanged(int position) {

    }

    @Override
    public void onBluetoothDeviceEQChanged(int position, int[] array) {

    }

    @Override
    public void onBluetoothDeviceBatteryChanged(int power, boolean charging) {

    }
}
