/*
 * Copies radio entries from the BluzManagerData library into a serializable entity that holds a
 * channel number and a name. It can copy a single entry or a whole list, and afterwards nothing
 * links the entity back to its source entry.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceRadioChannelEntity implements Serializable {
    /**
     * 频道
     */
    private int channel;

    /**
     * 电台名称
     */
    private String name;

    /**
     * Returns null for a null entry. Otherwise it returns a new entity with the entry's channel
     * and name copied field by field.
     */
    public static BluetoothDeviceRadioChannelEntity from(BluzManagerData.RadioEntry radioEntry) {
        if (radioEntry != null) {
            BluetoothDeviceRadioChannelEntity entity = new BluetoothDeviceRadioChannelEntity();
            entity.setChannel(radioEntry.channel);
            entity.setName(radioEntry.name);
            return entity;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for a null input, while an empty input gives an empty list.
     * Elements are copied in order, so index i of the result matches index i of the input.
     */
    public static List<BluetoothDeviceRadioChannelEntity> from(List<BluzManagerData.RadioEntry> RadioEntries) {
        List<BluetoothDeviceRadioChannelEntity> entities = new ArrayList<>();
        if (RadioEntries != null) {
            for (int i = 0; i < RadioEntries.size(); i++) {
                BluetoothDeviceRadioChannelEntity entity = new BluetoothDeviceRadioChannelEntity();
                entity.setChannel(RadioEntries.get(i).channel);
                entity.setName(RadioEntries.get(i).name);
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }

    public int getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }
}
