/*
 * Acts as a singleton that reacts to Bluetooth connection changes for devices whose MAC header
 * passes the BluetoothUtil checks, stores device state in preferences and rebroadcasts it as
 * EventCenter events on the EventBus. The connect callback installs the device listeners and
 * records the device. The later manager-ready callback queries voltage, sound, firmware and serial
 * settings, and builds the shared FrequencyUtils with its FM listeners. Replies from the device
 * arrive in the listener fields, each of which stores the value and posts an event with its own
 * code. A main-thread Handler re-requests voltage every 30 seconds and restores the default poll
 * timing after a mode change.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.utils.AutoRecordLocationInstaller;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.AnswerMode;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.bean.FmEmptyMode;
import com.qc.app.bt.bean.FmMode;
import com.qc.app.bt.bean.FmSignalLevel;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.bean.OpenNewSetting;
import com.qc.app.bt.bean.PlayMode;
import com.qc.app.bt.bean.SnNumber;
import com.qc.app.bt.bean.UsbState;
import com.qc.app.bt.bean.VoiceCueMode;
import com.qc.app.bt.bean.VoltageState;
import com.qc.app.bt.listener.MyBluetoothDeviceManagerReadyListener;
import com.qc.app.bt.listener.OnBluetoothDeviceVoltageChangedListener;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 管理多个蓝牙设备
 */
