package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;

import java.util.List;

/**
 * The device's radio: channels, band, scan.
 */
public interface IRadioManager {
    void cancelScan();

    int getCurrentChannel();

    List<RadioEntry> getList();

    /**
     * The channels found go to the OnScanCompletionListener.
     */
    void scan();

    /**
     * channel takes the same kind of value as RadioEntry.channel.
     */
    void select(int channel);

    void setBand(int band);

    void setOnRadioUIChangedListener(OnRadioUIChangedListener listener);

    void setOnScanCompletionListener(OnScanCompletionListener listener);

    void switchMute();
}
