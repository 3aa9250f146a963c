/*
 * Tracks the Bluetooth connection of one FM transmitter device and copies the settings it reports
 * into preferences and EventBus events. getInstance builds a single instance, which registers with
 * ConnectedManager, Foreground and EventBus. On connection state 1, for a device that passes the
 * isCanConnectDevice check, it attaches the device listeners, initialises preferenceUtil and marks
 * the link connected. onBluetoothDeviceManagerReady then sends the queries whose answers return
 * through those listeners and the FrequencyUtils callbacks; each answer is saved to preferenceUtil
 * and posted as an EventCenter. Voltage is recorded once per round, and Handler message 110 starts
 * a new round every 30 seconds until disconnect or onDestroy.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.utils.AutoRecordLocationInstaller;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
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
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * F3蓝牙状态管理类
 */
public class F3BluetoothStateManager implements MyBluetoothDeviceManagerReadyListener, Foreground.Listener {


    /**
     * Taken from ContextUtils, not from the constructor argument, and cast to Application for the
     * Foreground calls, so that context must be an Application.
     */
    private Context mContext;
    private AutoRecordLocationInstaller installer;
    /**
     * 是否为本轮第一次收到电压，只有第一次收到的电压会被记录
     */
    private boolean isFirstVoltage = true;
    private CommonPreferenceUtil commonPreferenceUtil;

    private VoltageManager voltageManager;
    /**
     * Address from the latest connection callback. The device filter check in the listeners and
     * every VoltageEntity read it.
     */
    private String macAddress;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private static F3BluetoothStateManager instance;
    private Foreground.Binding listenerBinding;
    /**
     * Static so getFrequencyUtils can hand it out; it stays null until a ready callback finds an
     * FM sender manager.
     */
    private static FrequencyUtils frequencyUtils;
    /**
     * Assigned in the state-1 branch and null until then, which is why many callbacks test it
     * before use.
     */
    private PreferenceUtil preferenceUtil;

