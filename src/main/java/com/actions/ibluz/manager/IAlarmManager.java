package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.util.List;

/**
 * Alarms kept on the device.
 */
public interface IAlarmManager {
    /**
     * Returns the list directly, not through a listener.
     */
    List<AlarmEntry> getList();

    List<FolderEntry> getRingFolderList();

    List<RingEntry> getRingList();

    /**
     * Answers through the listener; setSnoozeMessage takes the same three values.
     */
    void getSnoozeMessage(OnSnoozeMessageReadyListener listener);

    void off();

    void remove(AlarmEntry alarm);

    void removeAll();

    void set(AlarmEntry alarm);

    void setOnAlarmUIChangedListener(OnAlarmUIChangedListener listener);

    void setSnoozeMessage(int repeatTimes, int repeatSpace, int snoozeDuration);

    void snooze();
}
