package com.zenvaria.lib.bluetooth.managers;

import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

/**
 * 音乐播放器管理相关的常量与接口 <br/>
 * <br/>
 */
public class BluetoothDeviceMusicManager {

    /**
     * 音乐播放器播放模式的静态内部类
     */
    public static final class LoopMode {
        /**
         * The modes skip 2: SHUFFLE is 3. Code that steps through the modes must not assume they
         * run in order.
         */
        public static final int UNKNOWN = -1;
        /* 可用于 VM 循环模式 */
        public static final int ALL     = 0; /* 列表循环 */
        public static final int SINGLE  = 1; /* 单曲循环 */
        public static final int SHUFFLE = 3; /* 随机循环 */
    }

    /** 音乐播放状态的静态内部类 */
    public static class PlayState {
        /**
         * Same numbers as the Aux and Radio PlayState classes; a manager's cached -2 is not one of
         * them.
         */
        public static final int UNKNOWN = -1; /* 表示未知状态 */
        public static final int PLAYING = 1;  /* 表示音乐源正在播放 */
        public static final int PAUSED  = 2;  /* 表示音乐源已停止 */
        public static final int WAITING = 3;  /* 表示音乐源正在准备播放 */
    }

    /**
     * 音乐播放器播放状态改变监听接口，<br/>
     * 应用逻辑可实现该接口以响应播放状态变化 <br/>
     * 
     * @see IBluetoothDeviceMusicManager#getCurrentPlayState()
     */
    public static interface OnBluetoothDeviceMusicPlayStateChangedListener {

        /**
         * 播放状态改变后会回调这里,回调参数描述当前状态。
         * 
         * @param playState
         *            指示当前播放器播放状态，<br/>
         *            ， {@link BluetoothDeviceMusicManager.PlayState#PLAYING}
         *            ，<br/>
         *            {@link BluetoothDeviceMusicManager.PlayState#PAUSED}<br/>
         *            , {@link BluetoothDeviceMusicManager.PlayState#WAITING}。
         * @see BluetoothDeviceMusicManager.PlayState#PLAYING
         * @see BluetoothDeviceMusicManager.PlayState#PAUSED
         * @see BluetoothDeviceMusicManager.PlayState#WAITING
         */
        public void onBluetoothDeviceMusicPlayStateChanged(final int playState);
    }

    /**
     * 音乐播放器循环模式改变监听接口，<br/>
     * 应用逻辑可实现该接口以响应循环模式变化 <br/>
     * 
     * @see IBluetoothDeviceMusicManager#getCurrentLoopMode()
     */
    public static interface OnBluetoothDeviceMusicLoopModeChangedListener {

        /**
         * 循环状态改变后会回调这里,回调参数描述当前模式。
         * 
         * @param loopMode
         *            指示当前播放器播放器循环模式 <br/>
         *            ， {@link BluetoothDeviceMusicManager.LoopMode#ALL}, <br/>
         *            {@link BluetoothDeviceMusicManager.LoopMode#SHUFFLE},<br/>
         *            {@link BluetoothDeviceMusicManager.LoopMode#SINGLE}。<br/>
         * @see BluetoothDeviceMusicManager.LoopMode#ALL
         * @see BluetoothDeviceMusicManager.LoopMode#SHUFFLE
         * @see BluetoothDeviceMusicManager.LoopMode#SINGLE
         */
        public void onBluetoothDeviceMusicLoopModeChanged(final int loopMode);
    }

    /**
     * 音乐播放器歌曲切换监听接口，<br/>
     * 应用逻辑可实现该接口以响应播放歌曲变化 <br/>
     * 
     * @see IBluetoothDeviceMusicManager#getCurrentSong()
     */
    public static interface OnBluetoothDeviceMusicSongChangedListener {

        /**
         * 歌曲切换后会回调这里,回调参数描述当前歌曲。
         * 
         * @param song
         *            当前歌曲，{@link BluetoothDeviceMusicSongEntity}对象<br/>
         */
        public void onBluetoothDeviceMusicSongChanged(final BluetoothDeviceMusicSongEntity song);
    }

    /**
     * 歌词信息加载的监听接口，<br/>
     * 应用逻辑可实现该接口以处理加载成功的歌词信息<br/>
     * 
     */
    public static interface OnBluetoothDeviceMusicLyricChangedListener {
        /**
         * 当歌词信息准备好后，会通过该接口回调
         * 
         * @param lyric
         *            歌词信息
         */
        public void onBluetoothDeviceMusicLyricChanged(final byte[] lyric);
    }

    /**
     * 歌曲信息列表更新完成的监听接口，<br/>
     * 应用逻辑可实现该接口以处理获取到的歌曲列表 <br/>
     * 
     */
    public static interface OnBluetoothDeviceMusicSongListChangedListener {
        /**
         * 当列表信息准备好后，会通过该接口回调
         * 
         * @param songlist
         *            音乐播放器响应 get list 请求后准备好的列表信息
         */
        public void onBluetoothDeviceMusicSongListChanged(final List<BluetoothDeviceMusicSongEntity> songlist);
    }

    /**
     * 表示音乐播放器管理器的能力，提供了一些获取播放器状态，播放器配置信息以及直接控制播放器的接口<br/>
     * 任何可以从设备获取信息且控制设备的音乐播放器模块都可以通过该接口提供音乐播放器控制相关的功能。<br/>
     * 
     * @see BluetoothDeviceCardMusicManager
     * 
     */
    public static interface IBluetoothDeviceMusicManager {

