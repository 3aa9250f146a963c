/*
 * Wraps the device's alarm manager object behind a single shared instance. bindManager clears the
 * cached ring state, stores the object in a static field and registers this instance as its
 * UI-change listener. After that, list, set, remove, snooze and off calls are forwarded to the
 * stored object. Until bindManager runs, each of these forwarding methods does nothing and the
 * list getters return null. Ring state arrives only through onStateChanged, which caches it for
 * getCurrentRingState and relays it to the app listener. Ring preview differs: it sends a command
 * frame through the command manager instead of using the bound object.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmEntity;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmFolderEntity;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmRingEntity;

import java.util.List;

/**
 * 表示用于管理 Alarm 的管理器类 <br/>
 * <br/>
 * 该类只对需要使用 Alarm 模块的 APP 进行处理，如无 Alarm 模块不需调用
 */
public final class BluetoothDeviceAlarmManager implements BluzManagerData.OnAlarmUIChangedListener {

    /** 表示闹钟相关状态的静态内部类 */
    public static final class State {
        /** 闹钟正在响 */
        public static final int RINGING = 1;
    }

    /** 表示闹钟相关铃声类型的静态内部类 */
    public static final class RingType {
        /**
         * The source values run contiguously from 0 to 7, so SOURCE_COUNT is the highest value
         * plus one.
         */
        public static final int UHOST     = 0;// 表示本地用户铃声的数据源
        public static final int CARD      = 1;// 表示基于卡的铃声的数据源
        public static final int FM        = 2;// 表示基于FM的铃声的数据源
        public static final int INTERNAL  = 3;// 表示基于内置铃声的数据源
        public static final int EXTERNAL1 = 4;// 扩展用，表示基于外部铃声提供者1的铃声的数据源
        public static final int EXTERNAL2 = 5;// 扩展用，表示基于外部铃声提供者2的铃声的数据源
        public static final int EXTERNAL3 = 6;// 扩展用，表示基于外部铃声提供者3的铃声的数据源
        public static final int EXTERNAL4 = 7;// 扩展用，表示基于外部铃声提供者4的铃声的数据源
        public static final int SOURCE_COUNT = 8;// 表示基于铃声的数据源类型的数量  
    }

    /**
     * Created eagerly at class load. All fields below are static, so a second bindManager replaces
     * the first binding for every caller.
     */
    private static BluetoothDeviceAlarmManager instance = new BluetoothDeviceAlarmManager();

    private static IAlarmManager alarmManager;

    private static OnBluetoothDeviceAlarmUIChangedListener uiChangedListener;

    /**
     * Holds the last state passed to onStateChanged. resetState sets it to 0, which is not a State
     * constant, so 0 means nothing has been reported since binding; RINGING is 1.
     */
    private static int ringState;

    private BluetoothDeviceAlarmManager() {
    }

    /**
     * 获取唯一实例
     * 
     * @return
     */
    protected static BluetoothDeviceAlarmManager getInstance() {
        if (null == instance) {
            instance = new BluetoothDeviceAlarmManager();
        }
        return instance;
    }

    private void resetState() {
        ringState = 0;
    }

    /**
     * 绑定监听的闹钟管理器<br/>
     * <br/>
     * <strong>该方法不提供对应用开发者的访问，SDK内部使用</strong>
     * 
     * @param alarmMgr
     */
    void bindManager(final IAlarmManager alarmMgr) {
        // Reset before swapping managers so a ring state from the previous binding is not reported
        // against the new one.
        resetState();
        alarmManager = alarmMgr;
        // This registration is what makes onStateChanged fire; without it the ring state stays at
        // 0. A null alarmMgr throws NullPointerException here.
        alarmManager.setOnAlarmUIChangedListener(this);
    }

    /**
     * 延迟闹钟。需要APP按照业务逻辑在合适的时候调用该接口
     */
    public void delay() {
        if (alarmManager != null) {
            alarmManager.snooze();
        }
    }

