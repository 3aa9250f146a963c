package com.qc.app.bt.dao;

/**
 * A connected F2/F3 device remembered by name, with its Bluetooth MAC address (table
 * COMMON_BEAN). Entity mapped by {@link CommonBeanDao}.
 */
public class CommonBean {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    private Long id;
    private String name;
    private String mac;

    public CommonBean() {
    }

    /**
     * Arguments in column order: id, name, mac.
     */
    public CommonBean(Long id, String name, String mac) {
        this.id = id;
        this.name = name;
        this.mac = mac;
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
