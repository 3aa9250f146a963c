package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;

/**
 * Recording on the device.
 */
public interface IRecordManager {
    void recPause();

    void recStart();

    void recStop();

    /**
     * State changes and recording time arrive through this listener.
     */
    void setOnRecordUIChangedListener(OnRecordUIChangedListener listener);
}
