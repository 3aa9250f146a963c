/*
 * Holds six integer date and time parts, year through second, set by the constructor and changed
 * one at a time by setters. Nothing is range-checked or normalized, so month 13 or minute 75 is
 * stored exactly as given.
 */
package com.zenvaria.lib.bluetooth.entities;

import java.io.Serializable;

public class BluetoothDeviceSuckleDataEntity implements Serializable {
    /**
     * 年
     */
    private int year;

    /**
     * 月
     */
    private int month;

    /**
     * 日
     */
    private int day;

    /**
     * 时
     */
    private int hour;

    /**
     * 分
     */
    private int minute;

    /**
     * 秒
     */
    private int second;


    /**
     * The argument order is year, month, day, hour, minute, second. Because all six are int,
     * swapping two of them still compiles.
     */
    public BluetoothDeviceSuckleDataEntity(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getSecond() {
        return second;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
