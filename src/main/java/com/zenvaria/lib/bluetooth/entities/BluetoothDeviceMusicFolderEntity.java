/*
 * Serializable copy of BluzManagerData.FolderEntry values for music folders, built only in bulk
 * from a list and offering getters and setters.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐文件夹
 */
public class BluetoothDeviceMusicFolderEntity implements Serializable {
    private int modeCommand;//对应BluzManagerData 中的音乐模式常量
    private String name;//目录名
    private int value;//目录下对应歌曲数目

    /**
     * A null list returns null and an empty list returns an empty list. Each entry's value, mode
     * command and name are copied in order, and a null element throws NullPointerException.
     */
    public static List<BluetoothDeviceMusicFolderEntity> from(List<BluzManagerData.FolderEntry> dataEntries) {
        List<BluetoothDeviceMusicFolderEntity> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0;i < dataEntries.size(); i++) {
                BluetoothDeviceMusicFolderEntity entity = new BluetoothDeviceMusicFolderEntity();
                entity.value = dataEntries.get(i).value;
                entity.modeCommand = dataEntries.get(i).modeCommand;
                entity.name = dataEntries.get(i).name;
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
