/*
 * Holds a Bluetooth device's name, address and init flag. Instances are made only through the
 * nested Builder, and two instances are equal only when both addresses are non-null and equal.
 */
package com.nortetia.roav.spectrum.ui.connection.model;

import java.io.Serializable;

/**
 * 保存连接设备信息
 *
 */
public class ConnectedBluetoothDevice implements Serializable{
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备地址
     */
    public String deviceAddress;
    /**
     * 设备初始化状态
     */
    public boolean hasInitFinish;

    @Override
    public boolean equals(Object obj) {
        // Null and non-matching types are rejected before the identity check.
        if(obj == null||!(obj instanceof ConnectedBluetoothDevice)){
            return false;
        }
        if(this == obj){
            return true;
        }
        ConnectedBluetoothDevice bluetoothDevice = (ConnectedBluetoothDevice)obj;
        // The name and init flag are ignored. A null address on either side makes the objects
        // unequal, even to themselves unless they are the same reference.
        if(deviceAddress!=null&&bluetoothDevice.deviceAddress!=null){
            return deviceAddress.equals(bluetoothDevice.deviceAddress);
        }
        return false;
    }

    /**
     * Private, so instances come only from Builder.build, which copies the builder's current
     * values.
     */
    private ConnectedBluetoothDevice(Builder builder){
        deviceName = builder.deviceName;
        deviceAddress = builder.deviceAddress;
        hasInitFinish = builder.hasInitFinish;
    }

    public static final class Builder {

        private String deviceName;

        private String deviceAddress;

        /**
         * Unless set, built devices report initialisation as not finished.
         */
        private boolean hasInitFinish = false;

        public Builder() {
        }

        public Builder deviceName(String name) {
            this.deviceName = name;
            return this;
        }

        public Builder deviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder hasInitFinish(boolean hasInitFinish) {
            this.hasInitFinish = hasInitFinish;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several devices.
         */
        public ConnectedBluetoothDevice build() {
            return new ConnectedBluetoothDevice(this);
        }
    }
}
