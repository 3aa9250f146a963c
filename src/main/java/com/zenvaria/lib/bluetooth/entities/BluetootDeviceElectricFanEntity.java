/*
 * Serializable holder for a timed setting of hour, minute and speed stage. It is filled either
 * through the three-argument constructor or through the no-argument constructor and the setters,
 * and no value is range-checked.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

/**
 * 定时
 */
public class BluetootDeviceElectricFanEntity implements Serializable {

    private int hour;
    private int minute;
    private int speedStage;


    public BluetootDeviceElectricFanEntity() {
    }

    public BluetootDeviceElectricFanEntity(int hour, int minute, int speedStage) {
        this.hour = hour;
        this.minute = minute;
        this.speedStage = speedStage;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSpeedStage() {
        return speedStage;
    }

    public void setSpeedStage(int speedStage) {
        this.speedStage = speedStage;
    }


}