    /**
     * Double-checked lazy creation under the class lock. Only the first call's context is used;
     * later calls return the existing instance whatever they pass.
     */
    public static F3BluetoothStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (F3BluetoothStateManager.class) {
                if (instance == null) {
                    instance = new F3BluetoothStateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registering with Foreground, ConnectedManager and EventBus here means callbacks can arrive
     * as soon as the object exists. onDestroy undoes the Foreground and EventBus registrations.
     */
    private F3BluetoothStateManager(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        voltageManager = VoltageManager.getInstance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        // May be null if the transfer layer has no manager yet. onOpenBluetooth and the foreground
        // and background callbacks retry the lookup later.
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        //自动记录位置
        installer = new AutoRecordLocationInstaller(context);
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
        ConnectedManager.getInstance().addConnectedListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Fetches the device manager only when none is held, so a manager already in use is never
     * swapped out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        if (bluetoothDeviceManager != null) {
            return;
        }
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();


    }

    @Override
    public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice bluetoothDevice, int connectionState) {
        Log.d("MISS", " F3BluetoothStateManager ------- onBluetoothDeviceConnectionStateChanged ---- " + connectionState);
        // Stored before the filter checks so that they, and the listeners later, judge this
        // device's address.
        macAddress = bluetoothDevice.getAddress();
        switch (connectionState) {
            // State 1 is the connect path. The device must pass the filter and the connect
            // permission check before any listener or preference is set up.
            case 1:
                if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }
                if (!CheckPermission.checkBlueConnectPermission()) {
                    return;
                }

                //初始化指令监听
                initBluetoothListener();
                //连接设备后，设置电压第一次进来
                isFirstVoltage = true;
                // preferenceUtil is initialised here, with the device name, before
                // doConnectedAction, because that method writes the address and name into it.
                preferenceUtil = PreferenceUtil.getIntance();
                preferenceUtil.init(mContext, bluetoothDevice.getName());
                bluetoothTransferUtils.setLibConnected(true);
                doConnectedAction(bluetoothDevice);
                break;
            // State 0 is the disconnect path. Polling is cancelled first. The isConnected check
            // then makes a repeated disconnect report a no-op, so the installer call and the
            // state-0 event with code 2 happen only while the link was marked connected.
            case 0:
                if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }
                if (handler != null) {
                    handler.removeMessages(110);
                }
                LogUtil.d(" F2BluetoothStateManager ----> DISCONNECTED");
                if (!bluetoothTransferUtils.isConnected()) {
                    return;
                }
                installer.deviceDisconnect();
                bluetoothTransferUtils.setConnected(false);
                bluetoothTransferUtils.setLibConnected(false);
                EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(bluetoothDevice, 0)));
                break;
        }
    }

    /**
     * 轮询超时
     */
    private static final int POLL_TIME_OUT = 4;

    /**
     * Syncs the device clock and sends the queries whose replies arrive through the listeners
     * attached by initBluetoothListener in the connect branch.
     */
    @Override
    public void onBluetoothDeviceManagerReady() {
        if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
            return;
        }
        Log.d("MISS", " F3BluetoothStateManager ------- onBluetoothDeviceManagerReady ");
        Log.d("MISS", " bluetoothDeviceManager ----- " + bluetoothDeviceManager);
        bluetoothDeviceManager.setSystemTime();
        bluetoothDeviceManager.getCurrentVoltage();
        bluetoothDeviceManager.getDeviceISAutoPlayAfterConnected();
        bluetoothDeviceManager.getDeviceOutputSound();
        bluetoothDeviceManager.getDeviceHintSoundNumber();
        bluetoothDeviceManager.getBluetoothDeviceKeyLightBrightnessState();

        // Firmware version and ID are saved only when the value exists and preferenceUtil has been
        // initialised.
        if (bluetoothDeviceManager.getFirmwareVersion() != null) {
            if (preferenceUtil != null)
                preferenceUtil.setFirmwareVersion(bluetoothDeviceManager.getFirmwareVersion());
        }
        if (bluetoothDeviceManager.getFirmwareDeviceID() != null) {
            if (preferenceUtil != null)
                preferenceUtil.setFirmwareDeviceId(bluetoothDeviceManager.getFirmwareDeviceID());
        }
        // The new-settings flag is saved and announced with event code 22 on every ready callback.
        if (preferenceUtil != null) preferenceUtil.setOpenNewSetting(true);
        EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(true)));
        // 4 * 500 gives a poll timeout of 2000 with at most 2 polls. These are passed to
        // BluzManager if one is available.
        setPollTimeoutAndMaxTimes(POLL_TIME_OUT * 500, 2);
        BluetoothDeviceFmSenderManager bluetoothDeviceFmSenderManager = bluetoothDeviceManager.getBluetoothDeviceFmSenderManager();
        // FM features are wired up only when the device manager exposes an FM sender manager;
        // otherwise frequencyUtils keeps whatever value it had before.
        if (bluetoothDeviceFmSenderManager != null) {
            frequencyUtils = FrequencyUtils.getInstance(mContext, bluetoothDeviceFmSenderManager);
            frequencyUtils.getFMSenderSignalValue();
            frequencyUtils.setOnFMSenderSignalChangedListerner(new FrequencyUtils.OnFMSenderSignalChangedListener() {


                @Override
                public void onFMSenderSignalChanged(int signalIntensity) {
                    boolean fmSignalEnhance = false;
                    switch (signalIntensity) {
                        case 1:
                            fmSignalEnhance = false;
                            break;
                        case 5:
                            frequencyUtils.setFMSenderSignalValue(1);
                            fmSignalEnhance = true;
                            break;
                    }
                    if (preferenceUtil != null) preferenceUtil.setFmSignalEnhance(fmSignalEnhance);
                    EventBus.getDefault().post(new EventCenter<>(23, new FmSignalLevel(fmSignalEnhance)));
                }


            });
            frequencyUtils.setOnFmModeStatusListener(new FrequencyUtils.OnFmModeStatusListener() {
                @Override
                public void onFmOpenCloseStatusChange(boolean status, int mode) {
                    Log.d("MISS", " onFmOpenCloseStatusChange ------- " + status);
                    int fmValue;
                    if (status) {
                        fmValue = 0;
                    } else {
                        fmValue = 2;
                    }
                    if (preferenceUtil != null) preferenceUtil.setFmSwitch(fmValue);
                    EventBus.getDefault().post(new EventCenter<>(18, new FmMode(fmValue)));
                }

                @Override
                public void onFmOneMinuteStatusChange(boolean status) {
                    if (preferenceUtil != null) preferenceUtil.setFmSwitch(status ? 1 : 0);
                    Log.e("我得走一遍F3", status ? "FmMode.AUTO_OFF" : "FmMode.ON");
                    EventBus.getDefault().post(new EventCenter<>(18, new FmMode(status ? 1 : 0)));
                }
            });
            frequencyUtils.setOnFmVoicePromptStatusListener(new FrequencyUtils.OnFmVoicePromptStatusListener() {
                @Override
                public void onVoicePromptStatusChanged(boolean voicePromptStatus) {
                    LogUtil.i("mmp--->提示音开关：" + voicePromptStatus);
                    if (voicePromptStatus) {
                        bluetoothDeviceManager.getDeviceHintSoundNumber();
                    } else {
                        preferenceUtil.setVoiceMode(2);
                        EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(2)));
                    }
                }
            });
            frequencyUtils.setOnFmSenderBandRangeListener(new FrequencyUtils.OnFmSenderBandRangeListener() {
                @Override
                public void onFmSenderBandRange(int start, int end) {
                    LogUtil.d(" F3 ---> onFmSenderBandRange----> " + start + " --- " + end);
                    judgeRememberFrequency(start, end);
                    EventBus.getDefault().post(new EventCenter<>(3));
                }


            });
            frequencyUtils.setOnFmSenderEmptyFrequencyListener(new FrequencyUtils.OnFmSenderEmptyFrequencyListener() {
                @Override
                public void OnFmSenderEmptyFrequency(boolean state) {
                    Log.d("MISS", " OnFmSenderEmptyFrequency--- " + state);
                    preferenceUtil.setEmptyFrequency(state);
                    EventBus.getDefault().post(new EventCenter<>(24, new FmEmptyMode(state)));
                }
            });
            // These three queries are sent after every listener above is attached, so their
            // answers reach a handler.
            frequencyUtils.getFrequency();
            frequencyUtils.getFmSenderBandRange();
            frequencyUtils.getVoicePromptStatus();
        }
        // The serial number reply is handled by snNumberChangedListener.
        bluetoothDeviceManager.getDeviceSNNumber();
    }

    /**
     * 初始化蓝牙监听
     */
    private void initBluetoothListener() {
        // Does nothing when no device manager has been obtained yet.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(hotplugChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceSNNumberChangedListener(snNumberChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceAboutSoundOperate(bluetoothDeviceAboutSoundOperate);
            bluetoothDeviceManager.setOnBluetoothDeviceKeyLightBrightnessListener(lightBrightnessListener);
        }
    }


    /**
     * Stops voltage polling, shuts down the installer, and unregisters from EventBus and
     * Foreground. Clearing instance lets the next getInstance build a new manager.
     */
    public void onDestroy() {
        handler.removeMessages(110);
        installer.onDestroy();
        EventBus.getDefault().unregister(this);
        if (listenerBinding != null)
            listenerBinding.unbind();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Drops any BLE link through BLEConnManager and marks the transfer layer connected. It then
     * saves the device address and name to both commonPreferenceUtil and preferenceUtil and posts
     * event code 2 with state 1. preferenceUtil must already be initialised.
     */
    private void doConnectedAction(final BluetoothDevice bluetoothDevice) {
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }
        LogUtil.i("connect---->address--->" + bluetoothDevice.getAddress() + " --- " + bluetoothDevice.getName());
        BLEConnManager.getInstance().forceDisConnect();
        bluetoothTransferUtils.setConnected(true);
        installer.deviceConnected(bluetoothDevice);
        commonPreferenceUtil.setMacAddress(bluetoothDevice.getAddress());
        commonPreferenceUtil.setBluetoothDeviceName(bluetoothDevice.getName());
        preferenceUtil.setMacAddress(bluetoothDevice.getAddress());
        preferenceUtil.setDeviceName(bluetoothDevice.getName());
        EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(bluetoothDevice, 1)));
    }


    /**
     * 设置第一次查询电压的标记，并重新查询电压
     */
    public void setIsFirstVoltage() {
        if (bluetoothDeviceManager != null) {
            isFirstVoltage = true;
            //轮询
            bluetoothDeviceManager.getCurrentVoltage();
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
        }
    }

    /**
     * Every reading resyncs the device clock. Only the first reading after the flag is reset is
     * saved, posted with code 27, and used to queue the next poll; later readings in the same
     * round are ignored.
     */
    private OnBluetoothDeviceVoltageChangedListener voltageChangedListener = new OnBluetoothDeviceVoltageChangedListener() {
        @Override
        public void onBluetoothDeviceVoltageChanged(int voltage) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            //设置系统时间
            bluetoothDeviceManager.setSystemTime();
            if (isFirstVoltage) {
                isFirstVoltage = false;
                getCurrentVoltage(voltage);
                EventBus.getDefault().post(new EventCenter<>(27, new VoltageState(voltage)));
                handler.sendEmptyMessageDelayed(110, 30 * 1000);//每30s轮询
            }
        }

        @Override
        public void onBluetoothDeviceModeChanged(int musicMode) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            try {//防止 NullPointerException
                if (preferenceUtil != null) preferenceUtil.setMusicMode(musicMode);
            } catch (NullPointerException e) {
            }
            EventBus.getDefault().post(new EventCenter<>(13, new MusicMode(musicMode)));
        }
    };

    /**
     * The raw device value is divided by ten, so 125 becomes 12.5 for the graph entity. The raw
     * 125 is kept as the last voltage and handed to voltageManager.
     */
    private void getCurrentVoltage(int voltageValue) {
        float currentVoltage = (float) (voltageValue / 10.0);
        if (preferenceUtil != null) preferenceUtil.setLastVoltage(voltageValue);
        //更新电压信息
        VoltageEntity entity = getVoltageEntity(currentVoltage, 1);
        // The save runs even when voltageManager is null; only the setVoltage call below depends
        // on it.
        updateVoltage(entity);
        if (voltageManager == null) {
            return;
        }
        voltageManager.setVoltage(voltageValue);

    }

    /**
     * Shown only while the app is in the background. FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity from a non-activity context, and FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent. The text is the voltage, a space, then the low-voltage string with the
     * current HH:MM filled in.
     */
    private void showBadVoltageNotification(float voltage) {
        if (Foreground.get((Application) mContext).isForeground()) {
            return;
        }
        Intent intent = new Intent(mContext, CarBatteryMonitorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntentSafe.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String currentTimeHHMM = FindCarUtils.getHHMM(System.currentTimeMillis());
        String voltageValue = String.format(mContext.getString(R.string.f3_voltage_too_low), currentTimeHHMM);
        voltageValue = String.valueOf(voltage) + " " + voltageValue;
        UiUtils.showNotification(3, "RoavAutoRecordVoltage", mContext.getString(R.string.f3_battery_low_warn), voltageValue, activity, true);
    }

    /**
     * 构建电压信息
     *
     * @param voltage     电压值
     * @param voltageType 电压类型
     */
    private VoltageEntity getVoltageEntity(Float voltage, int voltageType) {
        // VoltageUtil derives the battery state from the same voltage and type. The entity is
        // tagged with the current device address and a timestamp from GraphUtils.
        return new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(voltageType)
                .adviceAddress(macAddress)
                .batteryState(VoltageUtil.getVoltageState(voltage, voltageType))
                .build();
    }

    private void updateVoltage(VoltageEntity entity) {
        // saveOrUpdateVoltage emits the stored voltage list, which replaces the list held by
        // voltageManager. onError does nothing, so errors from the save are not reported here.
        VoltageUtil.saveOrUpdateVoltage(entity).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<VoltageEntity> voltageList) {
                if (voltageManager == null) {
                    return;
                }
                voltageManager.setVoltages(voltageList);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Removes every dot, so 1.2.3 becomes 123; null or empty input gives 0.
     */
    private String getVersionCode(String softVersion) {
        if (TextUtils.isEmpty(softVersion)) {
            return "0";
        } else {
            return softVersion.replaceAll("\\.", "");
        }
    }

    private BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate bluetoothDeviceAboutSoundOperate = new BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate() {
        @Override
        public void onHintSound(int number) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;

            }
            int mode;
            if (number == 0) {
                mode = 0;
            } else {
                mode = 1;
            }
            preferenceUtil.setVoiceMode(mode);
            EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(mode)));
        }

        @Override
        public void onOutputSound(int number) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            LogUtil.i("mmp--->onOutputSound：" + number);
            preferenceUtil.setAnswerModeIsPhone(number);
            EventBus.getDefault().post(new EventCenter<>(17, new AnswerMode(number)));
        }

        @Override
        public void onAutoPlay(boolean isAutoPlay) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            LogUtil.i("mmp--->onAutoPlay：" + isAutoPlay);
            preferenceUtil.setPlayMusicMode(isAutoPlay);
            EventBus.getDefault().post(new EventCenter<>(15, new PlayMode(isAutoPlay)));
        }
    };
    private BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener hotplugChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener() {

        @Override
        public void onBluetoothDeviceUhostPlugChanged(boolean uhostPlug) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            EventBus.getDefault().post(new EventCenter<>(12, new UsbState(uhostPlug)));
        }

        @Override
        public void onBluetoothDeviceAntennaChanged(boolean pulgOut) {

        }

        @Override
        public void onBluetoothDeviceLineInPlugChanged(boolean plugOut) {

        }

        @Override
        public void onBluetoothDeviceCardPlugChanged(boolean plugOut) {

        }
    };
    /**
     * Message 110 drives voltage polling on the Looper of the thread that created this object.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    // Removing pending 110 messages first drops the extra copy the voltage
                    // listener queued after the last first reading. Only one 30-second chain keeps
                    // running instead of two.
                    handler.removeMessages(110);
                    // Each tick starts a new round so the next reading is recorded, then schedules
                    // the next tick 30 seconds later.
                    isFirstVoltage = true;
                    if (bluetoothDeviceManager != null) {
                        bluetoothDeviceManager.getCurrentVoltage();
                        bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
                    }
                    handler.sendEmptyMessageDelayed(110, 30 * 1000);
                    break;
            }
        }

    };
    private BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener snNumberChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener() {

        @Override
        public void onBluetoothDeviceSNNumber(String snNumber) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            LogUtil.i("mmp--->sn：" + snNumber);
            bluetoothTransferUtils.setSn(snNumber);
            preferenceUtil.setDeviceSn(snNumber);
            EventBus.getDefault().post(new EventCenter<>(20, new SnNumber(snNumber)));
        }
    };
    private BluetoothDeviceManager.OnBluetoothDeviceKeyLightBrightnessListener lightBrightnessListener = new BluetoothDeviceManager.OnBluetoothDeviceKeyLightBrightnessListener() {

        @Override
        public void onBluetoothDeviceKeyLightBrightnessState(int brightness) {
            Log.d("MISS", " onBluetoothDeviceKeyLightBrightnessState ------ " + brightness);
            if (null != preferenceUtil)
                preferenceUtil.setLedBrightness(brightness);
        }
    };

    /**
     * 对比记忆频率,根据频率范围重新设置超出范围的记忆频率
     *
     * @param startFrequencyValue 频率范围起始值
     * @param endFrequencyValue   频率范围结束值
     */
    private void judgeRememberFrequency(int startFrequencyValue, int endFrequencyValue) {
        int setPitch1 = (int) (Float.parseFloat(preferenceUtil.getPitch1().replaceAll(",", ".")) * 1000);
        int setPitch2 = (int) (Float.parseFloat(preferenceUtil.getPitch2().replaceAll(",", ".")) * 1000);
        int setPitch3 = (int) (Float.parseFloat(preferenceUtil.getPitch3().replaceAll(",", ".")) * 1000);
        resetRememberFrequency(startFrequencyValue, endFrequencyValue, setPitch1, 0);
        resetRememberFrequency(startFrequencyValue, endFrequencyValue, setPitch2, 1);
        resetRememberFrequency(startFrequencyValue, endFrequencyValue, setPitch3, 2);
    }

    /**
     * A value inside the range, ends included, is left as it is. Out of range, slot 0 takes the
     * range start, slot 1 the midpoint rounded to one decimal, and slot 2 the range end. With
     * 87500 to 108000 they become 87.5, 97.8 and 108.0.
     */
    private void resetRememberFrequency(float startFrequencyValue, float endFrequencyValue, float setFrequencyValue, int
            position) {
        if (setFrequencyValue < startFrequencyValue || setFrequencyValue > endFrequencyValue) {
            if (position == 0) {
                String value = String.valueOf(startFrequencyValue / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch1(value);

            } else if (position == 1) {
                String value1 = String.format("%.1f", (float) ((startFrequencyValue + endFrequencyValue) / 2) / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch2(value1);
            } else if (position == 2) {
                String value2 = String.valueOf(endFrequencyValue / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch3(value2);
            }

        }
    }

    /**
     * Returns null until a ready callback has set up FM support.
     */
    public static FrequencyUtils getFrequencyUtils() {
        return frequencyUtils;
    }

    /**
     * 设置轮询超时
     *
     * @param timeOut      超时时间
     * @param timeOutTimes 最大轮询次数
     */
    private void setPollTimeoutAndMaxTimes(int timeOut, int timeOutTimes) {//设置相对应超时参数
        // BluzManager is obtained statically and may be null, in which case the settings are
        // skipped.
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        if (bluzManager != null) {
            bluzManager.setPollTimeoutAndMaxTimes(timeOut, timeOutTimes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice event) {
    }

    @Override
    public void onBecameForeground() {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }

    @Override
    public void onBecameBackground() {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }
}