        /**
         * 获取音乐播放器当前的播放模式 <br/>
         * 如果VM的播放模式由其他途径修改了，可通过该接口获取最新的模式 <br/>
         * 
         * @return one of <br/>
         *         {@link BluetoothDeviceMusicManager.LoopMode#ALL}<br/>
         *         {@link BluetoothDeviceMusicManager.LoopMode#SINGLE}<br/>
         *         {@link BluetoothDeviceMusicManager.LoopMode#SHUFFLE}
         * @see BluetoothDeviceMusicManager.LoopMode
         * @see BluetoothDeviceMusicManager.LoopMode#ALL
         * @see BluetoothDeviceMusicManager.LoopMode#SINGLE
         * @see BluetoothDeviceMusicManager.LoopMode#SHUFFLE
         */
        public int getCurrentLoopMode();

        /**
         * 获得当前播放状态
         * 
         * @return 1:表示音乐正在播放<br/>
         *         2:表示音乐已停止 <br/>
         *         3:表示音乐正在准备播放
         * @see BluetoothDeviceMusicManager.PlayState
         * @see BluetoothDeviceMusicManager.PlayState#PAUSED
         * @see BluetoothDeviceMusicManager.PlayState#PLAYING
         * @see BluetoothDeviceMusicManager.PlayState#WAITING
         */
        public int getCurrentPlayState();

        /**
         * 获取一个表示当前播放歌曲各种信息的对象，如歌曲名称，音乐长度，位置等 <br/>
         * 如果当前没有音乐返回null
         * 
         * @return
         * @see BluetoothDeviceMusicSongEntity
         */
        public BluetoothDeviceMusicSongEntity getCurrentSong();

        /**
         * 获取媒体播放器当前歌曲当前播放的位置(单位毫秒)
         * 
         * @return 如果当前没有音乐，则返回-1。
         */
        public int getCurrentSongCurrentPosition();

        /**
         * 获取VM当前歌曲的播放长度，单位为毫秒数
         * 
         * @return 如果当前没有音乐播放，则返回-1。
         */
        public int getCurrentSongDuration();

        /**
         * 获取当前歌曲歌词，APP需要设置一个OnBluetoothDeviceMusicLyricChangedListener
         * 侦听器，在歌词可用时该侦听器将收到通知
         * 
         * @see BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLyricChangedListener
         */
        public void getLyric();

        /**
         * 获取歌曲列表，结果通过 listener 回调函数
         * 
         * @param from
         *            - 歌曲起始下标
         * @param to
         *            - 歌曲结束下标
         * @param listener
         *            - 用于注册读取事件的回调函数
         */
        public void getSongList(final int from, final int to, final OnBluetoothDeviceMusicSongListChangedListener listener);

        /**
         * 获取列表缓存歌曲的数量。 如果尚未等到初始化，返回-1
         * 
         * @return 播放器中总歌曲数量
         */
        public int getSongSize();

        /**
         * 设置音乐播放器播放下一首
         */
        public void next();

        /**
         * 暂停当前播放的歌曲
         */
        public void pause();

        /**
         * 设置音乐播放器播放当前歌曲，与pause()相互对应
         */
        public void play();

        /**
         * 设置音乐播放器播放上一首
         */
        public void previous();

        /**
         * 当前列表发生改变时（存放于OnSongListChangedListener回调函数中），应用逻辑可调用该接口选择列表中某个歌曲播放
         * 
         * @param index
         *            - 歌曲在歌曲列表中的下标
         */
        public void select(final int index);

        /**
         * 设置VM的播放模式 <br/>
         * 
         * @param mode
         *            任意一个定义在
         *            {@link BluetoothDeviceMusicManager.LoopMode}的其中值<br/>
         * @see BluetoothDeviceMusicManager.LoopMode
         */
        public void setLoopMode(final int mode);

        /**
         * APP需设置一个{@code OnBluetoothDeviceMusicLoopModeChangedListener}
         * 
         * @param listener
         *            侦听器
         * @see IBluetoothDeviceMusicManager#getCurrentLoopMode()
         */
        public void setOnBluetoothDeviceMusicLoopModeChangedListener(final OnBluetoothDeviceMusicLoopModeChangedListener listener);

        /**
         * 当APP需要获取歌词时,需要设置一个{@code OnBluetoothDeviceMusicLyricChangedListener}
         * 
         * @param listener
         *            侦听器
         * @see IBluetoothDeviceMusicManager#getLyric()
         */
        public void setOnBluetoothDeviceMusicLyricChangedListener(final OnBluetoothDeviceMusicLyricChangedListener listener);

        /**
         * APP需设置一个{@code OnBluetoothDeviceMusicPlayStateChangedListener}
         * 
         * @param listener
         *            侦听器
         * @see IBluetoothDeviceMusicManager#getCurrentPlayState()
         */
        public void setOnBluetoothDeviceMusicPlayStateChangedListener(final OnBluetoothDeviceMusicPlayStateChangedListener listener);

        /**
         * APP需设置一个{@code OnBluetoothDeviceMusicSongChangedListener}
         * 
         * @param listener
         *            侦听器
         * @see IBluetoothDeviceMusicManager#getCurrentSong()
         * @see IBluetoothDeviceMusicManager#getCurrentSongCurrentPosition()
         * @see IBluetoothDeviceMusicManager#getCurrentSongDuration()
         * @see IBluetoothDeviceMusicManager#getSongSize()
         */
        public void setOnBluetoothDeviceMusicSongChangedListener(final OnBluetoothDeviceMusicSongChangedListener listener);

        /**
         * 设置音乐的播放列表 <br/>
         * <br/>
         * 一个播放列表是对歌曲列表的索引<br/>
         * 
         * @param list
         *            播放器列表
         * @see IBluetoothDeviceMusicManager#getSongList(int, int,
         *      OnBluetoothDeviceMusicSongListChangedListener)
         */
        public void setPList(final short[] list);

        /**
         * 切换音乐播放器的循环模式
         */
        public void switchLoopMode();
    }

}
