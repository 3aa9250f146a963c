/*
 * Holds one voltage reading: a device address, a timestamp, a value and a type code that is either
 * BATTERY_VOLTAGE or ENERGY_VOLTAGE. Instances come only from Builder, because the constructor is
 * private. build() copies the builder's address, time, voltage and type through the setters. The
 * setters stay public, so a reading can still be changed after it is built.
 */
package com.nortetia.roav.spectrum.model;

import java.io.Serializable;

/**
 * 电压实体类
 *
 */
public class VoltageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 默认电压值 */
    public static final Float VALID_VOLTAGE = Float.valueOf(0X00);

    /** 电池电压 */
    public static final int BATTERY_VOLTAGE = 0;
    /** 供电电压 */
    public static final int ENERGY_VOLTAGE = 1;

    private Long time;
    private String adviceAddress;
    private Float voltage;
    private int voltageType;

    private VoltageEntity(Builder builder) {
        setAdviceAddress(builder.adviceAddress);
        setTime(builder.time);
        setVoltage(builder.voltage);
        setVoltageType(builder.voltageType);
    }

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
     * Unboxes the stored Long, so it throws NullPointerException if time was never set in the
     * builder or by a setter.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Follows the same unboxing rule as getTime: a voltage left null throws NullPointerException
     * here.
     */
    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    /**
     * These boxed overloads let the builder pass nulls through. The primitive overloads above
     * autobox, so they never store null.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }


    public static final class Builder {
        private String adviceAddress;
        private Long time;
        private Float voltage;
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
