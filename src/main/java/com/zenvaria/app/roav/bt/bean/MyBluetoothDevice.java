package com.zenvaria.app.roav.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by discovery on the add-a-device screen, with the product picture shown for it.
 * Two entries are equal when they wrap the same Bluetooth address, so repeated discovery results
 * of one device are not listed twice.
 */
public class MyBluetoothDevice {
    private BluetoothDevice bluetoothDevice;
    private int image;
    private boolean connected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyBluetoothDevice)) {
            return false;
        }
        MyBluetoothDevice other = (MyBluetoothDevice) o;
        // Two entries without a device are equal; an entry with a device never equals one without.
        if (bluetoothDevice == null || other.bluetoothDevice == null) {
            return bluetoothDevice == other.bluetoothDevice;
        }
        return bluetoothDevice.getAddress().equals(other.bluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        // Hashes the same address that equals compares, so sets and lists see one device once; an
        // entry without a device hashes to 0.
        return bluetoothDevice == null ? 0 : bluetoothDevice.getAddress().hashCode();
    }
}
