package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;

import java.util.Calendar;
import java.util.List;

/**
 * A connected device: its per-mode managers, custom commands and data, and its state.
 */
public interface IBluzManager {
    /**
     * Each manager getter takes a listener that gets onReady for that manager.
     */
    IUSoundManager getUSoundManager(OnManagerReadyListener onReadyListener);

    IAuxManager getAuxManager(OnManagerReadyListener onReadyListener);

    IRecordManager getRecordManager(OnManagerReadyListener onReadyListener);

    IAlarmManager getAlarmManager(OnManagerReadyListener onReadyListener);

    IMusicManager getMusicManager(OnManagerReadyListener onReadyListener);

    IRadioManager getRadioManager(OnManagerReadyListener onReadyListener);

    List<FolderEntry> getMusicFolderList();

    /**
     * The four values match the fields of OnCustomCommandListener.onReady.
     */
    void sendCustomCommand(int cmd, int param0, int param1, byte[] data);

    void sendCustomData(byte[] data);

    /**
     * Replaces one listener, while add and remove work on the listeners next to it.
     */
    void setOnCustomDataListener(OnCustomDataListener listener);

    void addOnCustomDataListener(OnCustomDataListener listener);

    boolean removeOnCustomDataListener(OnCustomDataListener listener);

    void setOnCustomCommandListener(OnCustomCommandListener listener);

    void setOnHotplugChangedListener(OnHotplugChangedListener listener);

    void setOnMessageListener(OnMessageListener listener);

    void setForeground(boolean foreground);

    void setSystemTime();

    void setSystemTime(Calendar time);

    void setTransferMode(int mode);

    boolean isContentChanged();

    boolean isFeatureSupport(int index);

    void release();
}
