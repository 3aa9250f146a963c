/*
 * Serializable copy of a BluzManagerData.FolderEntry that keeps its mode command, name and value,
 * with factory methods that build entities from one entry or from a list.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAlarmFolderEntity implements Serializable {
    private int modeCommand;//对应BluzManagerData 中的音乐模式常量
    private String name;//目录名
    private int value;//目录下对应歌曲数目

    /**
     * Copies the three fields into a new entity; a null entry returns null.
     */
    public static BluetoothDeviceAlarmFolderEntity from(BluzManagerData.FolderEntry dataEntry) {
        if (dataEntry != null) {
            BluetoothDeviceAlarmFolderEntity entity = new BluetoothDeviceAlarmFolderEntity();
            entity.modeCommand = dataEntry.modeCommand;
            entity.name = dataEntry.name;
            entity.value = dataEntry.value;
            return entity;
        }
        return null;
    }

    /**
     * A null list returns null and an empty list returns an empty list. Entries are copied in
     * order, and a null element throws NullPointerException.
     */
    public static List<BluetoothDeviceAlarmFolderEntity> from(List<BluzManagerData.FolderEntry> dataEntries) {
        List<BluetoothDeviceAlarmFolderEntity> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0 ; i < dataEntries.size() ; i ++) {
                BluetoothDeviceAlarmFolderEntity entity = new BluetoothDeviceAlarmFolderEntity();
                entity.modeCommand = dataEntries.get(i).modeCommand;
                entity.name = dataEntries.get(i).name;
                entity.value = dataEntries.get(i).value;
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }


    public int getModeCommand() {
        return modeCommand;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * The setters change only this entity; the FolderEntry it was built from is not updated.
     */
    public void setModeCommand(int modeCommand) {
        this.modeCommand = modeCommand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
