/*
 * Serializable copy of an alarm from BluzManagerData.AlarmEntry, with static converters in both
 * directions plus getters and setters. from builds entities from one entry or a list, and to
 * builds an AlarmEntry back; each direction copies the same eight fields. The repeat array is
 * assigned, not copied, so an entity and its source or target entry share one array and a change
 * through either shows in both.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟
 */
public class BluetoothDeviceAlarmEntity implements Serializable {
    private int hour;
    private int index;
    private int minute;
    /**
     * Starts with seven flags, but the from methods and setRepeat replace it with whatever array
     * they receive, so its length is not enforced.
     */
    private boolean[] repeat = new boolean[7];
    private int ringId;
    private int ringType;
    private boolean state;
    private String title;

    /**
     * A null entry returns null rather than an empty entity.
     */
    public static BluetoothDeviceAlarmEntity from(BluzManagerData.AlarmEntry dataEntry) {
        if (dataEntry != null) {
            BluetoothDeviceAlarmEntity entity = new BluetoothDeviceAlarmEntity();
            entity.hour = dataEntry.hour;
            entity.index = dataEntry.index;
            entity.minute = dataEntry.minute;
            entity.repeat = dataEntry.repeat;
            entity.ringId = dataEntry.ringId;
            entity.ringType = dataEntry.ringType;
            entity.state = dataEntry.state;
            entity.title = dataEntry.title;
            return entity;
        }
        return null;
    }

    /**
     * A null list returns null while an empty list returns an empty list, so callers must check
     * for both. A null element inside the list throws NullPointerException.
     */
    public static List<BluetoothDeviceAlarmEntity> from(List<BluzManagerData.AlarmEntry> dataEntries) {
        List<BluetoothDeviceAlarmEntity> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0 ; i < dataEntries.size() ; i ++) {
                BluetoothDeviceAlarmEntity entity = new BluetoothDeviceAlarmEntity();
                entity.hour = dataEntries.get(i).hour;
                entity.index = dataEntries.get(i).index;
                entity.minute = dataEntries.get(i).minute;
                entity.repeat = dataEntries.get(i).repeat;
                entity.ringId = dataEntries.get(i).ringId;
                entity.ringType = dataEntries.get(i).ringType;
                entity.state = dataEntries.get(i).state;
                entity.title = dataEntries.get(i).title;
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }

    /**
     * Inverse of the single-entry from; a null entity returns null.
     */
    public static BluzManagerData.AlarmEntry to(BluetoothDeviceAlarmEntity entity) {
        if (entity != null) {
            BluzManagerData.AlarmEntry entry = new BluzManagerData.AlarmEntry();
            entry.hour = entity.hour;
            entry.index = entity.index;
            entry.minute = entity.minute;
            entry.repeat = entity.repeat;
            entry.ringId = entity.ringId;
            entry.ringType = entity.ringType;
            entry.state = entity.state;
            entry.title = entity.title;
            return entry;
        }
        return null;
    }

    public int getHour() {
        return hour;
    }

    public int getIndex() {
        return index;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Returns the stored array itself, so a caller can change this alarm's repeat flags through
     * it.
     */
    public boolean[] getRepeat() {
        return repeat;
    }

    public int getRingId() {
        return ringId;
    }

    public int getRingType() {
        return ringType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isState() {
        return state;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(boolean[] repeat) {
        this.repeat = repeat;
    }

    public void setRingId(int ringId) {
        this.ringId = ringId;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
