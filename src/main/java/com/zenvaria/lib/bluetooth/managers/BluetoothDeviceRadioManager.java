/*
 * Forwards FM radio control to a bound radio-manager object and caches the band, play state and
 * latest scan result that the device reports. bindManager clears that cache, stores the object and
 * registers this instance for UI changes and for scan completion. onBandChanged, onStateChanged
 * and onCompletion update the cache before notifying the app, while onChannelChanged only relays
 * the new channel. The current channel and the preset list are read live from the bound object,
 * and the channel step is derived from the cached band. Before binding, commands do nothing,
 * getCurrentChannel returns -1 and getList returns null.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceRadioChannelEntity;

import java.util.List;

/**
 * 表示用于管理 Radio 的控制器 <br/>
 * <br/>
 * 该类只对需要使用 Radio 模块的 APP 进行处理，如无 Radio 模块不需调用
 */
public final class BluetoothDeviceRadioManager implements BluzManagerData.OnRadioUIChangedListener,
        BluzManagerData.OnScanCompletionListener {

    /** 表示 Radio 频段的静态内部类 */
    public static final class Band {// 频段类型
        /**
         * This class never assigns UNKNOWN to its band field; the field starts at and is reset to
         * 0.
         */
        public static final int UNKNOWN   = -1;
        public static final int CHINA_USA = 0x00;
        public static final int JAPAN     = 0x01;
        public static final int EUROPE    = 0x02;
        public static final int USER      = 0x03; // 用户自定义频段
    }

    /** Radio 模块播放状态的静态内部类 */
    public static final class PlayState {
        public static final int UNKNOWN = -1; /* 表示未知状态 */
        public static final int PLAYING = 1;  /* 表示音乐源正在播放 */
        public static final int PAUSED  = 2;  /* 表示音乐源已停止 */
        public static final int WAITING = 3;  /* 表示音乐源正在准备播放 */
    }

    /** radio状态改变的监听接口 */
    public static interface OnBluetoothDeviceRadioStateChangedListener {

        /**
         * 当radio频段发生变化的回调方法
         * 
         * @param band
         *            one of {@link Band#CHINA_USA}, {@link Band#JAPAN},
         *            {@link Band#EUROPE}, or {@link Band#USER}
         */
        public void onBluetoothDeviceRadioBandChanged(final int band);

        /**
         * 当radio频道发生变动时的回调方法
         * 
         * @param station
         */
        public void onBluetoothDeviceRadioChannelChanged(final int station);

        /**
         * 当radio播放状态发生改变时的回调
         * 
         * @param state
         *            one of {@link PlayState#PLAYING}, {@link PlayState#PAUSED},
         *            {@link PlayState#WAITING}, or {@link PlayState#UNKNOWN}
         */
        public void onBluetoothDeviceRadioPlayStateChanged(final int state);
    }

    /** radio 频道扫描完毕的监听接口 */
    public static interface OnBluetoothDeviceRadioScanFinishedListener {
        /**
         * 当radio频道扫描完毕后的回调方法
         * 
         * @param list
         *            转换后的电台列表,其元素是{@link BluetoothDeviceRadioChannelEntity}
         */
        public void onBluetoothDeviceRadioScanFinished(final List<BluetoothDeviceRadioChannelEntity> list);
    }

    /**
     * Created eagerly at class load, so the null branch in getInstance only runs if the field is
     * cleared later.
     */
    private static BluetoothDeviceRadioManager instance = new BluetoothDeviceRadioManager();

    private static IRadioManager                       radioManager;

    /**
     * Each listener slot holds a single static listener. The setters replace it, and null stops
     * those notifications.
     */
    private static OnBluetoothDeviceRadioStateChangedListener stateChangedListener;
    private static OnBluetoothDeviceRadioScanFinishedListener scanFinishedListener;

    /**
     * Filled by onCompletion and cleared by resetState. getList queries the bound manager instead
     * of reading this field.
     */
    private static List<BluetoothDeviceRadioChannelEntity>   channelList;

    /**
     * 0 is CHINA_USA, so before any onBandChanged, getCurrentBand reports CHINA_USA and the
     * channel step reads 100.
     */
    private static int                                    band;
    /** 默认值 -2 表示尚未收到设备状态 */
    private static int                                    state = -2;

    private BluetoothDeviceRadioManager() {
    }

    /**
     * 获取唯一实例
     * 
     * @return
     */
    static BluetoothDeviceRadioManager getInstance() {
        if (null == instance) {
            instance = new BluetoothDeviceRadioManager();
        }
        return instance;
    }

    private void resetState() {
        band = 0;
        state = -2;
        // Drops scan results from the previous binding.
        channelList = null;
    }

    /**
     * 绑定监听radio的管理器
     * 
     * @param radioMgr
     */
    void bindManager(final IRadioManager radioMgr) {
        resetState();
        radioManager = radioMgr;
        radioManager.setOnRadioUIChangedListener(this);
        // Without this second registration, onCompletion never fires and scan results are never
        // delivered.
        radioManager.setOnScanCompletionListener(this);
    }

    /**
     * 取消当前的radio频道扫描
     */
    public void cancelScan() {
        if (radioManager != null) {
            radioManager.cancelScan();
        }
    }

    /**
     * 获取当前频段
     * 
     * @return 当前频段，返回 one of {@link Band#CHINA_USA} ,
     *         {@link Band#JAPAN},{@link Band#EUROPE}
     *         {@link Band#USER}
     */
    public int getCurrentBand() {
        return band;
    }

    /**
     * 获取当前的频道
     * 
     * @return 当前频道，如果尚未初始化，返回-1
     */
    public int getCurrentChannel() {
        int frequency = -1;
        if (radioManager != null) {
            // Read live from the bound manager on each call, because onChannelChanged does not
            // cache the channel.
            frequency = radioManager.getCurrentChannel();
        }
        return frequency;
    }

    /**
     * 获取频道搜索时的频率间隔(单位KHz)
     * 
     * @return 频率间隔
     */
    public int getCurrentChannelStep() {
        int step = 0;
        // Derived from the cached band. JAPAN (1) gives 50 KHz, CHINA_USA (0) and EUROPE (2) give
        // 100, and USER or any unlisted value, such as -1, gives 0.
        switch (band) {
            case Band.CHINA_USA:
                step = 100;
                break;

            case Band.JAPAN:
                step = 50;
                break;

            case Band.EUROPE:
                step = 100;
                break;

            case Band.USER:
            default:
                step = 0;
                break;
        }
        return step;
    }

    /**
     * 获得当前播放状态, 如果尚未收到设备状态,将返回 -2
     * 
     * @return one of 1:表示音乐正在播放 2:表示音乐已停止 3:表示音乐正在准备播放
     * @see BluetoothDeviceRadioManager.PlayState
     * @see BluetoothDeviceRadioManager.PlayState#PAUSED
     * @see BluetoothDeviceRadioManager.PlayState#PLAYING
     * @see BluetoothDeviceRadioManager.PlayState#WAITING
     */
    public int getCurrentState() {
        // -2 means no state has arrived since binding, which is distinct from UNKNOWN (-1).
        return state;
    }

    /**
     * 获取设备默认配置的电台频道表
     * 
     * @return 如果还没初始化，返回null
     * @see #getCurrentChannel()
     */
    public List<BluetoothDeviceRadioChannelEntity> getList() {
        List<BluetoothDeviceRadioChannelEntity> list = null;
        if (radioManager != null) {
            // Queries the bound manager rather than returning the cached scan result.
            list = BluetoothDeviceRadioChannelEntity.from(radioManager.getList());
        }
        return list;
    }

    @Override
    public void onBandChanged(final int band) {
        // The class name is needed because the parameter shadows the static field; onStateChanged
        // does the same.
        BluetoothDeviceRadioManager.band = band;
        if (stateChangedListener != null) {
            stateChangedListener.onBluetoothDeviceRadioBandChanged(band);
        }
    }

    @Override
    public void onChannelChanged(final int station) {
        // The station is only relayed, not stored; use getCurrentChannel to read the channel
        // later.
        if (stateChangedListener != null) {
            stateChangedListener.onBluetoothDeviceRadioChannelChanged(station);
        }
    }

    @Override
    public void onCompletion(final List<BluzManagerData.RadioEntry> list) {
        // The converted list is cached first, and that same list object is then handed to the
        // listener.
        channelList = BluetoothDeviceRadioChannelEntity.from(list);
        if (scanFinishedListener != null) {
            scanFinishedListener.onBluetoothDeviceRadioScanFinished(channelList);
        }
    }

    @Override
    public void onStateChanged(final int state) {
        BluetoothDeviceRadioManager.state = state;
        if (stateChangedListener != null) {
            stateChangedListener.onBluetoothDeviceRadioPlayStateChanged(state);
        }
    }

    /**
     * 开始扫描可播放的频率
     */
    public void scan() {
        if (radioManager != null) {
            // Results arrive asynchronously through onCompletion.
            radioManager.scan();
        }
    }

    /**
     * 设置 radio 播放的频段 <br/>
     * 
     * @param band
     *            任何支持的频段
     */
    public void setBand(final int band) {
        if (radioManager != null) {
            // The cached band and the channel step change only when the device confirms through
            // onBandChanged.
            radioManager.setBand(band);
        }
    }

    /**
     * 设置播放 radio 频率
     * 
     * @param frequency
     *            要切换到的频道
     */
    public void setChannel(final int frequency) {
        if (radioManager != null) {
            // The value is passed to the manager's select(), in whatever units that manager uses.
            radioManager.select(frequency);
        }
    }

    public void setOnBluetoothDeviceRadioScanFinishedListener(final OnBluetoothDeviceRadioScanFinishedListener listener) {
        scanFinishedListener = listener;
    }

    public void setOnBluetoothDeviceRadioStateChangedListener(final OnBluetoothDeviceRadioStateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * 切换当前的 radio 模块的静音状态
     */
    public void switchMute() {
        if (radioManager != null) {
            radioManager.switchMute();
        }
    }

}
