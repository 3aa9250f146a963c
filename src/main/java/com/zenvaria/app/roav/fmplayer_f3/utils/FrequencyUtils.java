/*
 * Wraps a Bluetooth FM sender manager in a single shared instance that the app uses to send FM
 * commands and to receive the device's replies. Command methods forward to the manager and do
 * nothing while it is null. Results come back through the manager callbacks wired in the ready
 * listener, not as return values. Those callbacks cache the voice-prompt state and the band range,
 * save frequency values through PreferenceUtil, and pass each event on to the app listener
 * registered for it. The adjustByBt flag, set back to true by a delayed handler message, decides
 * whether a reported frequency is passed to the frequency listeners and saved.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * FM 调频 工具类
 */
public class FrequencyUtils {
    /**
     * Set by the constructor and again by the ready listener; while it is null, no callbacks are
     * registered and every command method returns without doing anything.
     */
    private BluetoothDeviceFmSenderManager mFmSenderManager;
    private PreferenceUtil preferenceUtil;
    /**
     * Created once by getInstance; later calls return this object, so the manager given on the
     * first call stays in use, because only the constructor's calls to the ready listener change
     * mManager's field.
     */
    private static FrequencyUtils instance;
    private boolean isSearchEmptyFrequency;

    /********* FM发射开关接口 ********/
    private OnFmModeStatusListener onFmModeStatusListener;

    /**
     * Single listener slot, replaced by setOnFmModeStatusListener, fed by two callbacks:
     * open/close changes come from the status callback and one-minute auto power-off changes from
     * the turn-off callback.
     */
    public interface OnFmModeStatusListener {

        /**
         * FM Sender 工作状态变化  Fm Mode 关闭 开启 状态
         * 参数一：true开启；false关闭
         * 参数二：频率值
         */
        void onFmOpenCloseStatusChange(boolean isOpen, int f);

        /**
         * 关闭一分钟自动断电功能状态变化
         * 参数一：true关闭一分钟自动断电；false相反
         */
        void onFmOneMinuteStatusChange(boolean isOpen);
    }

    /** FM 收听频率 ****/
    private List<BluetoothGetFrequencyListener> listeners;

    /**
     * Several of these can be registered at once; each gets the frequency from the status callback
     * only while adjustByBt is true.
     */
    public interface BluetoothGetFrequencyListener {
        void BluetoothGetFrequency(boolean isSearchEmpty, int f);
    }

    /**
     * Field initializers, including fmSenderManagerReadyListener and the handler, run before this
     * body, so the ready listener already exists when it is passed below; the context argument is
     * never stored.
     */
    private FrequencyUtils(Context context, BluetoothDeviceFmSenderManager mFmSenderManager) {
        this.mFmSenderManager = mFmSenderManager;
        this.preferenceUtil = PreferenceUtil.getIntance();
        this.listeners = new ArrayList<>();
        // Stores the same listener back into its field and, if the manager is non-null, runs it to
        // register the callbacks and ask whether empty-frequency search is supported.
        getBluetoothDeviceFmSenderManager(this.fmSenderManagerReadyListener);

        // Here mFmSenderManager is the constructor parameter, not the field; the listener is
        // called with it directly, which repeats the registration above for a non-null manager.
        if (this.fmSenderManagerReadyListener != null) {
            this.fmSenderManagerReadyListener.onFmSenderManagerReady(mFmSenderManager);
        }
    }

    private OnFmSenderBandRangeListener onFmSenderBandRangeListener;

    public interface OnFmSenderBandRangeListener {
        void onFmSenderBandRange(int min, int max);
    }

    private OnFmVoicePromptStatusListener onFmVoicePromptStatusListener;


    public interface OnFmVoicePromptStatusListener {
        void onVoicePromptStatusChanged(boolean isOpen);
    }

    private OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener;

    public interface OnFmSenderEmptyFrequencyListener {
        void OnFmSenderEmptyFrequency(boolean isSupport);
    }

    /**
     * Neither argument has any effect after the first call.
     */
    public static FrequencyUtils getInstance(Context context, BluetoothDeviceFmSenderManager mFmSenderManager) {
        if (instance == null) {
            instance = new FrequencyUtils(context, mFmSenderManager);
        }
        return instance;
    }

