package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAuxManager;

/**
 * 表示用于管理 Aux 播放器的管理器类 <br/>
 * <br/>
 * 该类只对需要使用 Aux 模块的 APP 进行处理，如无 Aux 模块不需调用
 */
public final class BluetoothDeviceAuxManager implements BluzManagerData.OnAuxUIChangedListener {

    /** aux播放状态的静态内部类 */
    public static final class PlayState {
        public static final int UNKNOWN = -1; /* 表示未知状态 */
        public static final int PLAYING = 1;  /* 表示音乐源正在播放 */
        public static final int PAUSED  = 2;  /* 表示音乐源已停止 */
        public static final int WAITING = 3;  /* 表示音乐源正在准备播放 */
    }

    /**
     * The instance is created eagerly, so the null check in getInstance is only a fallback.
     */
    private static BluetoothDeviceAuxManager instance = new BluetoothDeviceAuxManager();

    private static IAuxManager auxManager;

    /** 默认值 -2 表示尚未收到设备状态 */
    private static int playState = -2;

    private BluetoothDeviceAuxManager() {
    }

    /**
     * 获取唯一的实例
     * 
     * @return
     */
    static BluetoothDeviceAuxManager getInstance() {
        if (null == instance) {
            instance = new BluetoothDeviceAuxManager();
        }
        return instance;
    }

    /**
     * Unlike the other fields this one belongs to the instance; it still works because there is
     * only one instance.
     */
    private OnBluetoothDeviceAuxPlayStateChangedListener playStateListener;

    private void resetState() {
        playState = -2;
    }

    /**
     * 绑定Aux管理器对象
     * 
     * @param auxMgr
     */
    void bindManager(final IAuxManager auxMgr) {
        // Resets the state to -2 so a value from a previous connection is not reported for the new
        // one.
        resetState();
        auxManager = auxMgr;
        // auxMgr must not be null or this line throws.
        auxManager.setOnAuxUIChangedListener(this);
    }

    /**
     * 获得当前播放状态, 如果尚未收到设备状态,将返回 -2
     * 
     * @return one of {@link PlayState#PAUSED}, {@link PlayState#PLAYING},
     *         {@link PlayState#WAITING}, or {@link PlayState#UNKNOWN}
     */
    public int getCurrentPlayState() {
        return playState;
    }

    @Override
    public void onStateChanged(final int state) {
        // The state is stored before the listener is told, so a getCurrentPlayState call inside
        // the callback sees the new value.
        playState = state;
        if (playStateListener != null) {
            playStateListener.onBluetoothDeviceAuxStateChanged(state);
        }
    }

    /**
     * 添加Aux播放状态改变监听回调函数
     * 
     * @param listener
     */
    public void setOnBluetoothDeviceAuxPlayStateChangedListener(final OnBluetoothDeviceAuxPlayStateChangedListener listener) {
        this.playStateListener = listener;
    }

    /**
     * 切换静音
     */
    public void switchMute() {
        if (auxManager != null) {
            auxManager.mute();
        }
    }

    /** app监听aux播放状态改变的监听接口 */
    public static interface OnBluetoothDeviceAuxPlayStateChangedListener {
        /**
         * aux播放状态改变后会回调这里
         * 
         * @param state the new state
         */
        public void onBluetoothDeviceAuxStateChanged(final int state);
    }

}
