package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;

/**
 * Music played from the device's card or USB storage.
 */
public interface IMusicManager {
    int getCurrentPosition();

    int getDuration();

    void getLyric(OnLyricEntryReadyListener listener);

    /**
     * Entries arrive through the listener, not as a return value.
     */
    void getPList(int startIndex, int start, OnPListEntryReadyListener listener);

    int getPListSize();

    /**
     * Answers through the listener, as getPList does.
     */
    void getRemoteMusicFolders(int startIndex, int start, OnRemoteMusicFoldersReadyListener listener);

    void getRemoteMusicFoldersStatus(OnRemoteMusicFoldersStatusListener listener);

    void next();

    void pause();

    void play();

    void previous();

    void select(int index);

    void setLoopMode(int mode);

    /**
     * Each change of the current track arrives here as a MusicEntry.
     */
    void setOnMusicEntryChangedListener(OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(OnMusicUIChangedListener listener);

    /**
     * Indexes travel as shorts, so values above 32767 cannot be passed.
     */
    void setPList(short[] indexes);
}
