package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;

/**
 * Settings that hold in every mode: volume, EQ, mode.
 */
public interface IGlobalManager {
    int getMaxVolume();

    void setVolume(int volume);

    void switchMute();

    void setEQMode(int mode);

    void setEQParam(int[] params);

    void setMode(int mode);

    /**
     * Volume, mute, EQ, mode and battery changes come back through this listener.
     */
    void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener);
}
