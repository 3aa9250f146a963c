/*
 * Adapts a USB-mode music manager from the device library to this package's music-manager
 * interface, forwarding playback commands to it and relaying its callbacks to the registered
 * listeners. A single shared instance holds everything in static fields, so listeners and cached
 * state are shared by every caller. bindMusicManager must run before commands have any effect,
 * because each command is skipped while no manager is bound. Loop mode, play state and current
 * song are cached from callbacks, so they only change when the device reports.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

public final class BluetoothDeviceUsbMusicManager extends BluetoothDeviceMusicManager
        implements BluzManagerData.OnLyricEntryReadyListener, BluzManagerData.OnMusicEntryChangedListener,
        BluzManagerData.OnMusicUIChangedListener, BluzManagerData.OnPListEntryReadyListener,
        BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager {

    /**
     * Created eagerly, so the null check in getInstance only matters if this field is ever
     * cleared.
     */
    private static BluetoothDeviceUsbMusicManager instance = new BluetoothDeviceUsbMusicManager();
    /**
     * Stays null until bindMusicManager is called, and every command checks it first.
     */
    private static IMusicManager musicManager;
    private static OnBluetoothDeviceMusicLoopModeChangedListener loopModeChangedListener;
    private static OnBluetoothDeviceMusicSongListChangedListener songListChangedListener;
    private static OnBluetoothDeviceMusicLyricChangedListener lyricChangedListener;
    private static OnBluetoothDeviceMusicPlayStateChangedListener playStateChangedListener;
    private static OnBluetoothDeviceMusicSongChangedListener songChangedListener;
    /**
     * Position in the 1-2-3 loop cycle used by switchLoopMode, which maps to device modes 0, 1 and
     * 3; reset sets it to 0.
     */
    private static int loopModeIndex;
    /**
     * -2 means the device has not reported a value since the last reset; playState uses the same
     * value.
     */
    private static int loopMode = -2;
    private static int playState = -2;
    private static BluetoothDeviceMusicSongEntity currentSong;

    private BluetoothDeviceUsbMusicManager() {

    }

    static BluetoothDeviceUsbMusicManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceUsbMusicManager();
        }
        return instance;
    }

    private void reset() {
        loopModeIndex = 0;
        currentSong = null;
        loopMode = -2;
        playState = -2;
    }

    /**
     * Clears the cached state first so values from an earlier manager are not reported. Only the
     * UI and entry listeners are registered here; lyric and playlist callbacks are passed with
     * each request instead.
     */
    void bindMusicManager(IMusicManager musicManager) {
        reset();
        BluetoothDeviceUsbMusicManager.musicManager = musicManager;
        BluetoothDeviceUsbMusicManager.musicManager.setOnMusicUIChangedListener(this);
        BluetoothDeviceUsbMusicManager.musicManager.setOnMusicEntryChangedListener(this);
    }

    @Override
    public int getCurrentLoopMode() {
        return loopMode;
    }

    @Override
    public int getCurrentPlayState() {
        return playState;
    }

    @Override
    public BluetoothDeviceMusicSongEntity getCurrentSong() {
        return currentSong;
    }

    /**
     * Returns -1 while no manager is bound; getCurrentSongDuration and getSongSize do the same.
     */
    @Override
    public int getCurrentSongCurrentPosition() {
        return musicManager != null ? musicManager.getCurrentPosition() : -1;
    }

    @Override
    public int getCurrentSongDuration() {
        return musicManager != null ? musicManager.getDuration() : -1;
    }

    /**
     * The result arrives later through onReady(byte[]) and goes to the lyric listener, if one is
     * set.
     */
    @Override
    public void getLyric() {
        if (musicManager != null) {
            musicManager.getLyric(this);
        }
    }

    /**
     * A null listener makes the call do nothing. A non-null one replaces the stored listener even
     * when no manager is bound, so the next playlist result goes to whoever asked last.
     */
    @Override
    public void getSongList(int start, int end,
            OnBluetoothDeviceMusicSongListChangedListener songListChangedListener) {
        if (songListChangedListener != null) {
            BluetoothDeviceUsbMusicManager.songListChangedListener = songListChangedListener;
            if (musicManager != null) {
                musicManager.getPList(start, end, this);
            }
        }
    }

    @Override
    public int getSongSize() {
        return musicManager != null ? musicManager.getPListSize() : -1;
    }

    @Override
    public void next() {
        if (musicManager != null) {
            musicManager.next();
        }
    }

    /**
     * The cached song is updated before the listener runs, so getCurrentSong already returns the
     * new song during the callback.
     */
    @Override
    public void onChanged(BluzManagerData.MusicEntry entry) {
        currentSong = BluetoothDeviceMusicSongEntity.from(entry);
        if (songChangedListener != null) {
            songChangedListener.onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity.from(entry));
        }
    }

    @Override
    public void onLoopChanged(int mode) {
        loopMode = mode;
        if (loopModeChangedListener != null) {
            loopModeChangedListener.onBluetoothDeviceMusicLoopModeChanged(mode);
        }
    }

    /**
     * Delivers the result of getPList; which callback runs is chosen by the argument type, a list
     * of entries here.
     */
    @Override
    public void onReady(List<BluzManagerData.PListEntry> entries) {
        if (songListChangedListener != null) {
            songListChangedListener.onBluetoothDeviceMusicSongListChanged(BluetoothDeviceMusicSongEntity.from(entries));
        }
    }

    @Override
    public void onReady(byte[] data) {
        if (lyricChangedListener != null) {
            lyricChangedListener.onBluetoothDeviceMusicLyricChanged(data);
        }
    }

    @Override
    public void onStateChanged(int state) {
        playState = state;
        if (playStateChangedListener != null) {
            playStateChangedListener.onBluetoothDeviceMusicPlayStateChanged(state);
        }
    }

    @Override
    public void pause() {
        if (musicManager != null) {
            musicManager.pause();
        }
    }

    @Override
    public void play() {
        if (musicManager != null) {
            musicManager.play();
        }
    }

    @Override
    public void previous() {
        if (musicManager != null) {
            musicManager.previous();
        }
    }

    @Override
    public void select(int pos) {
        if (musicManager != null) {
            musicManager.select(pos);
        }
    }

    /**
     * The cached loopMode is not changed here; it updates only when the device calls
     * onLoopChanged.
     */
    @Override
    public void setLoopMode(int loopMode) {
        if (musicManager != null) {
            musicManager.setLoopMode(loopMode);
        }
    }

    @Override
    public void setOnBluetoothDeviceMusicLoopModeChangedListener(OnBluetoothDeviceMusicLoopModeChangedListener onLoopModeChangedListener) {
        BluetoothDeviceUsbMusicManager.loopModeChangedListener = onLoopModeChangedListener;
    }

    @Override
    public void setOnBluetoothDeviceMusicLyricChangedListener(OnBluetoothDeviceMusicLyricChangedListener onLyricChangedListener) {
        BluetoothDeviceUsbMusicManager.lyricChangedListener = onLyricChangedListener;
    }

    @Override
    public void setOnBluetoothDeviceMusicPlayStateChangedListener(OnBluetoothDeviceMusicPlayStateChangedListener onPlayStateChangedListener) {
        BluetoothDeviceUsbMusicManager.playStateChangedListener = onPlayStateChangedListener;
    }

    @Override
    public void setOnBluetoothDeviceMusicSongChangedListener(OnBluetoothDeviceMusicSongChangedListener onSongChangedListener) {
        BluetoothDeviceUsbMusicManager.songChangedListener = onSongChangedListener;
    }

    @Override
    public void setPList(short[] indexes) {
        if (musicManager != null) {
            musicManager.setPList(indexes);
        }
    }

    // Cycles the loop mode 0 -> 1 -> 3 -> 0.
    @Override
    public void switchLoopMode() {
        if (musicManager != null) {
            // Example: with a cached mode of 0 the index becomes 1, the increment below makes it
            // 2, and mode 1 is requested. For a mode outside 0, 1 and 3, such as -2 after reset,
            // the stored index is kept, so after reset 0 becomes 1 and mode 0 is requested.
            switch (getCurrentLoopMode()) {
                case 1:
                    loopModeIndex = 2;
                    break;
                case 0:
                    loopModeIndex = 1;
                    break;
                case 3:
                    loopModeIndex = 0;
                    break;
            }
            // An index of 4, reached when the stored index was already 3, matches no case and
            // sends nothing.
            switch (++loopModeIndex) {
                case 1:
                    musicManager.setLoopMode(0);
                    break;
                case 2:
                    musicManager.setLoopMode(1);
                    break;
                case 3:
                    musicManager.setLoopMode(3);
                    break;
                default:
                    break;
            }
        }
    }

}