    /**
     * 获取当前列表
     * 
     * @return 当前已设置闹钟列表, 如果未等到初始化, 将返回null
     */
    public List<BluetoothDeviceAlarmEntity> getCurrentAlarmList() {
        List<BluetoothDeviceAlarmEntity> list = null;
        if (alarmManager != null) {
            list = BluetoothDeviceAlarmEntity.from(alarmManager.getList());
        }
        return list;
    }

    /**
     * 获取当前闹钟的文件夹列表
     * 
     * @return 返回当前闹钟的文件夹列表, 如果未等到初始化, 将返回null
     */
    public List<BluetoothDeviceAlarmFolderEntity> getCurrentFolderList() {
        List<BluetoothDeviceAlarmFolderEntity> list = null;
        if (alarmManager != null) {
            list = BluetoothDeviceAlarmFolderEntity.from(alarmManager.getRingFolderList());
        }
        return list;
    }

    /**
     * 预览当前闹钟
     * 
     * @param index
     *            - 闹钟序号
     */
    public void getCurrentRingPreview(final int index) {
        // This does not check alarmManager, unlike the other commands. The index becomes the only
        // payload value of a frame built with fixed header values.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xff, 0x03, 0x06, new int[]{index}));
    }

    /**
     * 获得当前的铃声状态
     * 
     * @return 当前铃声状态，如 {@link State#RINGING}
     */
    public int getCurrentRingState() {
        return this.ringState;
    }

    /**
     * 获取设备支持的铃声列表
     * 
     * @return 如果未等到初始化, 将返回null
     */
    public List<BluetoothDeviceAlarmRingEntity> getSupportRingList() {
        List<BluetoothDeviceAlarmRingEntity> list = null;
        if (alarmManager != null) {
            list = BluetoothDeviceAlarmRingEntity.from(alarmManager.getRingList());
        }
        return list;
    }

    @Override
    public void onStateChanged(final int state) {
        // The value is cached before notifying, so a listener that calls getCurrentRingState
        // inside the callback already sees the new state.
        ringState = state;
        if (uiChangedListener != null) {
            uiChangedListener.onBluetoothDeviceAlarmUIChanged(state);
        }
    }

    /**
     * 移除指定闹钟
     * 
     * @param alarm
     *            - 将要删除的闹钟
     */
    public void remove(final BluetoothDeviceAlarmEntity alarm) {
        // A null alarm is skipped here, as is an unbound manager.
        if (null != alarm && alarmManager != null) {
            alarmManager.remove(BluetoothDeviceAlarmEntity.to(alarm));
        }
    }

    /**
     * 删除全部闹钟，APP调用该接口必须確保用戶已经确定要删除全部闹钟，SDK不做相关处理
     */
    public void removeAll() {
        if (alarmManager != null) {
            alarmManager.removeAll();
        }
    }

    /**
     * 设置闹钟
     * 
     * @param alarm
     *            - 将要设置的闹钟
     */
    public void set(final BluetoothDeviceAlarmEntity alarm) {
        if (alarmManager != null) {
            // Only the binding is checked here; the alarm is handed to to() as given.
            alarmManager.set(BluetoothDeviceAlarmEntity.to(alarm));
        }
    }

    public void setOnBluetoothDeviceAlarmUIChangedListener(final OnBluetoothDeviceAlarmUIChangedListener listener) {
        // Only one listener is kept, and it is stored in a static field. Each call replaces the
        // previous listener, and null stops notifications.
        this.uiChangedListener = listener;
    }

    /**
     * 关闭响铃的闹钟
     */
    public void turnOff() {
        if (alarmManager != null) {
            // Forwards to off(), which stops the ringing alarm, whereas delay() forwards to
            // snooze().
            alarmManager.off();
        }
    }

    /**
     * APP 监听设备间闹钟的状态改变的监听接口
     */
    public static interface OnBluetoothDeviceAlarmUIChangedListener {

        /**
         * 设备间闹钟状态改变回调函数
         * 
         * @param state 新的闹钟状态，如 {@link State#RINGING}
         */
        public void onBluetoothDeviceAlarmUIChanged(final int state);
    }

}
