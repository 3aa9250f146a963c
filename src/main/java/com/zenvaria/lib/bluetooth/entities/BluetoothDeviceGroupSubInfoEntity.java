/*
 * Serializable holder for a sub-child number, a group-sub flag and a name, set through the
 * constructor and changeable through the setters.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

public class BluetoothDeviceGroupSubInfoEntity  implements Serializable {

    private int subChildNumber;
    private boolean groupSub;
    private String name;


    public BluetoothDeviceGroupSubInfoEntity(int subChildNumber, boolean groupSub, String name) {
        this.subChildNumber = subChildNumber;
        this.groupSub = groupSub;
        this.name = name;
    }

    /**
     * Returns 1L on every call. As an ordinary static method it is not read by Java serialization,
     * which looks only for a serialVersionUID field.
     */
    public static long getSerialversionuid() {
        return 1L;
    }

    public String getName() {
        return name;
    }

    public int getSubChildNumber() {
        return subChildNumber;
    }

    public boolean isGroupSub() {
        return groupSub;
    }

    public void setGroupSub(boolean groupSub) {
        this.groupSub = groupSub;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubChildNumber(int subChildNumber) {
        this.subChildNumber = subChildNumber;
    }
}
