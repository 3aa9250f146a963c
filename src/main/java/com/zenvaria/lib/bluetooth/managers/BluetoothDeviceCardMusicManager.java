/*
 * Forwards playback commands for the card music source to a bound music-manager object and caches
 * what the device reports back. bindManager clears the cached loop mode, play state and loop
 * cursor, stores the object and registers this instance for UI and entry callbacks. After that,
 * onLoopChanged, onStateChanged and onChanged update the static cache and call the matching app
 * listener. Song lists and lyrics are request and reply: getSongList and getLyric pass this
 * instance as the callback, and the two onReady overloads hand the results on to the stored
 * listeners. Before binding, commands do nothing and the getters that query the device return -1.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

/**
 * 用于管理外部音乐源的控制器, 这里被称为card(卡)</br> <br/>
 * <br/>
 * 该类只对需要使用 Card 模块的 APP 进行处理，如无 Card 模块不需调用
 */
public final class BluetoothDeviceCardMusicManager extends BluetoothDeviceMusicManager implements BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager,
        BluzManagerData.OnLyricEntryReadyListener, BluzManagerData.OnMusicEntryChangedListener,
        BluzManagerData.OnMusicUIChangedListener, BluzManagerData.OnPListEntryReadyListener {

    /**
     * Created eagerly at class load, so getInstance returns it without a null check.
     */
    private static BluetoothDeviceCardMusicManager                    instance = new BluetoothDeviceCardMusicManager();

    private static IMusicManager                                          musicManager;
    private static OnBluetoothDeviceMusicSongListChangedListener songListListener;
    private static OnBluetoothDeviceMusicSongChangedListener     songChangedListener;
    private static OnBluetoothDeviceMusicPlayStateChangedListener playStateListener;
    private static OnBluetoothDeviceMusicLoopModeChangedListener  loopModeListener;
    private static OnBluetoothDeviceMusicLyricChangedListener     lyricListener;

    /**
     * Null until the first onChanged arrives from the device.
     */
    private static BluetoothDeviceMusicSongEntity                     song;

    /** 默认值 -2 表示尚未收到设备状态，区别于 UNKNOWN(-1) */
    private static int                                                loopMode = -2;
    /**
     * Both loopMode and playState use -2 until the device reports through onLoopChanged or
     * onStateChanged.
     */
    private static int                                                playState = -2;

    private BluetoothDeviceCardMusicManager() {
    }

    /**
     * 获取唯一实例
     * 
     * @return
     */
    static BluetoothDeviceCardMusicManager getInstance() {
        return instance;
    }

    private void resetState() {
        // With the cursor at 0, a switchLoopMode call made while the loop mode is still -2
        // advances the cursor to 1 and requests ALL.
        staticLoopMode = 0;
        loopMode = -2;
        playState = -2;
    }

    /**
     * 绑定card音乐控制对象
     * 
     * @param musicMgr
     */
    void bindManager(final IMusicManager musicMgr) {
        resetState();
        musicManager = musicMgr;
        musicManager.setOnMusicUIChangedListener(this);
        // Lyric and play-list callbacks are not registered here; this instance is passed with each
        // request in getLyric and getSongList.
        musicManager.setOnMusicEntryChangedListener(this);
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
        return song;
    }

    @Override
    public int getCurrentSongCurrentPosition() {
        // -1 is the "no manager" result promised by the interface; the same applies to duration
        // and song size.
        int current = -1;
        if (musicManager != null) {
            current = musicManager.getCurrentPosition();
        }
        return current;
    }

    @Override
    public int getCurrentSongDuration() {
        int duration = -1;
        if (musicManager != null) {
            duration = musicManager.getDuration();
        }
        return duration;
    }

    @Override
    public void getLyric() {
        if (musicManager != null) {
            // The lyric arrives later in onReady(byte[]). If no lyric listener is set when that
            // reply comes, the reply is dropped.
            musicManager.getLyric(this);
        }
    }

    @Override
    public void getSongList(final int start, final int count, final OnBluetoothDeviceMusicSongListChangedListener listener) {
        // A null listener skips the request entirely. The listener is kept in one static field, so
        // a later call replaces it and any pending reply goes to the newest listener. The second
        // argument is passed to getPList as a count.
        if (listener != null) {
            songListListener = listener;
            if (musicManager != null) {
                musicManager.getPList(start, count, this);
            }
        }
    }

    @Override
    public int getSongSize() {
        int size = -1;
        if (musicManager != null) {
            size = musicManager.getPListSize();
        }
        return size;
    }

    @Override
    public void next() {
        if (musicManager != null) {
            musicManager.next();
        }
    }

    @Override
    public void onChanged(final BluzManagerData.MusicEntry music) {
        // The entry is converted twice: once for the cached song and once for the value handed to
        // the listener.
        song = BluetoothDeviceMusicSongEntity.from(music);
        if (songChangedListener != null) {
            songChangedListener.onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity.from(music));
        }
    }

    @Override
    public void onLoopChanged(final int loopMode) {
        // The class name is needed because the parameter shadows the static field; onStateChanged
        // does the same.
        BluetoothDeviceCardMusicManager.loopMode = loopMode;
        if (loopModeListener != null) {
            loopModeListener.onBluetoothDeviceMusicLoopModeChanged(loopMode);
        }
    }

    @Override
    public void onReady(final List<BluzManagerData.PListEntry> list) {
        if (songListListener != null) {
            // This is the reply to getSongList. Each play-list entry is converted to a song entity
            // before it is delivered.
            songListListener.onBluetoothDeviceMusicSongListChanged(BluetoothDeviceMusicSongEntity.from(list));
        }
    }

    @Override
    public void onReady(final byte[] lyric) {
        if (lyricListener != null) {
            lyricListener.onBluetoothDeviceMusicLyricChanged(lyric);
        }
    }

    @Override
    public void onStateChanged(final int playState) {
        BluetoothDeviceCardMusicManager.playState = playState;
        if (playStateListener != null) {
            playStateListener.onBluetoothDeviceMusicPlayStateChanged(playState);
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
    public void select(final int index) {
        if (musicManager != null) {
            musicManager.select(index);
        }
    }

    @Override
    public void setLoopMode(final int mode) {
        if (musicManager != null) {
            musicManager.setLoopMode(mode);
        }
    }

    @Override
    public void setOnBluetoothDeviceMusicLoopModeChangedListener(final OnBluetoothDeviceMusicLoopModeChangedListener listener) {
        loopModeListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicLyricChangedListener(final OnBluetoothDeviceMusicLyricChangedListener listener) {
        lyricListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicPlayStateChangedListener(final OnBluetoothDeviceMusicPlayStateChangedListener listener) {
        playStateListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicSongChangedListener(final OnBluetoothDeviceMusicSongChangedListener listener) {
        songChangedListener = listener;
    }

    @Override
    public void setPList(final short[] list) {
        if (musicManager != null) {
            musicManager.setPList(list);
        }
    }

    /**
     * Static, so it survives between calls. switchLoopMode only relies on its stored value when
     * the cached loop mode matches none of the three modes.
     */
    private static int staticLoopMode = 0;// 下一个播放模式的序号(1:ALL, 2:SINGLE, 3:SHUFFLE)

    @Override
    public void switchLoopMode() {
        if (musicManager != null) {
            // Maps the current mode to the ordinal of the previous step, so that the increment
            // below lands on the next mode.
            switch (this.getCurrentLoopMode()) {
                case LoopMode.ALL:
                    staticLoopMode = 1;
                    break;

                case LoopMode.SINGLE:
                    staticLoopMode = 2;
                    break;

                case LoopMode.SHUFFLE:
                    staticLoopMode = 0;
                    break;
            }

            // For example, ALL (0) sets the cursor to 1, which becomes 2 and requests SINGLE.
            // SINGLE gives 2, then 3, which requests SHUFFLE. SHUFFLE (3) gives 0, then 1, which
            // requests ALL.
            staticLoopMode++;

            // Only the ordinals 1 to 3 map to a mode.
            switch (staticLoopMode) {
                case 1:
                    // This only sends the request; loopMode and getCurrentLoopMode change only
                    // when the device answers through onLoopChanged.
                    musicManager.setLoopMode(LoopMode.ALL);
                    break;

                case 2:
                    musicManager.setLoopMode(LoopMode.SINGLE);
                    break;

                case 3:
                    musicManager.setLoopMode(LoopMode.SHUFFLE);
                    break;
            }
        }
    }
}
