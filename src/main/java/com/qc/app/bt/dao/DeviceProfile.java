package com.qc.app.bt.dao;

/**
 * A connected device's name under its Bluetooth address (table DEVICE_PROFILE). Entity mapped
 * by {@link DeviceProfileDao}.
 */
public class DeviceProfile {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    private Long id;
    private String name;
    private String address;

    public DeviceProfile() {
    }

    /**
     * Arguments in column order: id, name, address.
     */
    public DeviceProfile(Long id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