    /**
     * 分发频率给所有监听
     *
     * @param f
     */
    private void setOnBluetoothGetFrequencyListener(boolean isSearchEmpty, int f) {
        // Returns at once when no listener has been added.
        if (listeners.isEmpty()) return;
        // Listeners are called in the order they were added; adding or removing a listener from
        // inside this callback would change the ArrayList during the for-each loop and make it
        // throw ConcurrentModificationException.
        for (BluetoothGetFrequencyListener listener : listeners) {
            listener.BluetoothGetFrequency(isSearchEmpty, f);
        }
    }

    /**
     * 添加FM 频率改变监听
     *
     * @param listener
     */
    public void addBluetoothGetFrequencyListener(BluetoothGetFrequencyListener listener) {
        // contains uses equals, so a listener already in the list is not added again and is not
        // notified twice per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除FM频率改变监听
     *
     * @param listener
     */
    public void removeBluetoothGetFrequencyListener(BluetoothGetFrequencyListener listener) {
        // Removing a listener that was never added does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * fm工作状态监听
     *
     * @param onFmModeStatusListener
     */
    public void setOnFmModeStatusListener(OnFmModeStatusListener onFmModeStatusListener) {
        this.onFmModeStatusListener = onFmModeStatusListener;
    }

    /**
     * Fm 频率范围
     *
     * @param onFmSenderBandRangeListener
     */
    public void setOnFmSenderBandRangeListener(OnFmSenderBandRangeListener onFmSenderBandRangeListener) {
        this.onFmSenderBandRangeListener = onFmSenderBandRangeListener;
    }

    /**
     * fm提示音监听
     *
     * @param onFmVoicePromptStatusListener
     */
    public void setOnFmVoicePromptStatusListener(OnFmVoicePromptStatusListener onFmVoicePromptStatusListener) {
        this.onFmVoicePromptStatusListener = onFmVoicePromptStatusListener;
    }

    /**
     * 设备是否支持搜索空台
     *
     * @param onFmSenderEmptyFrequencyListener
     */
    public void setOnFmSenderEmptyFrequencyListener(OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener) {
        this.onFmSenderEmptyFrequencyListener = onFmSenderEmptyFrequencyListener;
    }

    /**
     * 获取当前FM频率
     */
    public void getFrequency() {
        // The reply comes back through fmSenderStatusChangeListener, not as a return value.
        if (mFmSenderManager != null) {
            mFmSenderManager.getStatus();
        }
    }

    /**
     * Starts true; while a caller holds it at false, frequency reports are neither passed to the
     * frequency listeners nor saved, until the handler sets it back 500 ms after a status
     * callback.
     */
    private boolean adjustByBt = true;

    /**
     * 设置是否频率 调整 由外部引起的变化
     *
     * @param isAdjust
     */
    public void setAdjustByBt(boolean isAdjust) {
        this.adjustByBt = isAdjust;
    }

    public boolean getAdjustByBt() {
        return adjustByBt;
    }

    /**
     * FM 关闭一分钟自动断电 状态值
     */
    public void getFmSenderTurnOffOneMinute() {
        if (mFmSenderManager != null) {
            // The reply comes back through fmSenderTurnOffOneMinuteListener and reaches
            // onFmOneMinuteStatusChange.
            mFmSenderManager.getFmSenderTurnOffOneMinute();
        }
    }

    /**
     * 设置FM是否在 关闭一分钟后自动断电
     * 参数：是否关闭
     *
     * @param isOpen
     */
    public void setFmSenderTurnOffOneMinute(boolean isOpen) {
        if (mFmSenderManager != null) {
            mFmSenderManager.setFmSenderTurnOffOneMinute(isOpen);
        }
    }

    /**
     * FM 开关控制
     *
     * @param isOpen
     */
    public void setFmSenderTurnOnOrOff(boolean isOpen) {
        if (mFmSenderManager != null) {
            if (isOpen) {
                mFmSenderManager.turnOn();
            } else {
                mFmSenderManager.turnOff();
            }
        }
    }

    /**
     * 获取 最小频率 最大频率
     */
    public void getFmSenderBandRange() {
        if (mFmSenderManager != null) {
            // The reply comes back through fmSenderBandRangeListener, which fills minFrequency and
            // maxFrequency.
            mFmSenderManager.getBandRange();
        }
    }

    /**
     * 获取FM提示音 开关状态
     */
    public void getVoicePromptStatus() {
        if (mFmSenderManager != null) {
            // The reply comes back through voicePromptStatusChangedListener, which updates
            // voicePromptStatus.
            mFmSenderManager.getVoicePromptStatus();
        }
    }

    public void changeVoicePromptStatus(boolean isOpen) {
        if (mFmSenderManager == null) return;
        if (isOpen) {
            mFmSenderManager.turnOnVoicePrompt();
        } else {
            mFmSenderManager.turnOffVoicePrompt();
        }
    }

    /**
     * Cached from the last voice-prompt callback; false until the device has reported one.
     */
    private boolean voicePromptStatus;

    /**
     * 是否查询空台完成
     *
     * @return
     */
    public boolean isSearchEmptyFrequency() {
        return isSearchEmptyFrequency;
    }

    /**
     * 搜索空台
     */
    public void searchEmptyFrequency() {
        if (mFmSenderManager != null) {
            mFmSenderManager.searchEmptyFrequency();
        }
    }

    public boolean isVoicePromptOpen() {
        return voicePromptStatus;
    }

    /**
     * The device's minimum divided by 1000 at one decimal place; 0 until the band-range callback
     * has run.
     */
    private float minFrequency;

    public float getMinFrequency() {
        return minFrequency;
    }

    /**
     * Same scaling and rounding as minFrequency; 0 until the band-range callback has run.
     */
    private float maxFrequency;

    public float getMaxFrequency() {
        return maxFrequency;
    }

    private OnDeviceFmSenderManagerReady fmSenderManagerReadyListener = new OnDeviceFmSenderManagerReady() {
        @Override
        public void onFmSenderManagerReady(BluetoothDeviceFmSenderManager mFMManager) {
            // Replaces the field even with null, in which case nothing is registered.
            mFmSenderManager = mFMManager;
            if (mFmSenderManager != null) {
                mFmSenderManager.setOnBluetoothDeviceFmSenderStatusChangedListener(fmSenderStatusChangeListener);
                mFmSenderManager.setOnBluetoothDeviceFMSenderSignalChangedListerner(fmSenderSignalChangedListerner);
                mFmSenderManager.setOnBluetoothDeviceFmSenderTurnOffOneMinuteListener(fmSenderTurnOffOneMinuteListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderBandRangeListener(fmSenderBandRangeListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderVoicePromptStatusListener(voicePromptStatusChangedListener);
                // The answer is delivered to emptyFrequencyListener, which passes it on only if an
                // app listener is set when it arrives.
                mFmSenderManager.getIsSupportSearchEmptyFrequency(emptyFrequencyListener);
            }
        }
    };

    private void getBluetoothDeviceFmSenderManager(OnDeviceFmSenderManagerReady onFmSenderManagerReadyListener) {
        this.fmSenderManagerReadyListener = onFmSenderManagerReadyListener;

        if (mFmSenderManager != null && onFmSenderManagerReadyListener != null) {
            onFmSenderManagerReadyListener.onFmSenderManagerReady(mFmSenderManager);
        }
    }

    private interface OnDeviceFmSenderManagerReady {
        void onFmSenderManagerReady(BluetoothDeviceFmSenderManager mFMManager);
    }

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener fmSenderStatusChangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener() {
        @Override
        public void onBluetoothDeviceFmSenderStatusChanged(boolean isOpen, int f) {
            /**  专用于 FM 关闭状态改变 及关闭状态值更新  ***/
            Log.d("MISS", "onBluetoothDeviceFmSenderStatusChanged");
            // The mode listener gets every status change, whatever the value of adjustByBt.
            if (onFmModeStatusListener != null)
                onFmModeStatusListener.onFmOpenCloseStatusChange(isOpen, f);

            // Cancels any pending reset so the 500 ms window restarts from this callback; during a
            // burst of reports adjustByBt keeps its current value until 500 ms after the last one.
            if (handler != null) {
                handler.removeMessages(110);
            }
            Log.d("MISS", " BluetoothGetFrequency ----- " + f + " --- ");
            if (adjustByBt) {
                setOnBluetoothGetFrequencyListener(isSearchEmptyFrequency, f);
                // Saved divided by 1000; for example f = 88500 saves 88.5.
                preferenceUtil.setFrequency(f / 1000f);
            }
            // Re-arms the reset: message 110 sets adjustByBt to true after 500 ms, whether or not
            // it was false.
            if (handler != null)
                handler.sendEmptyMessageDelayed(110, 500);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread creating this instance, so the
     * first getInstance call must come from a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110) {
                Log.d("MISS", " adjustByBt ---- " + adjustByBt);
                adjustByBt = true;
            }
        }
    };
    private OnFMSenderSignalChangedListener onFMSenderSignalChangedListener;

    public interface OnFMSenderSignalChangedListener {
        void onFMSenderSignalChanged(int signalValue);
    }

    /**
     * 设置信号增强监听器
     *
     * @param listener
     */
    public void setOnFMSenderSignalChangedListerner(OnFMSenderSignalChangedListener listener) {
        onFMSenderSignalChangedListener = listener;
    }

    /**
     * Passes each signal value straight to the app's signal listener without caching it.
     */
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner fmSenderSignalChangedListerner = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner() {

        @Override
        public void onSignalChanged(int value) {
            LogUtil.i("FM增强--->" + value);
            if (onFMSenderSignalChangedListener != null) {
                onFMSenderSignalChangedListener.onFMSenderSignalChanged(value);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener fmSenderTurnOffOneMinuteListener
            = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener() {
        @Override
        public void onTurnOffOneMinute(boolean isOpen) {
            if (onFmModeStatusListener != null)
                onFmModeStatusListener.onFmOneMinuteStatusChange(isOpen);
        }
    };

    /**
     * 发送频率到设备
     */
    public void sendFrequency(int frequecency) {
        if (mFmSenderManager != null) {
            mFmSenderManager.setFrequency(frequecency);
        }
    }

    /**
     * 读取设备 FM信号强度
     */
    public void getFMSenderSignalValue() {
        if (mFmSenderManager != null) {
            mFmSenderManager.getFMSenderSignalValue();
        }
    }

    /**
     * 发送信号强度到设备
     */
    public void setFMSenderSignalValue(int value) {
        if (mFmSenderManager != null) {
            mFmSenderManager.setFMSenderSignalValue(value);
        }
    }

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener fmSenderBandRangeListener
            = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener() {
        @Override
        public void onBluetoothDeviceFmSenderBandRange(int min, int max) {
            // Divides by 1000 and rounds half up to one decimal: min 87500 gives 87.5, and max
            // 107950 gives 107.95, stored as 108.0.
            minFrequency = new BigDecimal(min).divide(new BigDecimal(1000.0), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            maxFrequency = new BigDecimal(max).divide(new BigDecimal(1000.0), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            preferenceUtil.setMinFrequency(minFrequency);
            preferenceUtil.setMaxFrequency(maxFrequency);
            // The app listener gets the raw min and max, not the rounded values.
            if (onFmSenderBandRangeListener != null)
                onFmSenderBandRangeListener.onFmSenderBandRange(min, max);
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusChangedListener
            = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener() {
        @Override
        public void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean isOpen) {
            voicePromptStatus = isOpen;
            if (onFmVoicePromptStatusListener != null)
                onFmVoicePromptStatusListener.onVoicePromptStatusChanged(isOpen);
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener
            = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener() {
        @Override
        public void onIsSupportSearchEmptyFrequency(boolean isSupport) {
            if (onFmSenderEmptyFrequencyListener != null)
                onFmSenderEmptyFrequencyListener.OnFmSenderEmptyFrequency(isSupport);
        }
    };
}
