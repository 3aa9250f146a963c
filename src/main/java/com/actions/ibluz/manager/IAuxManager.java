package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;

/**
 * The device's line-in input.
 */
public interface IAuxManager {
    void mute();

    /**
     * State changes of the line-in input are reported to this listener.
     */
    void setOnAuxUIChangedListener(OnAuxUIChangedListener listener);
}
