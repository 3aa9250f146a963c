/*
 * Serializable copy of an alarm ring from BluzManagerData.RingEntry that keeps its id, name and
 * source. It offers from methods for one entry or a list and no conversion back.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟的铃声
 */
public class BluetoothDeviceAlarmRingEntity implements Serializable {
    private int id;
    private String name;
    private int source;

    /**
     * A null entry returns null; otherwise the three fields are copied into a new entity.
     */
    public static BluetoothDeviceAlarmRingEntity from(BluzManagerData.RingEntry dataEntry) {
        if (dataEntry != null) {
            BluetoothDeviceAlarmRingEntity entity = new BluetoothDeviceAlarmRingEntity();
            entity.id = dataEntry.id;
            entity.name = dataEntry.name;
            entity.source = dataEntry.source;
            return entity;
        }
        return null;
    }

    /**
     * A null list returns null and an empty list returns an empty list, so the two cases stay
     * distinct. Order is kept, and a null element throws NullPointerException.
     */
    public static List<BluetoothDeviceAlarmRingEntity> from(List<BluzManagerData.RingEntry> dataEntries) {
        List<BluetoothDeviceAlarmRingEntity> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0 ; i < dataEntries.size() ; i ++) {
                BluetoothDeviceAlarmRingEntity entity = new BluetoothDeviceAlarmRingEntity();
                entity.id = dataEntries.get(i).id;
                entity.name = dataEntries.get(i).name;
                entity.source = dataEntries.get(i).source;
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSource() {
        return source;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