public class F2BluetoothStateManager
        implements MyBluetoothDeviceManagerReadyListener, Foreground.Listener {

    /**
     * Created lazily by getInstance and set back to null by onDestroy, so a later getInstance call
     * builds a fresh manager.
     */
    private static F2BluetoothStateManager instance;

    private Context mContext;
    /**
     * Set from every connection-state change before any filtering. The gated callbacks test its
     * header, so they follow whichever device changed state last.
     */
    private String macAddress;

    private VoltageManager voltageManager;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Fetched in the constructor and fetched again by onOpenBluetooth and the foreground callbacks
     * while it is still null. Every device query and listener registration goes through it.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * 是否是第一次连接电量
     * 目的是在一次连接中防止不全部写入到数据库
     */
    private boolean isFirstVoltage = true;

    /**
     * Receives deviceConnected and deviceDisconnect as the link changes, and is destroyed in
     * onDestroy.
     */
    private AutoRecordLocationInstaller installer;

    /**
     * Handle returned by Foreground.addListener. It is unbound in onDestroy so the foreground
     * tracker stops calling this instance.
     */
    private Foreground.Binding listenerBinding;

    /**
     * Uses double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building one. Only the context
     * from the first call is used; later arguments are ignored.
     */
    public static F2BluetoothStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (F2BluetoothStateManager.class) {
                if (instance == null) {
                    instance = new F2BluetoothStateManager(context);
                }
            }
        }
        return instance;
    }

    private F2BluetoothStateManager(Context context) {
        // Takes the application context from ContextUtils rather than the argument. It must be an
        // Application, because it is cast to one for Foreground below.
        mContext = ContextUtils.getInstance().getContext();
        voltageManager = VoltageManager.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        installer = new AutoRecordLocationInstaller(context);

        // Registers for foreground and background changes so bluetoothDeviceManager can be fetched
        // again if it is still null.
        listenerBinding = Foreground.get((Application) mContext).addListener(this);

        // Subscribes to connection-state and manager-ready callbacks through
        // MyBluetoothDeviceManagerReadyListener.
        ConnectedManager.getInstance().addConnectedListener(this);
        // Subscribes to the OpenBluetooth and ConnectDevice events handled below; onDestroy undoes
        // this.
        EventBus.getDefault().register(this);
    }


    /**
     * 打开蓝牙
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth event) {
        // Only fills in a missing manager; an existing one is kept.
        if (null != bluetoothDeviceManager) {
            return;
        }
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
    }

    /**
     * 蓝牙连接状态的改变
     */
    @Override
    public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state) {
        Log.d("MISS",  " F2BluetoothStateManager ------- onBluetoothDeviceConnectionStateChanged ---- " + state);

        // Stored before the checks below, so even a device that is then rejected becomes the
        // address the other callbacks test.
        macAddress = device.getAddress();
        // For a device that passes the check with 3, the shared FrequencyUtils is emptied and
        // dropped on any state change. A new one is built on the next manager-ready callback.
        if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
            if (null != frequencyUtils) {
                frequencyUtils.setEmptyFrequencyUtils();
            }
            frequencyUtils = null;
        }
        switch (state) {
            case 1:
                // Connect path: returns for devices whose header fails the check with 2, or when
                // Bluetooth connect permission is missing.
                if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }

                if (!CheckPermission.checkBlueConnectPermission()) {
                    return;
                }

                //连接
                initBluetoothListener();//防止未连接时监听设备
                // Resetting the flag lets the next voltage report be stored and start the
                // 30-second refresh cycle.
                isFirstVoltage = true;

                // Preferences are opened for this device name before doConnectedAction writes the
                // address and name into them.
                preferenceUtil.init(mContext, device.getName());

                bluetoothTransferUtils.setLibConnected(true);
                doConnectedAction(device);
                break;
            case 0:

                // Disconnect path, filtered by the same header check as the connect path.
                if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }

                //断开连接
                if (null != handler) {
                    // Stops the 30-second voltage refresh so it no longer queries a device that is
                    // gone.
                    handler.removeMessages(110);
                }

                // Drops a disconnect when the link is not marked connected, so duplicate
                // disconnect reports post only one event.
                if (!bluetoothTransferUtils.isConnected()) return;
                LogUtil.d(" F2BluetoothStateManager ----> DISCONNECTED");

                installer.deviceDisconnect();

                bluetoothTransferUtils.setConnected(false);
                bluetoothTransferUtils.setLibConnected(false);

                // Code 2 with state 0 mirrors the state-1 event posted by doConnectedAction.
                EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(device, 0)));
                break;
        }
    }


    // 蓝牙连接时的业务逻辑初始化
    @Override
    public void onBluetoothDeviceManagerReady() {
        // All steps share one try block, so any exception, including the parseInt below, skips
        // every step after it.
        try {
            // Depends on macAddress, so a connection-state change must have arrived before this
            // callback.
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            Log.d("MISS", " F2BluetoothStateManager ------- onBluetoothDeviceManagerReady ");
            if (null == bluetoothDeviceManager) return;

            // These requests return asynchronously through the listeners installed by
            // initBluetoothListener on connect.
            bluetoothDeviceManager.setSystemTime();
            bluetoothDeviceManager.getCurrentVoltage();
            bluetoothDeviceManager.getDeviceISAutoPlayAfterConnected();
            bluetoothDeviceManager.getDeviceOutputSound();//通话输出
            bluetoothDeviceManager.getDeviceHintSoundNumber();//提示音

            if (null != bluetoothDeviceManager.getFirmwareVersion() && null != preferenceUtil) {
                preferenceUtil.setFirmwareVersion(bluetoothDeviceManager.getFirmwareVersion());
            }
            if (null != bluetoothDeviceManager.getFirmwareDeviceID() && null != preferenceUtil) {
                preferenceUtil.setFirmwareDeviceId(bluetoothDeviceManager.getFirmwareDeviceID());
            }
            if (null != bluetoothDeviceManager.getFirmwareVersion()
                    && null != preferenceUtil) {
                // Strips the dots and reads the digits as one number. "1.3.2" gives 132, which is
                // not below 132, so the new setting is enabled. "1.3.1" gives 131, which disables
                // it. A version containing letters throws, and the catch ends the setup.
                int versionCode = Integer.parseInt(getVersionCode(bluetoothDeviceManager.getFirmwareVersion()));
                if (versionCode < 132) {
                    preferenceUtil.setOpenNewSetting(false);
                    EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(false)));
                } else {
                    preferenceUtil.setOpenNewSetting(true);
                    EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(true)));
                }
            }
            // Restores 2000 ms with 2 attempts, the same default the handler restores after a mode
            // change.
            setPollTimeoutAndMaxTimes(2000, 2);
            BluetoothDeviceFmSenderManager bluetoothDeviceFmSenderManager = bluetoothDeviceManager.getBluetoothDeviceFmSenderManager();
            if (null != bluetoothDeviceFmSenderManager) {
                // Kept in a static field so other classes can reach it through getFrequencyUtils.
                frequencyUtils = FrequencyUtils.getInstance(mContext, bluetoothDeviceFmSenderManager);
                frequencyUtils.getFMSenderSignalValue();

                frequencyUtils.setOnFMSenderSignalChangedListerner(new FrequencyUtils.OnFMSenderSignalChangedListener() {
                    @Override
                    public void onFMSenderSignalChanged(int signal) {
                        //1:一般  3：良好  5:超强
                        boolean isUpper = false;
                        // Only signal 5 counts as enhanced: the device is told to set value 1 and
                        // isUpper becomes true. A signal of 1, or any other value, leaves it
                        // false.
                        switch (signal) {
                            case 1:
                                break;
                            case 5:
                                frequencyUtils.setFMSenderSignalValue(1);
                                isUpper = true;
                                break;
                        }

                        if (null != preferenceUtil) {
                            preferenceUtil.setFmSignalEnhance(isUpper);
                        }
                        EventBus.getDefault().post(new EventCenter<>(23, new FmSignalLevel(isUpper)));

                    }
                });

                frequencyUtils.setOnFmModeStatusListener(new FrequencyUtils.OnFmModeStatusListener() {
                    @Override
                    public void onFmOpenCloseStatusChange(boolean enable, int close_reason) {
                        // When FM is enabled, the one-minute status is queried and the answer
                        // arrives in onFmOneMinuteStatusChange. When disabled, mode 2 is stored
                        // and posted here.
                        if (enable) {
                            if (null != frequencyUtils) {
                                frequencyUtils.getFmSenderTurnOffOneMinute();
                            }
                        } else {
                            if (null != preferenceUtil) {
                                preferenceUtil.setFmSwitch(2);
                            }
                            EventBus.getDefault().post(new EventCenter<>(18, new FmMode(2)));
                        }
                    }

                    @Override
                    public void onFmOneMinuteStatusChange(boolean enable) {
                        if (null != preferenceUtil) {
                            // Maps true to 1 and false to 0, both in preferences and in the
                            // code-18 event.
                            preferenceUtil.setFmSwitch(enable ? 1 : 0);
                        }
                        Log.e("我得走一遍F2", !enable ? "FmMode.ON" : "FmMode.AUTO_OFF");
                        EventBus.getDefault().post(new EventCenter<>(18, new FmMode(enable ? 1 : 0)));
                    }
                });

                frequencyUtils.setOnFmVoicePromptStatusListener(new FrequencyUtils.OnFmVoicePromptStatusListener() {
                    @Override
                    public void onVoicePromptStatusChanged(boolean enable) {
                        LogUtil.i("mmp--->提示音开关：" + enable);
                        // When prompts are on, the hint sound number is requested, and onHintSound
                        // then stores mode 1 or 0. When they are off, mode 2 is stored here.
                        if (enable) {
                            bluetoothDeviceManager.getDeviceHintSoundNumber();
                        } else {
                            if (null != preferenceUtil) {
                                preferenceUtil.setVoiceMode(2);
                            }
                            EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(2)));
                        }
                    }
                });

                //Fm频率波段返回
                frequencyUtils.setOnFmSenderBandRangeListener(new FrequencyUtils.OnFmSenderBandRangeListener() {
                    @Override
                    public void onFmSenderBandRange(int start, int end) {
                        LogUtil.d(" F2 ---> onFmSenderBandRange----> " + start + " --- " + end);
                        // Moves stored pitches into the band before the code-3 event tells
                        // subscribers the band is known.
                        judgeRememberFrequency(start, end);
                        EventBus.getDefault().post(new EventCenter<>(3));
                    }
                });

                frequencyUtils.setOnFmSenderEmptyFrequencyListener(new FrequencyUtils.OnFmSenderEmptyFrequencyListener() {
                    @Override
                    public void OnFmSenderEmptyFrequency(boolean isSuccess) {
                        Log.d("MISS", " OnFmSenderEmptyFrequency--- " + isSuccess);
                        if (null != preferenceUtil) {
                            preferenceUtil.setEmptyFrequency(isSuccess);
                        }
                        EventBus.getDefault().post(new EventCenter<>(24, new FmEmptyMode(isSuccess)));
                    }
                });

                // These queries are answered through the listeners just set, so the listeners must
                // be installed before this point.
                frequencyUtils.getFrequency();
                frequencyUtils.getFmSenderBandRange();
                frequencyUtils.getVoicePromptStatus();
            }
            // The answer arrives in snNumberChangedListener.
            bluetoothDeviceManager.getDeviceSNNumber();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on connect, before the manager-ready callback sends its queries, so the replies have
     * receivers. It does nothing while the manager is null.
     */
    private void initBluetoothListener() {
        Log.e("MISS", " initBluetoothListener ------ " + bluetoothDeviceManager);
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(hotplugChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceSNNumberChangedListener(snNumberChangedListener);//SN
            bluetoothDeviceManager.setOnBluetoothDeviceAboutSoundOperate(bluetoothDeviceAboutSoundOperate);
        }
    }

    /**
     * After this, instance is null and the next getInstance call constructs and registers a new
     * manager.
     */
    public void onDestroy() {
        installer.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != listenerBinding) {
            listenerBinding.unbind();
        }
        if (null != instance) {
            instance = null;
        }
    }


    /**
     * 连接后的操作
     */
    private void doConnectedAction(BluetoothDevice device) {

        // Repeats the permission check, because the device name and address reads below need it.
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }

        // Drops any connection held by BLEConnManager before marking the classic link connected.
        BLEConnManager.getInstance().forceDisConnect();

        bluetoothTransferUtils.setConnected(true);

        //自动存储位置
        installer.deviceConnected(device);

        // Writes the address and name both to the common preferences and to the per-device
        // preferences opened on connect.
        commonPreferenceUtil.setMacAddress(device.getAddress());
        commonPreferenceUtil.setBluetoothDeviceName(device.getName());

        preferenceUtil.setMacAddress(device.getAddress());
        preferenceUtil.setDeviceName(device.getName());

        // Code 2 with state 1 is the counterpart of the disconnect event.
        EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(device, 1)));

    }

    /**
     * 重新设置
     * 第一个电池电量只会上传进数据库
     */
    public void setIsFirstVoltage() {
        // Does nothing without a manager. Otherwise it re-arms the first-voltage flag, requests a
        // reading and re-registers the listener so the reply gets stored.
        if (null != bluetoothDeviceManager) {
            isFirstVoltage = true;
            Log.d("MISS", " setIsFirstVoltage ");
            bluetoothDeviceManager.getCurrentVoltage();
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
        }
    }

    /**
     * 电池电量回调
     */
    private OnBluetoothDeviceVoltageChangedListener voltageChangedListener = new OnBluetoothDeviceVoltageChangedListener() {
        @Override
        public void onBluetoothDeviceVoltageChanged(int voltage) {
            Log.d("MISS", " onBluetoothDeviceVoltageChanged ---- " + voltage);
            // Readings from a device whose header fails the check with 2 are ignored.
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            // Only the first reading after the flag is set is stored and posted; later ones are
            // ignored until the handler or setIsFirstVoltage re-arms the flag. Each stored reading
            // schedules message 110 thirty seconds later.
            if (isFirstVoltage) {
                isFirstVoltage = false;
                getCurrentVoltage(voltage);
                EventBus.getDefault().post(new EventCenter<>(27, new VoltageState(voltage)));
                handler.sendEmptyMessageDelayed(110, 30 * 1000);
            }
        }

        /**
         * 模式更改回调
         */
        @Override
        public void onBluetoothDeviceModeChanged(int mode) {
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            // Stores the mode and posts it with code 13 before widening the polling.
            preferenceUtil.setMusicMode(mode);
            EventBus.getDefault().post(new EventCenter<>(13, new MusicMode(mode)));

            // Widens polling to 3000 ms with 3 attempts, 9000 ms in total, and schedules
            // POLL_TIME_OUT 9000 ms later to bring back 2000 ms with 2. Removing first keeps only
            // the latest timer, so quick mode changes keep extending the wide window.
            setPollTimeoutAndMaxTimes(3000, 3);
            if (null != handler) {
                handler.removeMessages(POLL_TIME_OUT);
                handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 3 * 3 * 1000);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance,
     * because this field is initialised during construction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 110 re-arms the flag, requests the voltage again and reschedules itself,
                // repeating every 30 seconds until the disconnect path removes it.
                case 110:
                    handler.removeMessages(110);
                    //一种都是防止电量回调不回来的时候那么再次获取
                    isFirstVoltage = true;
                    if (null != bluetoothDeviceManager) {
                        bluetoothDeviceManager.getCurrentVoltage();
                        bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
                    }
                    handler.sendEmptyMessageDelayed(110, 30 * 1000);
                    break;
                case POLL_TIME_OUT:
                    setPollTimeoutAndMaxTimes(2000, 2);
                    break;
            }
        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener hotplugChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener() {
        @Override
        public void onBluetoothDeviceUhostPlugChanged(boolean plugged) {
            Log.e("MISS", " onBluetoothDeviceUhostPlugChanged ------ " + plugged);
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            // Only USB host plug changes are posted, with code 12. Card and antenna changes are
            // ignored, and line-in changes are only logged.
            EventBus.getDefault().post(new EventCenter<>(12, new UsbState(plugged)));
        }

        @Override
        public void onBluetoothDeviceCardPlugChanged(boolean plugged) {
        }

        @Override
        public void onBluetoothDeviceLineInPlugChanged(boolean plugged) {
            Log.d("MISS", " onBluetoothDeviceLineInPlugChanged ---------- " + plugged);
        }

        @Override
        public void onBluetoothDeviceAntennaChanged(boolean plugged) {
        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener snNumberChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener() {
        @Override
        public void onBluetoothDeviceSNNumber(String sn) {
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            LogUtil.i("mmp--->sn：" + sn);
            // The serial is kept in three places: the transfer utils, the preferences and the
            // code-20 event.
            bluetoothTransferUtils.setSn(sn);
            preferenceUtil.setDeviceSn(sn);
            EventBus.getDefault().post(new EventCenter<>(20, new SnNumber(sn)));
        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate bluetoothDeviceAboutSoundOperate =
            new BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate() {
                @Override
                public void onHintSound(int soundNumber) {
                    if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        return;
                    }
                    // Any nonzero sound number gives voice mode 1 and zero gives 0. Mode 2 is set
                    // only by the prompt listener when prompts are off.
                    int voiceMode = 1;
                    if (soundNumber == 0) {
                        voiceMode = 0;
                    }
                    preferenceUtil.setVoiceMode(voiceMode);
                    EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(voiceMode)));
                }

                @Override
                public void onOutputSound(int soundNumber) {
                    if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        return;
                    }
                    LogUtil.i("mmp--->onOutputSound：" + soundNumber);
                    // Passes the raw output value through unchanged to both preferences and the
                    // code-17 event.
                    preferenceUtil.setAnswerModeIsPhone(soundNumber);
                    EventBus.getDefault().post(new EventCenter<>(17, new AnswerMode(soundNumber)));
                }

                @Override
                public void onAutoPlay(boolean enable) {
                    if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        return;
                    }
                    LogUtil.i("mmp--->onAutoPlay：" + enable);
                    // Stores the auto-play flag and posts it with code 15.
                    preferenceUtil.setPlayMusicMode(enable);
                    EventBus.getDefault().post(new EventCenter<>(15, new PlayMode(enable)));
                }
            };

    /**
     * 电池电量转化
     */
    private void getCurrentVoltage(int voltage) {

        // The device reports tenths, so 42 becomes 4.2. The raw value goes to preferences and
        // VoltageManager, and the scaled value goes to the graph entity.
        float percent = (float) (voltage / 10.0);

        if (null != preferenceUtil) {
            preferenceUtil.setLastVoltage(voltage);
        }
        updateVoltage(getVoltageEntity(percent, 1));

        if (null == voltageManager) return;
        voltageManager.setVoltage(voltage);//主界面电池发生变化
    }

    /**
     * 获取电池电量实体类
     */
    private VoltageEntity getVoltageEntity(Float percent, int type) {
        // Every entry built here carries the current time, the last connected address, the type
        // passed in and the state VoltageUtil derives from the scaled value and type.
        VoltageEntity voltageEntity = new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(percent)
                .voltageType(type)
                .adviceAddress(macAddress)
                .batteryState(VoltageUtil.getVoltageState(percent, type))
                .build();
        return voltageEntity;
    }

    /**
     * 添加电池曲线
     */
    private void updateVoltage(VoltageEntity voltageEntity) {
        // Subscribing starts the save. onNext hands the returned list to VoltageManager for the
        // chart, and errors are dropped silently.
        VoltageUtil.saveOrUpdateVoltage(voltageEntity)
                .subscribe(new Observer<List<VoltageEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VoltageEntity> voltageEntities) {
                        // The list is discarded when no VoltageManager is held.
                        if (null == voltageManager) return;
                        voltageManager.setVoltages(voltageEntities);//电池电量曲线
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice device) {

    }

    /**
     * Null or empty gives "0"; otherwise all dots are removed, so "1.3.2" becomes "132".
     */
    private String getVersionCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return "0";
        }

        return version.replaceAll("\\.", "");
    }


    /**
     * Static, so it outlives any single instance. It is replaced on each manager-ready callback
     * and cleared on connection changes that pass the check with 3.
     */
    private static FrequencyUtils frequencyUtils;

    /**
     * 发射频率
     */
    private void judgeRememberFrequency(int start, int end) {
        //记忆频率点
        int pitch1 = 0;
        int pitch2 = 0;
        int pitch3 = 0;

        // Stored pitches may use a comma as decimal separator and are scaled by 1000 to match the
        // band ends. For example, "88,5" becomes "88.5", then 88500.
        pitch1 = (int) (Float.parseFloat(preferenceUtil.getPitch1().replaceAll(",", ".")) * 1000);
        pitch2 = (int) (Float.parseFloat(preferenceUtil.getPitch2().replaceAll(",", ".")) * 1000);
        pitch3 = (int) (Float.parseFloat(preferenceUtil.getPitch3().replaceAll(",", ".")) * 1000);

        resetRememberFrequency(start, end, pitch1, 0);
        resetRememberFrequency(start, end, pitch2, 1);
        resetRememberFrequency(start, end, pitch3, 2);
    }


    private void resetRememberFrequency(float start, float end, float pitch, int index) {//记忆频率不在频率范围内
        // A pitch inside the band, ends included, is kept. With a band of 87500 to 108000, an
        // out-of-band pitch in slot 0 becomes "87.5". Slot 1 becomes (87500+108000)/2 = 97750,
        // formatted as "97.8". Slot 2 becomes "108.0".
        if (pitch < start || pitch > end) {
            if (index == 0) {
                String format = String.valueOf((float) start / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch1(format);
            } else if (index == 1) {
                // String.format uses the default locale and may produce a comma, so it is replaced
                // to keep the stored form parseable above.
                String format = String.format("%.1f", (float) ((start + end) / 2) / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch2(format);
            } else if (index == 2) {
                String format = String.valueOf((float) end / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch3(format);
            }
        }
    }

    /**
     * Returns null before the first manager-ready callback or after a qualifying connection change
     * has cleared the field.
     */
    public static FrequencyUtils getFrequencyUtils() {
        return frequencyUtils;
    }

    /**
     * Message code that restores the default poll timing after the widened mode-change window.
     */
    private static final int POLL_TIME_OUT = 4;

    /**
     * 提高轮询响应时间
     *
     * @param timeOut  响应超时时间
     * @param maxTimes 轮询最大次数
     */
    private void setPollTimeoutAndMaxTimes(int timeOut, int maxTimes) {
        //总体的超时时间是: timeOut * maxTimes
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        // Does nothing when no BluzManager is available.
        if (null != bluzManager) {
            bluzManager.setPollTimeoutAndMaxTimes(timeOut, maxTimes);

        }
    }

    /**
     * 检测前后台状态
     */
    @Override
    public void onBecameForeground() {
        // Both foreground and background transitions only fetch a missing manager; neither
        // re-registers listeners.
        if (null == bluetoothDeviceManager) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }

    }

    @Override
    public void onBecameBackground() {
        if (null == bluetoothDeviceManager) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }
}
