/*
 * Serializable record of one voltage reading: the value, its time, an address string and a type
 * that is BATTERY_VOLTAGE (0) or ENERGY_VOLTAGE (1). The constructor is private, so instances come
 * only from the nested Builder, whose build copies address, time, voltage and type across. The
 * setters stay public, so fields can still change after building.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

import java.io.Serializable;

public class VoltageEntity implements Serializable {

    /**
     * Codes for voltageType. A Builder that never calls voltageType leaves the int at 0, which is
     * BATTERY_VOLTAGE.
     */
    public final static int BATTERY_VOLTAGE = 0;
    public final static int ENERGY_VOLTAGE = 1;

    private static final long serialVersionUID = 1L;

    /**
     * 电压
     */
    private Float voltage;

    /**
     * 时间
     */
    private Long time;

    private String adviceAddress;

    private int voltageType;

    public int getVoltageType() {
        return voltageType;
    }

    public void setVoltageType(int voltageType) {
        this.voltageType = voltageType;
    }

    public String getAdviceAddress() {
        return adviceAddress;
    }

    public void setAdviceAddress(String adviceAddress) {
        this.adviceAddress = adviceAddress;
    }

    /**
     * getTime and getVoltage unbox the stored wrappers, so they throw NullPointerException when
     * the value was never set, for example after building without calling time().
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    /**
     * These wrapper overloads accept null. The constructor passes the Builder's Long and Float
     * fields, so overload resolution picks these and not the primitive versions.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }

    private VoltageEntity(Builder builder) {
        setAdviceAddress(builder.adviceAddress);
        setTime(builder.time);
        setVoltage(builder.voltage);
        setVoltageType(builder.voltageType);
    }

    public static final class Builder {
        private Float voltage;
        private Long time;
        private String adviceAddress;
        private int batteryState;
        private int voltageType;

        public Builder() {
        }

        public Builder adviceAddress(String val) {
            adviceAddress = val;
            return this;
        }

        public Builder time(Long val) {
            time = val;
            return this;
        }

        public Builder voltage(Float val) {
            voltage = val;
            return this;
        }

        public Builder batteryState(int val) {
            batteryState = val;
            return this;
        }

        public Builder voltageType(int val) {
            voltageType = val;
            return this;
        }

        public VoltageEntity build() {
            return new VoltageEntity(this);
        }
    }
}
