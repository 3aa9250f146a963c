package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;

/**
 * The device used as a USB sound card.
 */
public interface IUSoundManager {
    /**
     * Playback commands for the device while it acts as a USB sound card.
     */
    void next();

    void pause();

    void play();

    void previous();

    void setOnUSoundUIChangedListener(OnUSoundUIChangedListener listener);
}
