/*
 * Keeps one shared link between the app's screens and a Bluetooth FM sender manager. Request
 * methods pass through to the manager only while it is set. Once the manager is ready, its
 * callbacks update cached values and preferences and then pass the news to the listeners
 * registered here. A frequency set through sendFrequency suppresses persisting and broadcasting
 * for the next status callback only. The instance lives until setEmptyFrequencyUtils drops it;
 * after that, getInstance builds a new one around whatever manager it is given.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;
import android.util.Log;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FrequencyUtils {
    private BluetoothDeviceFmSenderManager mFmSenderManager;
    private OnFmModeStatusListener onFmModeStatusListener;
    private OnFmSenderBandRangeListener onFmSenderBandRangeListener;
    private OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener;
    /**
     * Multi-subscriber list for frequency reports; each of the other listener fields holds one
     * subscriber, and a new setter call replaces the old one.
     */
    private List<BluetoothGetFrequencyListener> listeners;
    /**
     * Band limits as rounded values from the band-range callback; both stay 0 until that callback
     * has run.
     */
    private float minFrequency;
    private float maxFrequency;
    /**
     * Last value from the voice-prompt callback; false until one arrives.
     */
    private boolean voicePromptStatus;

    private PreferenceUtil preferenceUtil;
    private static FrequencyUtils instance;

    private OnFMSenderSignalChangedListener onFMSenderSignalChangedListener;
    private OnFmVoicePromptStatusListener onFmVoicePromptStatusListener;

    /**
     * The context argument is not read. Field initializers run before this body, so the ready
     * listener already exists here. When the passed manager is non-null, that listener registers
     * this instance's callbacks on it and asks whether empty-frequency search is supported.
     */
    private FrequencyUtils(Context context, BluetoothDeviceFmSenderManager bluetoothDeviceFmSenderManager) {
        this.mFmSenderManager = bluetoothDeviceFmSenderManager;
        listeners = new ArrayList<>();
        preferenceUtil = PreferenceUtil.getIntance();
        getBluetoothDeviceFmSenderManager(fmSenderManagerReadyListener);
        if (fmSenderManagerReadyListener != null) {
            fmSenderManagerReadyListener.onFmSenderManagerReady(bluetoothDeviceFmSenderManager);
        }
    }

    /**
     * The arguments matter only on the first call or after setEmptyFrequencyUtils; later calls
     * return the existing instance and ignore any different manager passed in.
     */
    public static FrequencyUtils getInstance(Context context, BluetoothDeviceFmSenderManager bluetoothDeviceFmSenderManager) {
        if (instance == null) {
            instance = new FrequencyUtils(context, bluetoothDeviceFmSenderManager);
        }

        return instance;
    }

    /**
     * Clears the manager on the shared instance, so any caller still holding that instance sees
     * every request become a no-op. It then drops the singleton, so the next getInstance
     * constructs a new one.
     */
    public void setEmptyFrequencyUtils() {
        if (instance != null) {
            instance.mFmSenderManager = null;
        }
        instance = null;
    }

    /**
     * 从蓝牙获取频率值改变监听器
     *
     * @param value 频率
     */
    private void setOnBluetoothGetFrequencyListener(int value) {
        // An empty list returns at once; otherwise each non-null listener gets the unscaled
        // frequency, in the order the listeners were added.
        if (this.listeners.isEmpty()) {
            return;
        } else {
            for (BluetoothGetFrequencyListener listener : listeners) {
                if (listener != null) {
                    listener.BluetoothGetFrequency(value);
                }
            }
        }
    }

    public void addBluetoothGetFrequencyListener(BluetoothGetFrequencyListener l) {
        // contains uses equals, so adding the same listener twice keeps one entry, and that
        // listener is called once per report.
        if (!this.listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeBluetoothGetFrequencyListener(BluetoothGetFrequencyListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void setOnFmModeStatusListener(OnFmModeStatusListener l) {
        this.onFmModeStatusListener = l;
    }

    public void setOnFmSenderBandRangeListener(OnFmSenderBandRangeListener l) {
        this.onFmSenderBandRangeListener = l;
    }

    public void setOnFmVoicePromptStatusListener(OnFmVoicePromptStatusListener l) {
        this.onFmVoicePromptStatusListener = l;
    }

    public void setOnFmSenderEmptyFrequencyListener(OnFmSenderEmptyFrequencyListener l) {
        this.onFmSenderEmptyFrequencyListener = l;
    }

    /**
     * Like the other request methods, this only forwards to the manager and returns nothing; it
     * does nothing while the manager is null.
     */
    public void getFrequency() {
        if (mFmSenderManager != null)
            mFmSenderManager.getStatus();
    }

    public void getFmSenderTurnOffOneMinute() {
        if (mFmSenderManager != null) {
            Log.d("MISS", " --------------- getFmSenderTurnOffOneMinute ");
            mFmSenderManager.getFmSenderTurnOffOneMinute();
        }
    }

    public void setFmSenderTurnOffOneMinute(boolean turn) {
        if (mFmSenderManager != null) {
            mFmSenderManager.setFmSenderTurnOffOneMinute(turn);
        }
    }

    public void setFmSenderTurnOnOrOff(boolean turn) {
        if (mFmSenderManager != null) {
            if (turn) {
                mFmSenderManager.turnOn();
            } else {
                mFmSenderManager.turnOff();
            }
        }
    }

    public void getFmSenderBandRange() {
        if (mFmSenderManager != null) {
            mFmSenderManager.getBandRange();
        }
    }

    public void getVoicePromptStatus() {
        if (mFmSenderManager != null) {
            mFmSenderManager.getVoicePromptStatus();
        }
    }

    /**
     * turnOn picks which of the two manager calls is made; the cached voicePromptStatus changes
     * only when the voice-prompt callback reports back.
     */
    public void changeVoicePromptStatus(boolean turnOn) {
        if (mFmSenderManager == null) return;

        if (turnOn) {
            mFmSenderManager.turnOnVoicePrompt();
        } else {
            mFmSenderManager.turnOffVoicePrompt();
        }
    }


    public void searchEmptyFrequency() {
        if (mFmSenderManager != null) {
            mFmSenderManager.searchEmptyFrequency();
        }
    }

    public boolean isVoicePromptOpen() {
        return voicePromptStatus;
    }

    public float getMinFrequency() {
        return minFrequency;
    }

    public float getMaxFrequency() {
        return maxFrequency;
    }


    /**
     * sendFrequency sets this to false, so the status callback that follows skips saving and
     * broadcasting the frequency. The callback always resets it to true, so only one callback is
     * skipped.
     */
    private boolean adjustByBt = true;

    /**
     * Stores the given manager as mFmSenderManager and wires every internal callback below into
     * it; a null manager leaves mFmSenderManager null and registers nothing.
     */
    private OnDeviceFmSenderManagerReady fmSenderManagerReadyListener = new OnDeviceFmSenderManagerReady() {
        @Override
        public void onFmSenderManagerReady(BluetoothDeviceFmSenderManager deviceFmSenderManager) {
            mFmSenderManager = deviceFmSenderManager;
            if (mFmSenderManager != null) {
                mFmSenderManager.setOnBluetoothDeviceFmSenderStatusChangedListener(fmSenderStatusChangeListener);
                mFmSenderManager.setOnBluetoothDeviceFMSenderSignalChangedListerner(fmSenderSignalChangedListerner);
                mFmSenderManager.setOnBluetoothDeviceFmSenderTurnOffOneMinuteListener(fmSenderTurnOffOneMinuteListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderBandRangeListener(fmSenderBandRangeListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderVoicePromptStatusListener(voicePromptStatusChangedListener);
                mFmSenderManager.getIsSupportSearchEmptyFrequency(emptyFrequencyListener);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener fmSenderStatusChangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener() {

        @Override
        public void onBluetoothDeviceFmSenderStatusChanged(boolean enabled, int frequency) {
            // The open/close listener hears every status change, including the ones whose saving
            // adjustByBt suppresses.
            if (onFmModeStatusListener != null)
                onFmModeStatusListener.onFmOpenCloseStatusChange(enabled, frequency);

            Log.d("MISS", " onBluetoothDeviceFmSenderStatusChanged ----- " + frequency + " --- " + adjustByBt);
            // Example: after sendFrequency(88700), the next callback skips this block. A later
            // callback with 88700 saves 88.7 to preferences, passes 88700 to the frequency
            // listeners and posts the event.
            if (adjustByBt) {
                preferenceUtil.setFrequency(frequency / 1000f);
                setOnBluetoothGetFrequencyListener(frequency);
                Log.d("MISS", " setOnBluetoothGetFrequencyListener ---- " + frequency);
                EventBus.getDefault().post(new EventCenter<>(19));
            }
            adjustByBt = true;
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner fmSenderSignalChangedListerner = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner() {
        @Override
        public void onSignalChanged(int value) {
            LogUtil.i("FM增强--->" + value);
            if (onFMSenderSignalChangedListener != null) {
                onFMSenderSignalChangedListener.onFMSenderSignalChanged(value);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener fmSenderTurnOffOneMinuteListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener() {
        @Override
        public void onTurnOffOneMinute(boolean turnOne) {
            if (onFmModeStatusListener != null) {
                onFmModeStatusListener.onFmOneMinuteStatusChange(turnOne);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener fmSenderBandRangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener() {
        @Override
        public void onBluetoothDeviceFmSenderBandRange(int min, int max) {
            // Divides by 1000 to one decimal place with half-up rounding. For example, min 87450
            // gives 87.45, rounded to 87.5, and max 108000 gives 108.0. The cached and saved
            // limits are rounded, but the listener below still receives the raw integers.
            minFrequency = new BigDecimal(min).divide(new BigDecimal(1000.0), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            maxFrequency = new BigDecimal(max).divide(new BigDecimal(1000.0), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            preferenceUtil.setMinFrequency(minFrequency);
            preferenceUtil.setMaxFrequency(maxFrequency);
            if (onFmSenderBandRangeListener != null) {
                onFmSenderBandRangeListener.onFmSenderBandRange(min, max);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusChangedListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener() {
        @Override
        public void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean b) {
            // Cached before notifying, so isVoicePromptOpen already shows the new state inside the
            // listener.
            voicePromptStatus = b;
            if (onFmVoicePromptStatusListener != null) {
                onFmVoicePromptStatusListener.onVoicePromptStatusChanged(b);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener() {
        @Override
        public void onIsSupportSearchEmptyFrequency(boolean isSuppoer) {
            // Passes on only whether searching is supported; searchEmptyFrequency is a separate
            // request.
            if (onFmSenderEmptyFrequencyListener != null) {
                onFmSenderEmptyFrequencyListener.OnFmSenderEmptyFrequency(isSuppoer);
            }
        }
    };


    /**
     * Receives the frequency unscaled, as the status callback reports it, unlike the value divided
     * by 1000 that is saved to preferences.
     */
    public interface BluetoothGetFrequencyListener {
        void BluetoothGetFrequency(int value);
    }

    public interface OnFmModeStatusListener {
        void onFmOpenCloseStatusChange(boolean isOpen, int frequency);

        /**
         * 发射一分钟
         */
        void onFmOneMinuteStatusChange(boolean turnOne);
    }

    public interface OnFmSenderBandRangeListener {
        void onFmSenderBandRange(int min, int max);
    }

    public interface OnFmSenderEmptyFrequencyListener {
        void OnFmSenderEmptyFrequency(boolean isSupport);
    }

    public interface OnFmVoicePromptStatusListener {
        void onVoicePromptStatusChanged(boolean status);
    }

    private interface OnDeviceFmSenderManagerReady {
        public void onFmSenderManagerReady(BluetoothDeviceFmSenderManager manager);
    }


    /**
     * Stores the listener and runs it at once, but only when both the listener and the current
     * manager are non-null.
     */
    private void getBluetoothDeviceFmSenderManager(OnDeviceFmSenderManagerReady listener) {
        this.fmSenderManagerReadyListener = listener;

        if (mFmSenderManager != null && listener != null) {
            listener.onFmSenderManagerReady(mFmSenderManager);
        }
    }

    public void setFMSenderSignalValue(int value) {
        if (mFmSenderManager != null) {
            mFmSenderManager.setFMSenderSignalValue(value);
        }
    }

    public interface OnFMSenderSignalChangedListener {
        void onFMSenderSignalChanged(int value);
    }

    public void getFMSenderSignalValue() {
        if (mFmSenderManager != null) {
            mFmSenderManager.getFMSenderSignalValue();
        }

    }


    public void setOnFMSenderSignalChangedListerner(OnFMSenderSignalChangedListener listerner) {
        this.onFMSenderSignalChangedListener = listerner;
    }

    /**
     * The flag is cleared only when a manager exists, so a call made with no manager leaves later
     * status callbacks unaffected.
     */
    public void sendFrequency(int frequency) {
        if (mFmSenderManager != null) {
            adjustByBt = false;
            mFmSenderManager.setFrequency(frequency);
        }
    }

}
