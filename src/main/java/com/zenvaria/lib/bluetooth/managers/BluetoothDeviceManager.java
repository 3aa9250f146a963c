/*
 * Manages one Bluetooth device connection on top of the IBluzDevice and BluzManager library and
 * turns the device's raw frames into typed listener callbacks. Callers get the singleton with
 * getInstance, configure it with chained setters (setDeviceType is required), then call build,
 * which creates the device object once and registers this class for discovery and connection
 * events. When a device connects, onConnected creates a BluzManager; its ready callback registers
 * this class for UI, custom-command and hotplug events and sends version requests. Incoming frames
 * pass through onReady, which filters by MAC prefix and header, then either routes them through
 * dispatchCommand by category byte 3 and function byte 4, or parses device info and runs
 * verification. Nearly all state is static and shared, and resetConnectionState and clearManagers
 * return it to its defaults on disconnect or release.
 */
package com.zenvaria.lib.bluetooth.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.common.util.codec.hex.HexEncoder;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.IAlarmManager;
import com.actions.ibluz.manager.IAuxManager;
import com.actions.ibluz.manager.IMusicManager;
import com.actions.ibluz.manager.IRadioManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.commands.CommandDispatcher;
import com.zenvaria.lib.bluetooth.commands.ToastRepeater;
import com.zenvaria.lib.bluetooth.commands.VersionCommandSender;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicFolderEntity;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceAlarmClockManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceAromatherapyEquipmentManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceBuildingBlockManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceCommonLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceElectricFanManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceLEDPanelManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceOBDManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDevicePiggyBankManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceRemoteControllerManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceRobotManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceSoundBoxManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceTranslateManager;
import com.zenvaria.lib.bluetooth.extend.constants.SharedStatusHolder;
import com.zenvaria.lib.bluetooth.service.BluetoothStateService2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BluetoothDeviceManager, include most function for manage device
 * It is the IBluzDevice.OnConnectionListener implements.
 * It is the BluzManagerData.OnGlobalUIChangedListener implements.
 * It is the BluzManagerData.OnCustomCommandListener implements.
 * It is the BluzManagerData.OnHotplugChangedListener implements.
 */
public final class BluetoothDeviceManager implements
		IBluzDevice.OnConnectionListener, IBluzDevice.OnDiscoveryListener,
		BluzManagerData.OnCustomCommandListener,
		BluzManagerData.OnGlobalUIChangedListener,
		BluzManagerData.OnHotplugChangedListener {

	// 连接类型
	public static final class ConnectionType {
		/**
		 * Read once by build to choose the factory call: DEFAULT, and any value not listed here,
		 * uses the one-argument BluzDeviceFactory.getDevice; the other three pass "SPP",
		 * "SPP_ONLY" or "BLE".
		 */
		public static final int DEFAULT = 0;
		public static final int SPP = 1;
		public static final int SPP_ONLY = 2;
		public static final int BLE = 3;
	}

	// 蓝牙设备名称类型
	public static final class BluetoothDeviceNameType {
		/**
		 * Same numbering as the first argument dispatchCommand passes to
		 * onBluetoothDeviceNameChanged(int, boolean), and as the sub-command byte sent by
		 * setDeviceNameA2DP (0x01) and setDeviceNameBLE (0x02).
		 */
		public final static int A2DP = 1;
		public final static int BLE = 2;
	}

	// 设备模式
	public static final class Mode {
		/**
		 * The mode fields start at UNKNOWN - 1 = -2, a value no constant uses, so the first real
		 * mode report always differs from lastMode.
		 */
		public static final int UNKNOWN = -1;
		public static final int A2DP = 0;
		public static final int CARD = 1;
		public static final int USB = 2;
		public static final int LINE_IN = 3;
		public static final int RADIO = 4;
		public static final int ALARM = 8;
		public static final int URECORD = 9;
		public static final int CRECORD = 10;
		public static final int FOLDER_STORY = 16;
		public static final int FOLDER_SONG = 17;
		public static final int FOLDER_NATURE = 18;
		public static final int FOLDER_SCIENCE = 22;
		/**
		 * dealWithRecordMode compares currentMode against the literal 20, which is this value.
		 * onModeChanged stores 20 only when the raw mode is 0x0B, 0x0C or 0x0D; a raw 20 falls
		 * into the modulo folding and becomes 17.
		 */
		public static final int RECORD = 20;
		public static final int MODE_SLEEP = 98;
		public static final int MODE_TWS = 99;
	}

	// 蓝牙状态
	public static final class BluetoothStatus {
		/**
		 * This class itself only sends STATE_NOT_ENABLE and STATE_ENABLE_FAILURE, both from build.
		 */
		public static final int STATE_TURNING_ON = 1;
		public static final int STATE_TURNED_ON = 2;
		public static final int STATE_TURNING_OFF = 3;
		public static final int STATE_TURNED_OFF = 4;
		public static final int STATE_NOT_ENABLE = 5;
		public static final int STATE_ENABLE_FAILURE = 6;
	}

	// 设备均衡器EQ模式
	public static final class EQMode {
		/**
		 * EQMode counts from 0. ModeEQ below is the same list shifted up by one, and
		 * setCustomEQ(int, int[]) sends nothing unless its mode equals ModeEQ.USER (8).
		 */
		public static final int UNKNOWN = -1;
		public static final int NORMAL = 0;
		public static final int JAZZ = 1;
		public static final int POP = 2;
		public static final int CLASSIC = 3;
		public static final int SOFT = 4;
		public static final int DBB = 5;
		public static final int ROCK = 6;
		public static final int USER = 7;
	}

	// 扩展模块里的EQ模式
	public static final class ModeEQ {
		public static final int NORMAL = 1;
		public static final int JAZZ = 2;
		public static final int POP = 3;
		public static final int CLASSICAL = 4;
		public static final int SOFT = 5;
		public static final int DBB = 6;
		public static final int ROCK = 7;
		public static final int USER = 8;
	}

	/**
	 * 扩展模块类型里表示支持的EQ类型
	 */
	public static final class ModeEQType {
		/**
		 * The value dispatchCommand forwards to onBluetoothDeviceSupportEQType is byte 5 of a
		 * 0x02/0x0C reply, passed as it arrives.
		 */
		public static final int SUPPORT_NO = 0;// 不支持EQ
		public static final int SUPPORT_STANDARD = 1;// 仅标准EQ
		public static final int SUPPORT_CUSTOM_ = 2;// 自定义EQ
	}

	// 可插拔设备类型
	public static final class DevicePlugin {
		/**
		 * These are the only keys isDevicePlugIn recognises; any other value returns false.
		 */
		public final static int CARD = 1;
		public final static int LINE_IN = 2;
		public final static int USB = 3;
	}

	// 连接状态
	public static final class ConnectionState {
		/**
		 * CONNECTED comes from onConnected, DISCONNECTED from onDisconnected and TIMEOUT from
		 * connect's 5-second timer. onConnectionStateChanged maps the library's raw states onto
		 * the rest, for example raw 1 to A2DP_CONNECTED and raw 11 to SPP_CONNECTED.
		 */
		public final static int DISCONNECTED = 0;
		public final static int CONNECTED = 1;
		public static final int A2DP_PAIRING = 2;
		public static final int A2DP_CONNECTING = 3;
		public static final int A2DP_CONNECTED = 4;
		public static final int A2DP_FAILURE = 5;
		public static final int A2DP_DISCONNECTED = 6;
		public static final int SPP_CONNECTING = 7;
		public static final int SPP_CONNECTED = 8;
		public static final int SPP_FAILURE = 9;
		public static final int SPP_DISCONNECTED = 10;
		//超时
		public static final int TIMEOUT = 15;
	}

	// 蓝牙设备功能
	public static final class Feature {
		/**
		 * isSupport answers OFF_LINE_ALARM, SET_DEVICE_NAME, DEVICE_ELECTRICFAN and OVER_THE_AIR
		 * from flags parsed out of device frames. Every other value is passed to
		 * bluzManager.isFeatureSupport, and the answer is false before a connection exists.
		 */
		public final static int A2DP = 0;
		public final static int SDCARD = 1;
		public final static int UHOST = 2;
		public final static int REC_PLAYBACK = 3;
		public final static int FOLDER = 4;
		public final static int FM_RADIO = 5;
		public final static int LINE_IN = 6;
		public final static int REC_MIC = 7;
		public final static int REC_FM = 8;
		public final static int REC_AUX = 9;
		public final static int ALARM = 10;
		public final static int RING_BUILDIN = 11;
		public final static int RING_FOLDER = 12;
		public final static int RING_PLAY_LIST = 13;
		public final static int RING_FM = 14;
		public final static int OFF_LINE_ALARM = 15;
		public final static int OVER_THE_AIR = 16;
		public final static int SET_DEVICE_NAME = 17;
		public final static int DEVICE_ELECTRICFAN = 18;
	}

	// 睡眠计时器通知类型
	public static final class SleepCountdownNoticeType {
		public static final int SLEEP_COUNTDOWN_NOTICE_TYPE_START = 1;
		public static final int SLEEP_COUNTDOWN_NOTICE_TYPE_STOP = 2;
	}

	// 监听蓝牙设备连接状态变化
	public interface OnBluetoothDeviceConnectionStateChangedListener {
		/**
		 * DISCONNECTED and TIMEOUT are posted through the handler. Every other state is delivered
		 * directly on whatever thread the library callback runs on.
		 */
		void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device,
				int state);
	}

	// 监听蓝牙设备查找状态
	public interface OnBluetoothDeviceDiscoveryListener {
		void onBluetoothDeviceDiscoveryFinished();

		/**
		 * Called at most once per address during a discovery run. Addresses are compared without
		 * regard to case, and the list is cleared when onDiscoveryFinished arrives.
		 */
		void onBluetoothDeviceDiscoveryFound(BluetoothDevice device);

		void onBluetoothDeviceDiscoveryStarted();
	}

	// 监听蓝牙设备管理器可以正常使用
	public interface OnBluetoothDeviceManagerReadyListener {
		void onBluetoothDeviceManagerReady();
	}

	// 监听蓝牙设备全局UI状态变化
	public interface OnBluetoothDeviceGlobalUIChangedListener {
		void onBluetoothDeviceBatteryChanged(int total, boolean isMute);

		void onBluetoothDeviceEQChanged(int value);

		/**
		 * The int[] holds seven band values, each capped at 120 and then divided by 10, so it is
		 * the same array instance on every call. Example: byte 75 gives 7, and byte 127 is capped
		 * to 120 and gives 12.
		 */
		void onBluetoothDeviceEQChanged(int mode, int[] value);

		/**
		 * key and mode are bytes 5 and 6 of a 0x04/0x11 frame, sign-extended to int.
		 */
		void onBluetoothDeviceKeyChanged(int key, int mode);

		/**
		 * Besides onModeChanged, this is also fired by setMode, by dealWithRecordMode, and by
		 * 0x04/0x62 and 0x04/0x63 frames, which pass the function byte itself (0x62 or 0x63) as
		 * the value.
		 */
		void onBluetoothDeviceModeChanged(int value);

		void onBluetoothDeviceNameChanged(boolean result);

		// type: 1代表A2DP名称，2代表BLE名称
		void onBluetoothDeviceNameChanged(int blueToothType, boolean result);

		/**
		 * The value is bytes 5 and 6 combined by BluetoothByteUtils.bytesToInt.
		 */
		void onBluetoothDeviceVoltageChanged(int value);

		void onBluetoothDeviceVolumeChanged(int value, boolean isMute);
	}

	// 监听蓝牙连接其他状态
	public interface OnBluetoothDeviceBluetoothStatusChangedListener {
		void onBluetoothDeviceBluetoothStatusChanged(int status);
	}

	// 监听设备SN号
	public interface OnBluetoothDeviceSNNumberChangedListener {
		/**
		 * The string is built from bytes 5 through length-2, each cast to char, then trimmed.
		 */
		void onBluetoothDeviceSNNumber(String SNNumberStr);
	}

	// 监听设备电量
	public interface OnBluetoothDeviceBatteryChangedListener {
		/**
		 * Only sent when byte 5 is below 128 as an unsigned value, so the level is always 0 to
		 * 127.
		 */
		void onBluetoothDeviceBatteryChange(int BatteryLevel);
	}

	public interface OnBluetoothDeviceAuxManagerReadyListener {
		void onBluetoothDeviceAuxManagerReady();
	}

	// 监听闹钟设置管理器ready接口
	public interface OnBluetoothDeviceAlarmManagerReadyListener {
		void onBluetoothDeviceAlarmManagerReady();
	}

	// 监听收音机ready接口
	public interface OnBluetoothDeviceRadioManagerReadyListener {
		void onBluetoothDeviceRadioManagerReady();
	}

	// 监听usb音乐管理器ready接口
	public interface OnBluetoothDeviceUsbMusicManagerReadyListener {
		void onBluetoothDeviceUsbMusicManagerReady();
	}

	// 监听本地音乐管理器ready接口
	public interface OnBluetoothDeviceCardMusicManagerReadyListener {
		void onBluetoothDeviceCardMusicManagerReady();
	}

	/**
	 * 监听恢复出厂设置命令状态的接口
	 * */
	public interface OnBluetoothDeviceDefaultSettingsListener {
		void onDefaultSettings(boolean isSuccess);
	}

	/**
	 * 判断当前蓝牙模组是否支持某种功能的接口
	 * */
	public interface OnBluetoothDeviceSupportFunctionListener {
		/**
		 * The list holds 1 and/or 2, meaning byte 5 or byte 6 of an 8-byte 0x02/0x08 reply was
		 * 0x01. The timeout method fires if no such reply arrives within 2 seconds of
		 * getSupportFunction.
		 */
		void onBluetoothDeviceSupportFunctionStatus(List<Integer> array);

		void onBluetoothDeviceSupportFunctionTimeOut();
	}

	/**
	 * 监听获取设备名称对应IC名称的接口
	 * */
	public interface OnBluetoothDeviceICNameListener {
		/**
		 * The name is bytes 5 through length-2 of a 0x02/0x0D reply, each cast to char and
		 * trimmed.
		 */
		void onBluetoothDeviceICNameListener(String name_ic);
	}

	/**
	 * 监听当前蓝牙模组支持EQ的类型
	 * */
	public interface OnBluetoothDeviceSupportEQTypeListener {
		void onBluetoothDeviceSupportEQType(int type);
	}

	/**
	 * 设备反馈命令的监听接口
	 * */
	public interface OnBluetoothDeviceFeedBackCommandListener {
		void onBluetoothDeviceFeedBackCommand(byte[] data);
	}

	public interface OnBluetoothDeviceHotplugChangedListener {
		void onBluetoothDeviceAntennaChanged(boolean isAntennaOn);

		void onBluetoothDeviceCardPlugChanged(boolean isCardPlugged);

		void onBluetoothDeviceLineInPlugChanged(boolean isLineInPlugged);

		void onBluetoothDeviceUhostPlugChanged(boolean isUhostPlugged);
	}

	public interface OnBluetoothDeviceSleepCountdownNoticeChangedListener {
		/**
		 * time is byte 5 as a signed value. on is true only when byte 6 equals 0x01.
		 */
		void onBluetoothDeviceSleepCountdownNoticeChanged(int time, boolean on);
	}

	/**
	 * 监听按键录音可唤醒开关状态的接口
	 * */
	public interface OnBluetoothDeviceKeyRecordWakeUpListener {
		/**
		 * Only called for 0x04/0x1C frames. Byte 5 equal to 1 gives a long press whose key code is
		 * byte 6, and byte 5 equal to 2 gives a single click. onBluetoothDeviceKeyType comes from
		 * 0x02/0x1B replies.
		 */
		void onBluetoothDeviceKeyLongPress(int keyCode);

		void onBluetoothDeviceKeyType(int key);
		
		void onBluetoothDeviceKeySingleClick();
	}

	/**
	 * 监听盒子按键灯光亮度状态的接口
	 * */
	public interface OnBluetoothDeviceKeyLightBrightnessListener {
		/**
		 * Receives byte 5 of both query replies and device reports. The setter only sends values 0
		 * to 3.
		 */
		void onBluetoothDeviceKeyLightBrightnessState(int key);
	}

	public interface OnBluetoothDeviceAboutSoundOperate {
		/**
		 * onAutoPlay is true when byte 5 is 0x02, which matches the encoding
		 * setDeviceISAutoPlayAfterConnected sends for true.
		 */
		void onHintSound(int type);

		void onOutputSound(int type);

		void onAutoPlay(boolean autoPlay);
	}

	public interface OnBluetoothDeviceiBeaconStatusListener {
		void oniBeaconOnOff(boolean isOn);

		/**
		 * uuid is 16 bytes formatted by BluetoothByteUtils.bytesToMacAddress. major and minor are
		 * two-byte values combined by bytesToInt.
		 */
		void oniBeaconInfo(String uuid, int major, int minor);
	}
	
	public interface OnBluetoothDeviceVolumeMaxChangedListener {
		void onBluetoothDeviceVolumeMaxChanged(int volumeMax);
	}
	
	/**
	 * 监听调频收音命令状态的接口
	 * */
	public interface OnBluetoothDeviceFmFrequencyChangedListener {
		/**
		 * The frequency is bytes 7 to 10 of a 0x04/0x0F frame of at least 12 bytes. Byte 5 equal
		 * to 1 selects add; any other value selects delete.
		 */
		void onAddFmFrequencyChanged(int frequency);
		void onDeleteFmFrequencyChanged(int frequency);
	}
	
	public interface TencentListener {
		/**
		 * onReady calls this when a frame passes BluetoothDeviceCommandManager.isValidReply and
		 * its byte 6 is 0x01.
		 */
		void openApplication();
	}
	
	/**
	 * Created eagerly, set to null by clearManagers and rebuilt by getInstance. A rebuilt instance
	 * starts with its own empty non-static listener fields, such as batteryListener, so those must
	 * be set again on it.
	 */
	private static BluetoothDeviceManager instance = new BluetoothDeviceManager();

	static {
		// Runs at class initialisation. If the native library cannot be found, loading fails with
		// UnsatisfiedLinkError before any method can run.
		System.loadLibrary("bluetoothlibrary");
	}

	/**
	 * Set in onConnected and cleared by release. Every method that sends through it checks for
	 * null first, except onModeChanged.
	 */
	private static BluzManager bluzManager;
	private static Context context;
	private static IBluzDevice bluzDevice;
	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth. build then logs an error and
	 * returns null, and the adapter helpers return false.
	 */
	private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * Created in build on the calling thread, so that thread needs a Looper. All delayed
	 * verification steps and posted listener calls run on it.
	 */
	private static Handler handler;
	private static int connectionType;
	/**
	 * Instance field, read only by build and only for the DEFAULT connection type, so it must be
	 * set before build.
	 */
	private boolean a2dpMultipleSupported = false;
	/**
	 * Must be filled by setDeviceType before build. Entry 0 initialises the command manager, and
	 * the whole array is used to match byte 2 of incoming frames and to request versions.
	 */
	private static int[] deviceTypes;
	private static List<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
	/**
	 * null accepts every address. Otherwise an address must start with one of the prefixes,
	 * compared case-sensitively.
	 */
	private static String[] macAddressPrefixes;
	private static boolean ready;
	/**
	 * Counts consecutive failure reports. The first two trigger another connect, and the third is
	 * reported as a failure and resets the count to 0.
	 */
	private static int a2dpRetryCount;
	private static int sppRetryCount;
	/**
	 * Starts true and is set back to true only by resetConnectionState. Most state callbacks clear
	 * it, and connect's timer reports TIMEOUT only if it is still true 5 seconds later.
	 */
	private static boolean timeoutArmed = true;
	/**
	 * When true, build reports STATE_NOT_ENABLE for a disabled adapter instead of trying to enable
	 * it.
	 */
	private static boolean bluetoothOperationNotice;
	/**
	 * pendingMode holds the last value given to setMode. lastMode is compared against the folded
	 * mode in onModeChanged.
	 */
	private static int currentMode = Mode.UNKNOWN - 1, lastMode = currentMode,
			pendingMode = currentMode;
	private static IRadioManager bluzRadioManager;
	private static IAlarmManager bluzAlarmManager;
	private static IAuxManager bluzAuxManager;
	private static IMusicManager bluzMusicManager;
	private static BluetoothDeviceAuxManager auxManager;
	private static BluetoothDeviceAlarmManager alarmManager;
	private static BluetoothDeviceUsbMusicManager usbMusicManager;
	private static BluetoothDeviceCardMusicManager cardMusicManager;
	private static BluetoothDeviceRadioManager radioManager;
	private static boolean cardPlugged, lineInPlugged, uhostPlugged;
	private static String firmwareVersion;
	private static boolean overTheAirSupported;
	private static String firmwareDeviceID;
	private static String firmwareDeviceIDTest;
	/**
	 * Byte 2 of the last frame accepted by parseDeviceInfo.
	 */
	private byte deviceCode;
	/**
	 * 20-byte iBeacon payload: 16 UUID bytes, then two major bytes and two minor bytes, rewritten
	 * by each valid setDeviceiBeaconInfoWithUUID call.
	 */
	private byte[] uuidBytes = new byte[20];

	/**
	 * Set from 0x02/0x01 and 0x02/0x0B frames, and reset to false when a connection ends.
	 */
	private static boolean offLineAlarmSupported;
	private static boolean setDeviceNameSupported;
	private static boolean electricFanSupported;
	/**
	 * Each flag turns true in its library sub-manager's ready callback. It is cleared by
	 * resetReadyFlagsForMode when another mode is entered, and by resetConnectionState.
	 */
	private static boolean cardMusicManagerReady;
	private static boolean usbMusicManagerReady;
	private static boolean radioManagerReady;
	private static boolean alarmManagerReady;
	private static boolean auxManagerReady;
	/**
	 * Reset to 0 whenever old or new verification succeeds in onReady.
	 */
	private int verifyFailCount = 0;

	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private BluetoothDeviceManager() {
	}

	// 切换模式时重置除当前模式外其他管理器的ready状态
	private void resetReadyFlagsForMode(int mode) {
		// Leaves the target mode's own flag alone; that flag turns true only when the matching
		// sub-manager reports ready. Example: LINE_IN clears card, USB, radio and alarm but keeps
		// auxManagerReady. Any mode not listed here changes nothing.
		switch (mode) {
		case Mode.CARD:
			usbMusicManagerReady = false;
			radioManagerReady = false;
			alarmManagerReady = false;
			auxManagerReady = false;
			break;

		case Mode.USB:
			cardMusicManagerReady = false;
			radioManagerReady = false;
			alarmManagerReady = false;
			auxManagerReady = false;
			break;

		case Mode.LINE_IN:
			cardMusicManagerReady = false;
			usbMusicManagerReady = false;
			radioManagerReady = false;
			alarmManagerReady = false;
			break;

		case Mode.RADIO:
			cardMusicManagerReady = false;
			usbMusicManagerReady = false;
			alarmManagerReady = false;
			auxManagerReady = false;
			break;

		case Mode.ALARM:
			cardMusicManagerReady = false;
			usbMusicManagerReady = false;
			radioManagerReady = false;
			auxManagerReady = false;
			break;
		}
	}

	/**
	 * A null device or null address is rejected before the prefix test.
	 */
	private boolean isAcceptedDevice(BluetoothDevice bluetoothDevice) {
		return bluetoothDevice != null && bluetoothDevice.getAddress() != null
				&& isAcceptedAddress(bluetoothDevice.getAddress());
	}

	/**
	 * Returns at the first prefix that matches. Example: with prefixes {"AA:BB", "CC"},
	 * "CC:01:..." fails the first test and passes the second. An empty prefix array accepts
	 * nothing.
	 */
	private boolean isAcceptedAddress(final String macAddress) {
		boolean isAccept = true;
		if (macAddressPrefixes == null) {
			isAccept = true;
		} else {
			isAccept = false;
			for (String prefix : macAddressPrefixes) {
				isAccept = macAddress.startsWith(prefix);
				if (isAccept) {
					break;
				}
			}
		}
		return isAccept;
	}

	private boolean matchesDeviceType(byte[] data) {
		boolean matches = false;
		// Compares byte 2, as a signed byte, with each configured type. A zero byte 2 never
		// matches.
		for (int deviceType : deviceTypes) {
			if (data[2] != 0 && data[2] == deviceType) {
				matches = true;
				break;
			}
		}
		return matches;
	}

	private void parseDeviceInfo(byte[] data) {
		// Acts only on frames that start with 0x0D, end with 0x0E, and have bytes 3 and 4 equal to
		// 0x02 and 0x01. Frames of any length other than 9 or 15 leave every field unchanged.
		if (data[0] == 0x0D && data[data.length - 1] == 0x0E
				&& data[3] == 0x02 && data[4] == 0x01) {
			deviceCode = data[2];
			if (data.length == 9) {
				// Bytes are printed as signed values, so bytes 1, 2, 3 give "1.2.3".
				firmwareVersion = data[5] + "." + data[6] + "." + data[7];
				if (ToastRepeater.enabled) {
					startVerifyTimeout();
				}
			} else if (data.length == 15) {
				firmwareVersion = data[5] + "." + data[6] + "." + data[7];
				overTheAirSupported = data[8] == 0x01;
				// The two-byte number from bytes 9 and 10, then "-", then the unsigned values of
				// bytes 11 and 12 joined with no separator. Example: bytes 11 and 12 of 5 and 10
				// give a suffix of "510". The test ID also appends byte 13.
				firmwareDeviceID = BluetoothByteUtils.bytesToInt(new byte[] {
						data[9], data[10] })
						+ "-"
						+ BluetoothByteUtils.unsignedByte(data[11])
						+ BluetoothByteUtils.unsignedByte(data[12]);
				firmwareDeviceIDTest = BluetoothByteUtils.bytesToInt(new byte[] {
						data[9], data[10] })
						+ "-"
						+ BluetoothByteUtils.unsignedByte(data[11])
						+ BluetoothByteUtils.unsignedByte(data[12])
						+ BluetoothByteUtils.unsignedByte(data[13]);
				if (ToastRepeater.enabled) {
					startVerifyTimeout();
				}
			}
		}
	}

	/**
	 * Byte 3 is the category, the same value the query methods pass as the second argument of
	 * buildFrameInts (0x02 for queries, 0x04 for device reports), and byte 4 is the function code.
	 * Frames shorter than 5 bytes or with any other category are dropped.
	 */
	private void dispatchCommand(byte[] command) {
		if (command == null || command.length < 5) {
			return;
		}
		switch (command[3]) {
		case 0x02: {
			if (command.length < 4) {
				return;
			}
			switch (command[4]) {
			case 0x0c:
				if (supportEQTypeListener != null && command.length > 5) {
					supportEQTypeListener
							.onBluetoothDeviceSupportEQType(command[5]);
				}
				break;

			case 0x0d:
				if (null != icNameListener) {
					// No callback when the frame is only 5 bytes or byte 5 is 0x0E.
					if (command.length > 5 && command[5] != (byte) 0x0E) {
						icNameListener.onBluetoothDeviceICNameListener(bytesToICName(command));
					}
				}
				break;

			case 0x01:// 获取设备的基本信息以支持的功能
				// A 7-byte info reply sets the offline-alarm flag from byte 5: 1 gives true, 2
				// gives false, anything else is only logged. parseDeviceInfo still runs, but it
				// only changes anything for 9- or 15-byte frames.
				if (command.length == 7) {
					if (command[5] == 0x01) {
						offLineAlarmSupported = true;
					} else if (command[5] == 0x02) {
						offLineAlarmSupported = false;
					} else {
						CommandLogger.info("命令无效！");
					}
				}
				parseDeviceInfo(command);
				break;

			case 0x07:
				parseVoltage(command);
				break;

			case 0x10:
				handleIBeacon(command);
				break;

			case 0x1F:
				// A 0x1F query from the device is answered at once with the 0x02/0x1F/0x02 frame.
				sendBluetoothDeviceConnectedTypeCommand();
				break;
			case 0x0E:
				handleVolumeMax(command);
				break;
			case 0x13:
				handleSNNumber(command);
				break;
			case (byte) 0x14:
				handleBattery(command);
				break;
			case (byte) 0x1B:
				handleKeyMessage(command);
				break;
			case (byte) 0x15:
			case (byte) 0x16:
			case (byte) 0x17:
				handleSoundOperate(command);
				break;
			case (byte) 0x18:
				handleKeyLightBrightness(command);
				break;
			case 0x0B:// 判断设备属性，为0表示都不支持，否则按位判断
				// 第0位为1，表示支持设备名称修改
				// 第2位为1，表示支持离线闹钟
				// 第3位为1，表示支持电风扇
				if (command.length < 7) {
					break;
				}
				if (command[6] == 0) {
					offLineAlarmSupported = false;
					setDeviceNameSupported = false;
					electricFanSupported = false;
				} else {
					if (BluetoothByteUtils.getBit(command[6], 0) == 1) {
						setDeviceNameSupported = true;
					}
					if (BluetoothByteUtils.getBit(command[6], 2) == 1) {
						offLineAlarmSupported = true;
					}
					if (BluetoothByteUtils.getBit(command[6], 3) == 1) {
						electricFanSupported = true;
					}
				}
				break;
			case 0x08:
				// Function 0x08 is shared. Frames longer than 12 bytes carry custom EQ values; an
				// 8-byte frame answers getSupportFunction. Example: bytes 5 and 6 of 1 and 0
				// append 1 to the list.
				if(command.length > 12){
					handleEQ(command);
				}else if(supportFunctionListener != null && command.length == 8){
					for (int i = 5; i < 7; i++) {
						if (command[i] == 0x01) {
							supportFunctions.add(i - 4);
						}

					}
					// Set before the callback so the 2-second timeout posted by getSupportFunction
					// sees the answer and stays silent. The list keeps growing until
					// getSupportFunction clears it.
					supportFunctionAnswered = true;
					supportFunctionListener.onBluetoothDeviceSupportFunctionStatus(supportFunctions);
				}
				break;
			default:
				break;
			}
		}
		break;

		case 0x04: {
			switch (command[4]) {
			case 0x02:
				// Byte 5 selects the name type (1 or 2) and byte 6 the result (1 success, 2
				// failure). Other values are only logged.
				if (globalUIChangedListener != null && command.length > 6) {
					if (command[5] == (byte) 0x01) {
						if (command[6] == (byte) 0x01) {
							globalUIChangedListener
									.onBluetoothDeviceNameChanged(1, true);
						} else if (command[6] == (byte) 0x02) {
							globalUIChangedListener
									.onBluetoothDeviceNameChanged(1, false);
						} else {
							CommandLogger.info("命令错误！");
						}
					} else if (command[5] == (byte) 0x02) {
						if (command[6] == (byte) 0x01) {
							globalUIChangedListener
									.onBluetoothDeviceNameChanged(2, true);
						} else if (command[6] == (byte) 0x02) {
							globalUIChangedListener
									.onBluetoothDeviceNameChanged(2, false);
						} else {
							CommandLogger.info("命令错误！");
						}
					}
				}
				break;
			case 0x05:
				if (sleepCountdownNoticeListener != null && command.length > 6) {
					if (command[3] == 0x04 && command[4] == 0x05) {
						boolean isBoolean = false;
						if (command[6] == (byte) 0x01) {
							isBoolean = true;
						} else {
							isBoolean = false;
						}

						sleepCountdownNoticeListener
								.onBluetoothDeviceSleepCountdownNoticeChanged(
										command[5], isBoolean);
					} else {
						CommandLogger.info("The command is invalid!");
					}
				}
				break;
			case (byte) 0x07:
				parseVoltage(command);
				break;
			case (byte) 0x08:
				if (command.length > 12) {
					handleEQ(command);
				}
				break;
			case (byte) 0x1B:
			case (byte) 0x1C:
				handleKeyMessage(command);
				break;
			case (byte) 0x0E:
				handleVolumeMax(command);
				break;
			case (byte) 0x0F:
				if (fmFrequencyListener != null && command.length > 11) {
					int frequency =
							BluetoothByteUtils.bytesToInt(new byte[]{command[7], command[8], command[9], command[10]});
					if (command[5] == 1)
						fmFrequencyListener.onAddFmFrequencyChanged(frequency);
					else
						fmFrequencyListener.onDeleteFmFrequencyChanged(frequency);
				}
				break;
			case (byte) 0x10:
				handleIBeacon(command);
				break;
			case (byte) 0x11:
				if (globalUIChangedListener != null && command.length > 6) {
					globalUIChangedListener.onBluetoothDeviceKeyChanged(
							command[5], command[6]);
				}
				break;
			case (byte) 0x13:
				handleSNNumber(command);
				break;
			case (byte) 0x14:
				handleBattery(command);
				break;
			case (byte) 0x15:
			case (byte) 0x16:
			case (byte) 0x17:
				handleSoundOperate(command);
				break;
			case (byte) 0x18:
				handleKeyLightBrightness(command);
				break;
			case (byte) 0x61:
				// Byte 5 equal to 1 reports success. Any other value reports failure.
				if (defaultSettingsListener != null && command.length > 5) {
					if (command[5] == 1) {
						defaultSettingsListener.onDefaultSettings(true);
					} else {
						defaultSettingsListener.onDefaultSettings(false);
					}
				}
				break;
			case 0x62:
			case 0x63:
				// The mode reported here is the function byte, so the listener receives 0x62 or
				// 0x63 rather than a Mode constant.
				if (globalUIChangedListener != null) {
					globalUIChangedListener.onBluetoothDeviceModeChanged(
							command[4]);
				}
				break;
			}
		}
		break;
		}
	}

	/**
	 * Query replies (category 0x02) and device reports (0x04) both deliver byte 5 unchanged.
	 */
	private void handleKeyLightBrightness(byte[] command) {
		if (command.length < 6 || keyLightBrightnessListener == null) {
			return;
		}
		switch (command[3]) {
		case 0x02:// 查询按钮灯光亮度状态
			keyLightBrightnessListener.onBluetoothDeviceKeyLightBrightnessState(command[5]);
			break;

		case 0x04:// 板子端上报按键灯光亮度状态
			keyLightBrightnessListener.onBluetoothDeviceKeyLightBrightnessState(command[5]);
			break;
		}
	}
	
	/**
	 * Static, so it can run without an instance. It re-announces mode 20 only when that is already
	 * the current mode.
	 */
	public static void dealWithRecordMode(){
		if (currentMode == 20) {
			if (globalUIChangedListener != null) {
				globalUIChangedListener.onBluetoothDeviceModeChanged(20);
			}
		}
	}

	/**
	 * Dropped when no key listener is set or the frame is shorter than 6 bytes. Category 0x02
	 * reports the key type; category 0x04 with function 0x1C reports presses, while 0x1B reports
	 * are ignored.
	 */
	private void handleKeyMessage(byte[] command) {
		Log.e("handleKeyMessageCommand", Arrays.toString(command));
		if (command.length < 6 || keyRecordWakeUpListener == null) {
			return;
		}
		switch (command[3]) {
		case 0x02:// 按键类型
			keyRecordWakeUpListener.onBluetoothDeviceKeyType(command[5]);
			break;

		case 0x04:
			if (command[4] == 0x1b)// 0x1b 不做处理
			{

			} else if (command[4] == 0x1c)// 收到按键信号
			{
				if (command[5] == 1)// 长按
				{
					if (command.length > 6) {
						keyRecordWakeUpListener.onBluetoothDeviceKeyLongPress(command[6]);
					}
				} else if (command[5] == 2) {// 单击
					keyRecordWakeUpListener.onBluetoothDeviceKeySingleClick();
				}
			}
			break;
		}
	}

	/**
	 * Function byte 4 decides the callback (0x15 hint sound, 0x16 output, 0x17 auto play), and
	 * byte 5 carries the value.
	 */
	private void handleSoundOperate(byte[] command) {
		Log.e("handlerAboutSoundOperateCommand:", Arrays.toString(command));
		if (null != aboutSoundOperateListener && command.length > 5) {
			switch (command[4]) {
			case (byte) 0x15:
				aboutSoundOperateListener.onHintSound(command[5]);
				break;
			case (byte) 0x16:
				aboutSoundOperateListener.onOutputSound(command[5]);
				break;
			case (byte) 0x17:
				if (command[5] == 0x02) {
					aboutSoundOperateListener.onAutoPlay(true);
				} else {
					aboutSoundOperateListener.onAutoPlay(false);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The unsigned test keeps only bytes 0 to 127, so the signed value passed on is never
	 * negative.
	 */
	private void handleBattery(byte[] command) {
		if (batteryListener != null && command.length > 5
				&& BluetoothByteUtils.unsignedByte(command[5]) < 128) {
			batteryListener.onBluetoothDeviceBatteryChange(command[5]);
		}
	}

	/**
	 * null before a connection and again after release.
	 */
	public static BluzManager getBluzManager() {
		return bluzManager;
	}

	/**
	 * Throws on a null context. Only the application context is kept, and a new instance is
	 * created here if clearManagers has set the old one to null.
	 */
	public static BluetoothDeviceManager getInstance(Context context) {
		if (context != null) {
			BluetoothDeviceManager.context = context.getApplicationContext();
		} else {
			throw new RuntimeException("The context is null!");
		}
		if (instance == null) {
			instance = new BluetoothDeviceManager();
		}
		return instance;
	}

	/**
	 * Copies bytes 5 through length-2. Example: a 10-byte frame copies bytes 5 to 8, and a 6-byte
	 * frame gives an empty string.
	 */
	private void handleSNNumber(byte[] command) {
		if (snNumberListener != null && command.length >= 6) {
			byte[] snNumberByte = new byte[command.length - 6];
			if (snNumberByte.length != 0) {
				System.arraycopy(command, 5, snNumberByte, 0, command.length - 6);
			}
			String SNNumberStr = bytesToString(snNumberByte);
			snNumberListener.onBluetoothDeviceSNNumber(SNNumberStr);
		}
	}

	/**
	 * Byte 5 picks the sub-command. For 0x02, the switch state is byte 6 in an 8-byte frame or
	 * byte 7 in a 9-byte frame. For 0x01, a 27-byte frame has the UUID at bytes 6 to 21 and
	 * major/minor at 22-23 and 24-25, while a 28-byte frame shifts all of these by one. Any other
	 * length is ignored.
	 */
	private void handleIBeacon(byte[] command) {
		if (null != iBeaconStatusListener && command.length > 5) {
			switch (command[5]) {
			case 0x02:
				if (command.length == 8) {
					if (command[6] == 0x01) {
						iBeaconStatusListener.oniBeaconOnOff(true);
					} else {
						iBeaconStatusListener.oniBeaconOnOff(false);
					}
				} else if (command.length == 9) {
					if (command[7] == 0x01) {
						iBeaconStatusListener.oniBeaconOnOff(true);
					} else {
						iBeaconStatusListener.oniBeaconOnOff(false);
					}
				}

				break;

			case 0x01:
				String UUIDStr;
				if (command.length == 27) {
					byte[] uuidByteBuffer = new byte[16];
					System.arraycopy(command, 6, uuidByteBuffer, 0, 16);
					UUIDStr = BluetoothByteUtils
							.bytesToMacAddress(uuidByteBuffer);
					iBeaconStatusListener.oniBeaconInfo(UUIDStr,
							BluetoothByteUtils.bytesToInt(new byte[] {
									command[22], command[23] }),
							BluetoothByteUtils.bytesToInt(new byte[] {
									command[24], command[25] }));
				} else if (command.length == 28) {
					byte[] uuidByteBuffer = new byte[16];
					System.arraycopy(command, 7, uuidByteBuffer, 0, 16);
					UUIDStr = BluetoothByteUtils
							.bytesToMacAddress(uuidByteBuffer);
					iBeaconStatusListener.oniBeaconInfo(UUIDStr,
							BluetoothByteUtils.bytesToInt(new byte[] {
									command[23], command[24] }),
							BluetoothByteUtils.bytesToInt(new byte[] {
									command[25], command[26] }));
				}
				break;
			}
		}
	}
	
	/**
	 * Only a frame of exactly 7 bytes is accepted. The maximum is byte 5.
	 */
	private void handleVolumeMax(byte[] command){
		if ((null != volumeMaxChangedListener) && (command.length == 7)) {
			volumeMaxChangedListener.onBluetoothDeviceVolumeMaxChanged(command[5]);
		}
	}

	private String bytesToString(byte[] snNumberByte) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < snNumberByte.length; i++) {
			stringBuffer.append((char) snNumberByte[i]);
		}
		return stringBuffer.toString().trim();
	}

	/**
	 * Skips the five header bytes and the final byte of the frame.
	 */
	private String bytesToICName(byte[] name) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 5; i < name.length - 1; i++) {
			stringBuffer.append((char) name[i]);
		}
		return stringBuffer.toString().trim();
	}

	private final static int MAX_EQ = 120;

	/**
	 * The same array is filled and passed on every EQ report, so a listener that keeps the
	 * reference sees later reports overwrite it.
	 */
	private int eqValues[] = new int[7];

	// 解析设备上报的自定义EQ值
	private void handleEQ(byte[] command) {
		for (int i = 0; i < 7; i++) {
			eqValues[i] = Math.min(command[i + 6], MAX_EQ);
			eqValues[i] = eqValues[i] / 10;
		}
		if (globalUIChangedListener != null) {
			globalUIChangedListener.onBluetoothDeviceEQChanged(command[5],
					eqValues);
		}
	}

	private void parseVoltage(byte[] command) {
		if (globalUIChangedListener != null && command.length > 6) {
			globalUIChangedListener
					.onBluetoothDeviceVoltageChanged(BluetoothByteUtils
							.bytesToInt(new byte[] { command[5], command[6] }));
		}
	}

	/**
	 * Requests the version now. After 4 seconds, if the repeater is still enabled, it requests
	 * again, and 2 seconds after that it calls showVerifyTimeout, 6 seconds in all.
	 */
	private void startVerifyTimeout() {
		VersionCommandSender.requestVersion(context, deviceTypes);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ToastRepeater.enabled) {
					VersionCommandSender.requestVersion(context, deviceTypes);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.e("showToastDialog", "校验后超时！");
							showVerifyTimeout();
						}
					}, 2000);
				}
			}
		}, 4000);
	}

	private void showVerifyTimeout() {
		// 只读取状态，不做提示
		boolean enabled = ToastRepeater.enabled;
	}

	/**
	 * Also sets instance to null, so callers must use getInstance again. It does not touch
	 * bluzDevice, deviceTypes, the MAC filter or the static listeners.
	 */
	private void clearManagers() {
		a2dpRetryCount = 0;
		sppRetryCount = 0;
		connectionType = 0;
		bluetoothOperationNotice = false;
		cardPlugged = false;
		lineInPlugged = false;
		uhostPlugged = false;
		bluzMusicManager = null;
		bluzRadioManager = null;
		bluzAlarmManager = null;
		bluzAuxManager = null;
		bluzManager = null;
		instance = null;
	}

	/**
	 * When called from release, bluzManager is already null, so the release call here is skipped.
	 * From onDisconnected it releases the manager but keeps the reference.
	 */
	private void resetConnectionState() {
		offLineAlarmSupported = false;
		setDeviceNameSupported = false;
		electricFanSupported = false;
		firmwareVersion = null;
		overTheAirSupported = false;
		firmwareDeviceID = null;
		firmwareDeviceIDTest = null;
		ready = false;
		discoveredDevices = new ArrayList<BluetoothDevice>();
		timeoutArmed = true;
		currentMode = Mode.UNKNOWN - 1;
		lastMode = currentMode;
		pendingMode = currentMode;
		verifyFailCount = 0;
		ToastRepeater.stop();
		cardMusicManagerReady = false;
		usbMusicManagerReady = false;
		radioManagerReady = false;
		alarmManagerReady = false;
		auxManagerReady = false;
		usbMusicManager = null;
		cardMusicManager = null;
		radioManager = null;
		alarmManager = null;
		auxManager = null;
		if (bluzManager != null) {
			bluzManager.release();
		}
	}

	private void initReadyState() {
	}

	public void addBluetoothDeviceFrequency(int frequency) {
		// Frames use category 0x03 (0x02 + 1), function 0x0F and sub-command 0x01, followed by the
		// four bytes of intToBytes(frequency). Example: 98100 passes the check; 86000 is only
		// logged.
		if (frequency >= 87000) {
			byte[] fbytes = BluetoothByteUtils.intToBytes(frequency);
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0xFF, 0x02 + 1, 0x0F, 0x01, fbytes[0], fbytes[1],
							fbytes[2], fbytes[3]));
		} else {
			Log.e("BluetoothDeviceManager", "Please set the value of frequency must not less than 87500!");
		}
	}

	/**
	 * Must follow getInstance and setDeviceType; otherwise it throws. It returns null when there
	 * is no adapter. The device object is created only while bluzDevice is null, and release does
	 * not clear it, so later build calls reuse it and keep its listeners.
	 */
	public BluetoothDeviceManager build() {
		if (!BluetoothDeviceCommandManager.isKnownDeviceTypes(deviceTypes)) {
			throw new RuntimeException("When you try to initialize "
					+ "BluetoothDeviceManager, you should call the method "
					+ "setDeviceType(int... deviceType) after the method "
					+ "getIntance(Context context) " + "and before the method "
					+ "build() !");
		} else if (bluetoothAdapter == null) {
			CommandLogger.error("Your device doesn't support Bluetooth!");
			return null;
		} else {
			handler = new Handler();
			context.startService(new Intent(context,
					BluetoothStateService2.class));
			if (bluzDevice == null) {
				switch (connectionType) {
				case ConnectionType.DEFAULT:
				default:
					bluzDevice = BluzDeviceFactory.getDevice(context);
					bluzDevice.setConnectDataChanelBackgroundSupport(true);
					if (a2dpMultipleSupported) {
						bluzDevice.setA2dpMutipleSupport(true);
					}
					break;
				case ConnectionType.SPP:
					bluzDevice = BluzDeviceFactory.getDevice(context, "SPP");
					break;
				case ConnectionType.SPP_ONLY:
					bluzDevice = BluzDeviceFactory.getDevice(context,
							"SPP_ONLY");
					break;
				case ConnectionType.BLE:
					bluzDevice = BluzDeviceFactory.getDevice(context, "BLE");
					break;
				}
				if (bluzDevice != null) {
					// Only the first configured device type is given to the command manager.
					BluetoothDeviceCommandManager.init(deviceTypes[0]);
					// If the adapter is off, the notice flag decides between only reporting
					// STATE_NOT_ENABLE and calling enable, which reports STATE_ENABLE_FAILURE when
					// it returns false.
					if (!bluzDevice.isEnabled()) {
						if (bluetoothOperationNotice) {
							if (bluetoothStatusListener != null) {
								bluetoothStatusListener
										.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_NOT_ENABLE);
							}
						} else if (!bluzDevice.enable()) {
							if (bluetoothStatusListener != null) {
								bluetoothStatusListener
										.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_ENABLE_FAILURE);
							}
						}
					}
				}
				bluzDevice.setOnDiscoveryListener(this);
				bluzDevice.setOnConnectionListener(this);
			}
			return instance;
		}
	}

	public boolean cancelDiscovery() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.cancelDiscovery();
		}
		return false;
	}

	/**
	 * Stops any running discovery first. Each call starts a new Timer thread whose task, 5 seconds
	 * later, posts TIMEOUT to the handler if timeoutArmed is still true. It does not re-arm the
	 * flag itself.
	 */
	public void connect(final BluetoothDevice bluetoothDevice) {
		if (isDiscovering()) {
			cancelDiscovery();
		}
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (timeoutArmed) {
					if(connectionStateListener !=null){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								connectionStateListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.TIMEOUT);
							}
						});
					}
				}
			}
		}, 5000);

		if (bluzDevice != null) {
			bluzDevice.connect(bluetoothDevice);
		}
	}

	// 删除FM收音机频率
	public void deleteBluetoothDeviceFrequency(int frequency) {
		// Same frame as the add method, but with sub-command 0x02.
		if (frequency >= 87000) {
			byte[] fbytes = BluetoothByteUtils.intToBytes(frequency);
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0xFF, 0x02 + 1, 0x0F, 0x02, fbytes[0], fbytes[1],
							fbytes[2], fbytes[3]));
		} else {
			Log.e("BluetoothDeviceManager", "Please set the value of frequency must not less than 87500!");
		}
	}

	public boolean disableBluetooth() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.disable();
		}
		return false;
	}

	/**
	 * The library disconnect runs on a new thread, so the caller is not blocked. Completion
	 * arrives through onDisconnected.
	 */
	public void disconnect(final BluetoothDevice bluetoothDevice) {
		if (bluzDevice != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					bluzDevice.disconnect(bluetoothDevice);
				}
			}).start();
		}
	}

	public void disconnectDataChanel(final BluetoothDevice bluetoothDevice) {
		if (bluzDevice != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					bluzDevice.disconnectDataChanel(bluetoothDevice);
				}
			}).start();
		}
	}

	public boolean enableBluetooth() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.enable();
		}
		return false;
	}

	public BluetoothDeviceAlarmClockManager getBluetoothDeviceAlarmClockManager() {
		return BluetoothDeviceAlarmClockManager.getInstance();
	}

	/**
	 * null until onModeChanged enters ALARM mode, and set back to null by resetConnectionState.
	 */
	public BluetoothDeviceAlarmManager getBluetoothDeviceAlarmManager() {
		return alarmManager;
	}

	public BluetoothDeviceAromatherapyEquipmentManager getBluetoothDeviceAromatherapyEquipmentManager() {
		return BluetoothDeviceAromatherapyEquipmentManager.getInstance();
	}

	public BluetoothDeviceAuxManager getBluetoothDeviceAuxManager() {
		return auxManager;
	}

	public BluetoothDeviceBuildingBlockManager getBluetoothDeviceBuildingBlockManager() {
		return BluetoothDeviceBuildingBlockManager.getInstance();
	}

	public BluetoothDeviceCardMusicManager getBluetoothDeviceCardMusicManager() {
		return cardMusicManager;
	}

	public BluetoothDeviceColorLampManager getBluetoothDeviceColorLampManager() {
		return BluetoothDeviceColorLampManager.getInstance();
	}

	public BluetoothDeviceCommonLampManager getBluetoothDeviceCommonLampManager() {
		return BluetoothDeviceCommonLampManager.getInstance();
	}

	public BluetoothDevice getBluetoothDeviceConnected() {
		if (bluzDevice != null) {
			return bluzDevice.getConnectedDevice();
		}
		return null;
	}

	public BluetoothDevice getBluetoothDeviceConnectedA2dp() {
		if (bluzDevice != null) {
			return bluzDevice.getConnectedA2dpDevice();
		}
		return null;
	}

	public BluetoothDeviceElectricFanManager getBluetoothDeviceElectricFanManager() {
		return BluetoothDeviceElectricFanManager.getInstance();
	}

	public BluetoothDeviceFmSenderManager getBluetoothDeviceFmSenderManager() {
		return BluetoothDeviceFmSenderManager.getInstance();
	}

	/**
	 * 获取蓝牙盒子按键灯光亮度状态
	 * */
	public void getBluetoothDeviceKeyLightBrightnessState() {
		// Query frames have the form 0xFF, 0x02, function. The reply comes back through onReady
		// and dispatchCommand with the same function byte.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x18));
	}

	public BluetoothDeviceLEDPanelManager getBluetoothDeviceLEDPanelManager() {
		return BluetoothDeviceLEDPanelManager.getInstance();
	}

	public BluetoothDeviceOBDManager getBluetoothDeviceOBDManager() {
		return BluetoothDeviceOBDManager.getInstance();
	}

	public BluetoothDevicePiggyBankManager getBluetoothDevicePiggyBankManager() {
		return BluetoothDevicePiggyBankManager.getInstance();
	}

	public BluetoothDeviceRadioManager getBluetoothDeviceRadioManager() {
		return radioManager;
	}

	public BluetoothDeviceReadingPenManager getBluetoothDeviceReadingPenManager() {
		return BluetoothDeviceReadingPenManager.getInstance();
	}

	public BluetoothDeviceRemoteControllerManager getBluetoothDeviceRemoteControllerManager() {
		return BluetoothDeviceRemoteControllerManager.getInstance();
	}

	public BluetoothDeviceRobotManager getBluetoothDeviceRobotManager() {
		return BluetoothDeviceRobotManager.getInstance();
	}

	public BluetoothDeviceSoundBoxManager getBluetoothDeviceSoundBoxManager() {
		return BluetoothDeviceSoundBoxManager.getInstance();
	}

	public BluetoothDeviceTranslateManager getBluetoothDeviceTranslateManager() {
		return BluetoothDeviceTranslateManager.getInstance();
	}

	public BluetoothDeviceUsbMusicManager getBluetoothDeviceUsbMusicManager() {
		return usbMusicManager;
	}

	/**
	 * Returns -2 until the first mode report, and the folded value after that.
	 */
	public int getCurrentMode() {
		return currentMode;
	}

	// 获取当前电压
	public void getCurrentVoltage() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x07));
	}

	// 获取当前的EQ状态值
	public void getCustomEQ() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x08));
	}

	/**
	 * 获取设备当前电量
	 * */
	public void getDeviceBattery() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x14));
	}

	/**
	 * 获取提示音
	 */
	public void getDeviceHintSoundNumber() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x15));
	}

	/**
	 * 获取设备是否链接后自动播歌
	 * */
	public void getDeviceISAutoPlayAfterConnected() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x17));
	}

	/**
	 * 获取盒子输出音频设备
	 */
	public void getDeviceOutputSound() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x16));
	}

	/**
	 * 获取SN号
	 * */
	public void getDeviceSNNumber() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x13));
	}

	/**
	 * 获取iBeacon信息（UUID）
	 * */
	public void getDeviceiBeaconInfoWithUUID() {
		// iBeacon queries share function 0x10: payload 0x01 asks for UUID, major and minor, and
		// 0x02 asks for the on/off state.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x10, new int[] { 0x01 }));
	}

	/**
	 * 获取iBeacon开关状态
	 * */
	public void getDeviceiBeaconSwitchState() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x10, new int[] { 0x02 }));
	}

	/**
	 * null until a 15-byte device info frame arrives, and null again after a disconnect.
	 */
	public String getFirmwareDeviceID() {
		return firmwareDeviceID;
	}

	public String getFirmwareDeviceIDTest() {
		return firmwareDeviceIDTest;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Returns null when no BluzManager exists.
	 */
	public List<BluetoothDeviceMusicFolderEntity> getMusicFolder() {
		if (bluzManager != null) {
			return BluetoothDeviceMusicFolderEntity.from(bluzManager
					.getMusicFolderList());
		}
		return null;
	}

	public OnBluetoothDeviceBluetoothStatusChangedListener getOnBluetoothDeviceBluetoothStatusListener() {
		return bluetoothStatusListener;
	}

	/**
	 * 获取模组支持的EQ类型，支持标准EQ还是标准EQ+自定义EQ
	 * */
	public void getSupportEQType(
			OnBluetoothDeviceSupportEQTypeListener supportEQTypeListener) {
		// The listener is stored before the request is sent, so the 0x02/0x0C reply finds it.
		this.supportEQTypeListener = supportEQTypeListener;
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x0C));
	}

	/**
	 * 判断设备支持的功能
	 * */
	public void getSupportFunction(OnBluetoothDeviceSupportFunctionListener l) {
		// Clears earlier results and the answered flag, then sends the query. The new Handler uses
		// the calling thread's Looper, and its 2-second check reads supportFunctionListener at the
		// moment it fires.
		supportFunctions.clear();
		supportFunctionAnswered = false;
		this.supportFunctionListener = l;
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x08));
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!supportFunctionAnswered) {
					supportFunctionListener.onBluetoothDeviceSupportFunctionTimeOut();
				}
			}
		}, 2000);
	}

	/**
	 * 获取IC名称
	 * */
	public void getSupportICName(OnBluetoothDeviceICNameListener l) {
		this.icNameListener = l;
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x0D));
	}
	
	public void getVolumeMax(){
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x0E));
	}

	/**
	 * Some listener fields are static and shared, others belong to this instance and are lost when
	 * clearManagers replaces the instance.
	 */
	private OnBluetoothDeviceBatteryChangedListener batteryListener;
	private OnBluetoothDeviceSNNumberChangedListener snNumberListener;
	private static OnBluetoothDeviceiBeaconStatusListener iBeaconStatusListener;
	private static OnBluetoothDeviceVolumeMaxChangedListener volumeMaxChangedListener;
	private static OnBluetoothDeviceFmFrequencyChangedListener fmFrequencyListener;
	private static OnBluetoothDeviceAboutSoundOperate aboutSoundOperateListener;
	private OnBluetoothDeviceSupportFunctionListener supportFunctionListener;
	private boolean supportFunctionAnswered;
	private static OnBluetoothDeviceBluetoothStatusChangedListener bluetoothStatusListener;
	private static OnBluetoothDeviceGlobalUIChangedListener globalUIChangedListener;
	private static OnBluetoothDeviceSleepCountdownNoticeChangedListener sleepCountdownNoticeListener;
	private TencentListener tencentListener;
	/**
	 * 设备支持的功能列表
	 * */
	private List<Integer> supportFunctions = new ArrayList<Integer>();

	/**
	 * These flags follow the library sub-managers' ready callbacks. They are false again after a
	 * mode switch to another manager or after a disconnect.
	 */
	public boolean isBluetoothDeviceAlarmManagerReady() {
		return alarmManagerReady;
	}

	public boolean isBluetoothDeviceAuxManagerReady() {
		return auxManagerReady;
	}

	public boolean isBluetoothDeviceCardMusicManagerReady() {
		return cardMusicManagerReady;
	}

	public boolean isBluetoothDeviceRadioManagerReady() {
		return radioManagerReady;
	}

	public boolean isBluetoothDeviceUsbMusicManagerReady() {
		return usbMusicManagerReady;
	}

	public boolean isBluetoothEnabled() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.isEnabled();
		}
		return false;
	}

	public boolean isBluetoothOperationNotice() {
		return bluetoothOperationNotice;
	}

	// 设备是否支持蓝牙
	public boolean isBluetoothSupported() {
		return bluetoothAdapter != null;
	}

	public boolean isContentChanged() {
		if (bluzManager != null) {
			return bluzManager.isContentChanged();
		}
		return false;
	}

	/**
	 * Values come from the hotplug callbacks onCardChanged, onLineinChanged and onUhostChanged,
	 * and are reset by clearManagers.
	 */
	public boolean isDevicePlugIn(int plug) {
		switch (plug) {
		case DevicePlugin.CARD:
			return cardPlugged;

		case DevicePlugin.LINE_IN:
			return lineInPlugged;

		case DevicePlugin.USB:
			return uhostPlugged;

		default:
			return false;
		}
	}

	public boolean isDiscovering() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.isDiscovering();
		}
		return false;
	}

	/**
	 * BluzManager是否已就绪
	 * */
	public boolean isReady() {
		return ready;
	}

	public boolean isSupport(int feature) {
		switch (feature) {
		case BluetoothDeviceManager.Feature.OFF_LINE_ALARM:
			return offLineAlarmSupported;
		case BluetoothDeviceManager.Feature.SET_DEVICE_NAME:
			return setDeviceNameSupported;
		case BluetoothDeviceManager.Feature.DEVICE_ELECTRICFAN:
			return electricFanSupported;
		case BluetoothDeviceManager.Feature.OVER_THE_AIR:
			return overTheAirSupported;

		default:
			return (bluzManager != null) ? bluzManager
					.isFeatureSupport(feature) : false;
		}
	}

	private OnBluetoothDeviceKeyRecordWakeUpListener keyRecordWakeUpListener;
	private static OnBluetoothDeviceFeedBackCommandListener feedBackListener;
	private OnBluetoothDeviceSupportEQTypeListener supportEQTypeListener;
	private OnBluetoothDeviceICNameListener icNameListener;
	private OnBluetoothDeviceDefaultSettingsListener defaultSettingsListener;
	private static OnBluetoothDeviceHotplugChangedListener hotplugChangedListener;
	private OnBluetoothDeviceKeyLightBrightnessListener keyLightBrightnessListener;
	private static OnBluetoothDeviceAuxManagerReadyListener auxManagerReadyListener;
	private static OnBluetoothDeviceAlarmManagerReadyListener alarmManagerReadyListener;
	private static OnBluetoothDeviceRadioManagerReadyListener radioManagerReadyListener;
	private static OnBluetoothDeviceConnectionStateChangedListener connectionStateListener;
	private static OnBluetoothDeviceDiscoveryListener discoveryListener;
	private static OnBluetoothDeviceManagerReadyListener managerReadyListener;
	private static OnBluetoothDeviceUsbMusicManagerReadyListener usbMusicManagerReadyListener;
	private static OnBluetoothDeviceCardMusicManagerReadyListener cardMusicManagerReadyListener;

	@Override
	public void onAntennaChanged(boolean isAntennaOn) {
		if (hotplugChangedListener != null) {
			hotplugChangedListener
					.onBluetoothDeviceAntennaChanged(isAntennaOn);
		}
	}

	@Override
	public void onBatteryChanged(int total, boolean isMute) {
		if (globalUIChangedListener != null) {
			globalUIChangedListener.onBluetoothDeviceBatteryChanged(total,
					isMute);
		}
	}

	@Override
	public void onCardChanged(boolean isCardPlugged) {
		cardPlugged = isCardPlugged;
		if (hotplugChangedListener != null) {
			hotplugChangedListener
					.onBluetoothDeviceCardPlugChanged(isCardPlugged);
		}
	}

	/**
	 * Enables the verification repeater before filtering. Accepted devices get CONNECTED at once,
	 * and a new BluzManager is created; the rest of the setup waits for its ready callback.
	 */
	@Override
	public void onConnected(BluetoothDevice bluetoothDevice) {
		ToastRepeater.enabled = true;
		if (!isAcceptedDevice(bluetoothDevice)) {
			CommandLogger.error("onConnected return!");
			return;
		} else {
			if (connectionStateListener != null) {
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice,
								ConnectionState.CONNECTED);
			}
			bluzManager = new BluzManager(context, bluzDevice,
					new OnManagerReadyListener() {

						@Override
						public void onReady() {
							// ready turns true before the sub-listeners are registered. Callers
							// polling isReady can therefore see true slightly before command
							// routing is in place.
							ready = true;
							initReadyState();
							if (bluzManager != null) {
								// This class is registered for custom commands before the version
								// requests go out, so the device's replies reach onReady.
								BluetoothDeviceCommandManager
										.setBluzManager(bluzManager);
								bluzManager
										.setOnGlobalUIChangedListener(BluetoothDeviceManager.this);
								bluzManager
										.setOnCustomCommandListener(BluetoothDeviceManager.this);
								bluzManager
										.setOnHotplugChangedListener(BluetoothDeviceManager.this);
								VersionCommandSender.sendVersionCommands(
										context, deviceTypes);
								// The manager-ready listener is called 1 second after readiness,
								// on the handler thread.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (managerReadyListener != null) {
											managerReadyListener
													.onBluetoothDeviceManagerReady();
										}
									}
								}, 1000);
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// A check 5 seconds later. If no version was parsed, or an
										// invalid frame set it to "99.99.99", the connected
										// address is tested. Addresses not starting with "C9:5C"
										// start startVerifyTimeout; otherwise version requests are
										// resent and showVerifyTimeout runs 2 seconds later.
										if (null == firmwareVersion 
												|| firmwareVersion.equals("99.99.99")) {
											BluetoothDevice device = BluetoothDeviceManager.this
													.getBluetoothDeviceConnected();
											if (device != null
													&& device.getAddress() != null
													&& !device.getAddress()
															.startsWith("C9:5C")) {
												if (ToastRepeater.enabled) {
													startVerifyTimeout();
												}
											} else {
												VersionCommandSender
														.sendVersionCommands(
																context,
																deviceTypes);
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																Log.e("showToastDialog",
																		"版本号为空！");
																showVerifyTimeout();
															}
														}, 2000);
											}
										}
									}
								}, 5000);
							}
						}
					});
		}
	}

	/**
	 * Without a connection listener nothing in the switch runs, including the retry counting and
	 * reconnects. Raw states not listed here are ignored.
	 */
	@Override
	public void onConnectionStateChanged(BluetoothDevice bluetoothDevice,
			int connectionState) {
		CommandLogger.debug("onConnectionStateChanged  bluetoothDevice = "
				+ bluetoothDevice + " state = " + connectionState);
		if (bluetoothDevice == null || bluetoothDevice.getAddress() == null
				|| !isAcceptedAddress(bluetoothDevice.getAddress())) {
			return;
		} else if (connectionStateListener != null) {
			switch (connectionState) {
			case 1:
				timeoutArmed = false;
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice, ConnectionState.A2DP_CONNECTED);
				break;

			case 2:
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice,
								ConnectionState.A2DP_CONNECTING);
				break;

			case 3:
				timeoutArmed = false;
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice,
								ConnectionState.A2DP_DISCONNECTED);
				break;

			case 4:
				timeoutArmed = false;
				// Example: the first and second failures call connect again, and the third reports
				// A2DP_FAILURE and resets the count to 0. Each connect also starts its own timeout
				// timer.
				++a2dpRetryCount;
				if (a2dpRetryCount == 3) {
					a2dpRetryCount = 0;
					connectionStateListener
							.onBluetoothDeviceConnectionStateChanged(
									bluetoothDevice,
									ConnectionState.A2DP_FAILURE);
				} else {
					connect(bluetoothDevice);
				}
				break;

			case 5:
				timeoutArmed = false;
				connectionStateListener.onBluetoothDeviceConnectionStateChanged(
						bluetoothDevice, ConnectionState.A2DP_PAIRING);
				break;

			case 11:
				timeoutArmed = false;
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice, ConnectionState.SPP_CONNECTED);
				break;

			case 12:
				timeoutArmed = false;
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice,
								ConnectionState.SPP_CONNECTING);
				break;

			case 13:
				timeoutArmed = false;
				// SPP disconnection also resets the shared last-status value to 0.
				SharedStatusHolder.lastStatus = 0;
				connectionStateListener
						.onBluetoothDeviceConnectionStateChanged(
								bluetoothDevice,
								ConnectionState.SPP_DISCONNECTED);
				break;

			case 14:
				timeoutArmed = false;
				// Same three-try rule as the A2DP branch, applied to SPP failures.
				++sppRetryCount;
				if (sppRetryCount == 3) {
					sppRetryCount = 0;
					connectionStateListener
							.onBluetoothDeviceConnectionStateChanged(
									bluetoothDevice,
									ConnectionState.SPP_FAILURE);
					getBluetoothDeviceConnectedA2dp();
				} else {
					connect(bluetoothDevice);
				}
				break;
			}
		}
	}

	/**
	 * Filtered addresses are ignored. Otherwise all connection state is reset before DISCONNECTED
	 * is posted to the handler thread.
	 */
	@Override
	public void onDisconnected(final BluetoothDevice bluetoothDevice) {
		if (!isAcceptedDevice(bluetoothDevice)) {
			return;
		}
		resetConnectionState();
		ToastRepeater.enabled = false;
		if (connectionStateListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connectionStateListener
							.onBluetoothDeviceConnectionStateChanged(
									bluetoothDevice,
									ConnectionState.DISCONNECTED);
				}
			});
		}
	}

	/**
	 * Clearing the list lets the same devices be reported again in the next discovery run.
	 */
	@Override
	public void onDiscoveryFinished() {
		if (discoveryListener != null) {
			discoveryListener.onBluetoothDeviceDiscoveryFinished();
		}
		if (discoveredDevices != null) {
			discoveredDevices.clear();
		}
	}

	@Override
	public void onDiscoveryStarted() {
		if (discoveryListener != null) {
			discoveryListener.onBluetoothDeviceDiscoveryStarted();
		}
	}

	@Override
	public void onEQChanged(int mode) {
		if (globalUIChangedListener != null) {
			globalUIChangedListener.onBluetoothDeviceEQChanged(mode);
		}
	}

	/**
	 * Nothing is recorded without a discovery listener. Invalid addresses and addresses outside
	 * the MAC filter are dropped, and duplicates are compared without regard to case.
	 */
	@Override
	public void onFound(BluetoothDevice bluetoothDevice) {
		if (discoveryListener != null) {
			if (bluetoothDevice == null) {
				return;
			}
			if (!BluetoothAdapter.checkBluetoothAddress(bluetoothDevice
					.getAddress())) {
				return;
			}
			if (macAddressPrefixes == null
					|| isAcceptedAddress(bluetoothDevice.getAddress())) {
				boolean found = false;
				if (discoveredDevices != null) {
					for (BluetoothDevice device : discoveredDevices) {
						if (device.getAddress().equalsIgnoreCase(
								bluetoothDevice.getAddress())) {
							found = true;
						}
					}
					if (!found) {
						discoveredDevices.add(bluetoothDevice);
						discoveryListener
								.onBluetoothDeviceDiscoveryFound(bluetoothDevice);
					}
				}
			}
		}
	}

	@Override
	public void onLineinChanged(boolean isLineInPlugged) {
		lineInPlugged = isLineInPlugged;
		if (hotplugChangedListener != null) {
			hotplugChangedListener
					.onBluetoothDeviceLineInPlugChanged(isLineInPlugged);
		}
	}

	@Override
	public void onModeChanged(int mode) {
		// Folds raw modes. 0x0B to 0x0D become 0x14 (20). Above 18, the remainder of division by 3
		// selects a folder mode. Example: 19 gives 16, 20 gives 17, 21 gives 18, 22 gives 16.
		if ((mode == 0x0B) || (mode == 0x0C) || (mode == 0x0D)) {
			mode = 0x14;
		} else if (mode > 18) {
			int mode2 = mode % 3;
			if (mode2 == 2) {
				mode = 17;
			} else if (mode2 == 0) {
				mode = 18;
			} else if (mode2 == 1) {
				mode = 16;
			}
		}

		// currentMode is stored before the comparison, so it already holds the new value when the
		// early return is taken.
		currentMode = mode;
		if (currentMode == lastMode) {
			lastMode = currentMode;
			return;
		} else if (currentMode == Mode.ALARM) {
			alarmManager = BluetoothDeviceAlarmManager.getInstance();
		}
		if (globalUIChangedListener != null) {
			if ((pendingMode - 240) == currentMode) {
				globalUIChangedListener
						.onBluetoothDeviceModeChanged(currentMode);
			} else {
				globalUIChangedListener
						.onBluetoothDeviceModeChanged(currentMode);
			}
		}
		// Each case clears the other managers' ready flags, asks bluzManager for the library
		// sub-manager with a callback that sets its own flag, and binds it to the wrapper.
		// bluzManager must already exist. URECORD shares the USB path.
		switch (currentMode) {
		case Mode.USB:
		case Mode.URECORD:
			resetReadyFlagsForMode(Mode.USB);
			usbMusicManager = BluetoothDeviceUsbMusicManager.getInstance();
			bluzMusicManager = bluzManager.getMusicManager(new OnManagerReadyListener() {
				@Override
				public void onReady() {
					usbMusicManagerReady = true;
					if (usbMusicManagerReadyListener != null) {
						usbMusicManagerReadyListener.onBluetoothDeviceUsbMusicManagerReady();
					}
				}
			});
			if (usbMusicManager != null && bluzMusicManager != null) {
				usbMusicManager.bindMusicManager(bluzMusicManager);
			}
			break;

		case Mode.LINE_IN:
			resetReadyFlagsForMode(Mode.LINE_IN);
			auxManager = BluetoothDeviceAuxManager.getInstance();
			bluzAuxManager = bluzManager.getAuxManager(new OnManagerReadyListener() {
				@Override
				public void onReady() {
					auxManagerReady = true;
					if (auxManagerReadyListener != null) {
						auxManagerReadyListener.onBluetoothDeviceAuxManagerReady();
					}
				}
			});
			if (auxManager != null && bluzAuxManager != null) {
				auxManager.bindManager(bluzAuxManager);
			}
			break;

		case Mode.RADIO:
			resetReadyFlagsForMode(Mode.RADIO);
			radioManager = BluetoothDeviceRadioManager.getInstance();
			bluzRadioManager = bluzManager.getRadioManager(new OnManagerReadyListener() {
				@Override
				public void onReady() {
					radioManagerReady = true;
					if (radioManagerReadyListener != null) {
						radioManagerReadyListener.onBluetoothDeviceRadioManagerReady();
					}
				}
			});
			if (radioManager != null && bluzRadioManager != null) {
				radioManager.bindManager(bluzRadioManager);
			}
			break;

		case Mode.ALARM:
			resetReadyFlagsForMode(Mode.ALARM);
			bluzAlarmManager = bluzManager.getAlarmManager(new OnManagerReadyListener() {
				@Override
				public void onReady() {
					alarmManagerReady = true;
					if (alarmManagerReadyListener != null) {
						alarmManagerReadyListener.onBluetoothDeviceAlarmManagerReady();
					}
				}
			});
			if (alarmManager != null && bluzAlarmManager != null) {
				alarmManager.bindManager(bluzAlarmManager); 
			}
			break;

		// UNKNOWN and A2DP bind no sub-manager and leave all ready flags unchanged.
		case Mode.UNKNOWN:
		case Mode.A2DP:
			break;

		// CARD and every mode not listed, such as RECORD, the folder modes and SLEEP, bind the
		// card music manager.
		case Mode.CARD:
		default:
			resetReadyFlagsForMode(Mode.CARD);
			cardMusicManager = BluetoothDeviceCardMusicManager.getInstance();
			bluzMusicManager = bluzManager.getMusicManager(new OnManagerReadyListener() {
				@Override
				public void onReady() {
					cardMusicManagerReady = true;
					if (cardMusicManagerReadyListener != null) {
						cardMusicManagerReadyListener.onBluetoothDeviceCardMusicManagerReady();
					}
				}
			});
			if (cardMusicManager != null && bluzMusicManager != null) {
				cardMusicManager.bindManager(bluzMusicManager);
			}
			break;
		}
	}

	
	/**
	 * Every frame is logged in hex. Frames are dropped when the connected device fails the MAC
	 * filter, and only COMMAND_KEY_RECEIVE frames are handled.
	 */
	@Override
	public void onReady(int commandKey, int receiveReportType, int commandType,
			byte[] command) {
		CommandLogger.logCommand("Device sends command to App",
				"original command:", HexEncoder.toHex(command));
		if (!isAcceptedDevice(getBluetoothDeviceConnected())) {
			return;
		}

		if (commandKey == BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE) {
			if (BluetoothDeviceCommandManager.isValidCommand(command)) {
				if (command.length < 5) {
					CommandLogger.error("The command is invalid!");
					return;
				}
				// Frames that match no configured device type and lack the signL/signX header
				// bytes go to dispatchCommand, but only when byte 2 is 0xFF, the first value the
				// query methods pass to buildFrameInts. All other valid frames take the
				// device-info and verification path.
				if (!matchesDeviceType(command) && ((BluetoothDeviceCommandManager.signL != command[0]) || (BluetoothDeviceCommandManager.signX != command[1]))) {
					if (command[2] != 0 && command[2] == BluetoothByteUtils.intToByte(0xFF)) {
						dispatchCommand(command);
					}
				} else {
					parseDeviceInfo(command);
					if (((firmwareDeviceID == "") && ((getBluetoothDeviceConnected().getAddress() == null) || !getBluetoothDeviceConnected().getAddress().startsWith("C9:5C")))
							|| (BluetoothDeviceCommandManager.signL != command[0]) || (BluetoothDeviceCommandManager.signX != command[1])) {
						// Old-style verification runs only on 0x01/0x01 frames. On success it
						// resets the fail count and stops the repeater.
						if ((firmwareVersion != "") && (command[3] == 0x01) && (command[4] == 0x01)) {
							if (BluetoothDeviceCommandManager.decipherOld(command)) {
								CommandLogger.info("The verification with device is OK!");
								verifyFailCount = 0;
								ToastRepeater.stop();
							} else {
								String verificationFailedStr = "旧命令校验不匹配！";
								Log.e("showToastDialog", verificationFailedStr);
								showVerifyTimeout();
							}
						}
					} else if (BluetoothDeviceCommandManager.decipherNew(command)) {// 用新的校验方法对其校验
						CommandLogger.info("The verificationn with device is OK!");
						verifyFailCount = 0;
						ToastRepeater.stop();
					} else {
						String verificationFailedStr = "新命令校验不匹配！";
						Log.e("showToastDialog", verificationFailedStr);
						showVerifyTimeout();
					}
					// Every frame on this path is handed to CommandDispatcher, whether or not
					// verification passed.
					CommandDispatcher.dispatch(command);
				}
			} else if (BluetoothDeviceCommandManager.isValidReply(command)) {
				if (command.length > 6 && command[6] == 0x01 && tencentListener != null) {
					tencentListener.openApplication();
				}
			} else {
				// Any frame that is neither a valid command nor a valid reply sets the version to
				// "99.99.99". onConnected's 5-second check treats that value the same as a missing
				// version.
				firmwareVersion = "99.99.99";
				System.out.println("tester");
				CommandLogger.error("The command is invalid!");
			}
		}
	}

	@Override
	public void onUSBSoundChanged(boolean isAntennaOn) {

	}

	@Override
	public void onUhostChanged(boolean isUhostPlugged) {
		uhostPlugged = isUhostPlugged;
		if (hotplugChangedListener != null) {
			hotplugChangedListener
					.onBluetoothDeviceUhostPlugChanged(isUhostPlugged);
		}
	}

	@Override
	public void onVolumeChanged(int volume, boolean isMute) {
		if (globalUIChangedListener != null) {
			globalUIChangedListener.onBluetoothDeviceVolumeChanged(volume,
					isMute);
		}
	}

	/**
	 * 获取盒子按键类型
	 * */
	public void queryBluetoothDeviceKeyType() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x1B));
	}

	/**
	 * 释放上次使用的资源
	 */
	public void release() {
		if (bluzManager != null) {
			context.stopService(new Intent(context,
					BluetoothStateService2.class));
			bluzManager.release();
			bluzManager = null;
			clearManagers();
			resetConnectionState();
			ToastRepeater.stop();
		}
	}

	/**
	 * Also sent automatically when the device sends a 0x02/0x1F query.
	 */
	public void sendBluetoothDeviceConnectedTypeCommand() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x02, 0x1F, new int[] { 0x02 }));
	}

	/**
	 * Voice frames use category 0x04 and function 0x1E. Payload 1 starts, 2 stops, 3 pushes audio
	 * and 4 ends the session.
	 */
	public void sendBluetoothDeviceVoiceAudioPushCommand() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x04, 0x1E, new int[] { 0x03 }));
	}

	public void sendBluetoothDeviceVoiceSessionEndCommand() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x04, 0x1E, new int[] { 0x04 }));
	}

	public void sendBluetoothDeviceVoiceStartCommand() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x04, 0x1E, new int[] { 0x01 }));
	}

	public void sendBluetoothDeviceVoiceStopCommand() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x04, 0x1E, new int[] { 0x02 }));
	}

	/**
	 * Only takes effect if called before build with the DEFAULT connection type.
	 */
	public BluetoothDeviceManager setA2dpMutipleSupport(boolean isSupport) {
		this.a2dpMultipleSupported = isSupport;
		return instance;
	}

	/**
	 * Passes the prefix to the library device. This is separate from setMacAddressFilterPrefix,
	 * which filters callbacks in this class.
	 */
	public void setBluetoothAddressPrefix(String addressPrefix) {
		if (bluzDevice != null && addressPrefix != null) {
			bluzDevice.setBluetoothAddressPrefix(addressPrefix);
		}
	}

	/**
	 * 设置盒子端按键控制的类型
	 * */
	public void setBluetoothDeviceKeyControlType(int keyType) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x1B, new int[] { keyType }));
	}

	/**
	 * 設置蓝牙盒子按键灯光亮度
	 * */
	public void setBluetoothDeviceKeyLightBrightnessState(int keyNumber) {
		// Levels outside 0 to 3 are ignored and not logged.
		if (keyNumber >= 0 && keyNumber < 4) {
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0xFF, 0x03, 0x18, new int[] { keyNumber }));
		}
	}

	// 设置蓝牙模块状态提示
	public BluetoothDeviceManager setBluetoothOperationNotice(boolean notice) {
		bluetoothOperationNotice = notice;
		return instance;
	}

	public BluetoothDeviceManager setConnectionType(int connectionTypeValue) {
		connectionType = connectionTypeValue;
		return instance;
	}

	// 设置自定义调试命令
	public void setCustomCommandDebug(byte[] command) {
		// Expects a full frame. Bytes 2, 3 and 4 become the header, and bytes 5 through length-2
		// become the payload that buildFrame3 rebuilds. Example: a 9-byte frame sends bytes 5 to
		// 7. Frames of 6 bytes or fewer are ignored.
		if (command.length > 6) {
			byte[] data = new byte[command.length - 6];
			System.arraycopy(command, 5, data, 0, command.length - 6);
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrame3(command[2], command[3], command[4], data));
		}
	}

	public void setCustomEQ(int eq) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x08, eq));
	}

	public void setCustomEQ(int eq, int[] values) {
		// Values are multiplied by 10, the inverse of handleEQ's division. Example: 7 is sent as
		// 70. The array needs at least seven entries.
		if (eq == ModeEQ.USER) {
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0xFF, 0x03, 0x08, eq, values[0] * 10,
							values[1] * 10, values[2] * 10, values[3] * 10,
							values[4] * 10, values[5] * 10, values[6] * 10));
		}
	}

	/**
	 * 恢复出厂设置
	 * */
	public void setDeaultSettings(OnBluetoothDeviceDefaultSettingsListener listener) {
		// The result arrives as a 0x04/0x61 frame and is passed to this listener.
		this.defaultSettingsListener = listener;
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x61));
	}

	public void setDeviceHintSoundNumber(int soundNumber) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x15, new int[] { soundNumber }));
	}

	/**
	 * 设置开机是否自动播歌（链接后是否自动播歌）
	 * */
	public void setDeviceISAutoPlayAfterConnected(boolean isAutoPlay) {
		// true is encoded as 0x02 and false as 0x01, the same encoding handleSoundOperate decodes.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x17,
						new int[] { isAutoPlay ? 0x02 : 0x01 }));
	}

	/**
	 * 蓝牙盒子设置A2DP蓝牙设备名称的命令
	 * */
	public void setDeviceNameA2DP(String deviceName) {
		// The limit counts UTF-16 characters, not bytes. Thirty characters that each take three
		// bytes in UTF-8 send 90 payload bytes.
		if (deviceName != null && deviceName.length() <= 30) {
			try {
				BluetoothDeviceCommandManager
						.sendCommand(BluetoothDeviceCommandManager
								.buildFrame4(0xff, 0x03, 0x02, 0x01,
										deviceName.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 蓝牙盒子设置BLE蓝牙设备名称的命令
	 * */
	public void setDeviceNameBLE(String deviceName) {
		if (deviceName != null && deviceName.length() <= 30) {
			try {
				BluetoothDeviceCommandManager
						.sendCommand(BluetoothDeviceCommandManager
								.buildFrame4(0xff, 0x03, 0x02, 0x02,
										deviceName.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置盒子端的输出音频类型
	 */
	public void setDeviceOutputSound(int outputSound) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x16, new int[] { outputSound }));
	}

	/**
	 * 设置设备SN号 phone->board
	 * */
	public void setDeviceSNNumber(String deviceNumber) {
		// Each character is narrowed to one byte. Input that fails the printable-ASCII test only
		// shows a toast.
		if (BluetoothByteUtils.isPrintableAscii(deviceNumber)) {
			char[] array = deviceNumber.toCharArray();
			byte[] data = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				data[i] = (byte) array[i];
			}
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrame3(0xFF, 0x03, 0x013, data));
		} else {
			Toast.makeText(context, "请检查输入的SN号是否有中文字符。", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 设置设备类型
	 * */
	public BluetoothDeviceManager setDeviceType(int... type) {
		// A null or empty argument keeps the previous types, so build's check still decides
		// whether setup may continue.
		if (type != null && type.length > 0) {
			deviceTypes = new int[type.length];
			for (int i = 0; i < type.length; i++) {
				deviceTypes[i] = type[i];
			}
		}
		return instance;
	}

	public void setDeviceiBeaconInfoWithUUID(String uuid, int major, int minor) {
		// After hyphens are removed, exactly 32 hex characters are required for the 16 UUID bytes.
		// Major and minor each contribute bytes 2 and 3 of intToBytes.
		uuid = uuid.replace("-", "");
		if (uuid.length() == 32) {
			byte[] uuidBytes = BluetoothByteUtils.hexToBytes(uuid);
			System.arraycopy(uuidBytes, 0, this.uuidBytes, 0, 16);
			this.uuidBytes[16] = BluetoothByteUtils.intToBytes(major)[2];
			this.uuidBytes[17] = BluetoothByteUtils.intToBytes(major)[3];
			this.uuidBytes[18] = BluetoothByteUtils.intToBytes(minor)[2];
			this.uuidBytes[19] = BluetoothByteUtils.intToBytes(minor)[3];
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrame4(0xFF, 0x03, 0x10, 0x01, this.uuidBytes));
		} else {
			Log.e("BluetoothDeviceManager", "The UUID String is error");
		}

	}

	/**
	 * 设置iBeacon 关的命令
	 * */
	public void setDeviceiBeaconSwitchOff() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x10, new int[] { 0x02, 0x02 }));
	}

	/**
	 * 设置iBeacon 开的命令
	 * */
	public void setDeviceiBeaconSwitchOn() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x10, new int[] { 0x02, 0x01 }));
	}

	public void setEQMode(int eqMode) {
		if (bluzManager != null) {
			bluzManager.setEQMode(eqMode);
		}
	}

	public void setEQMode(int[] customEQ) {
		if (bluzManager != null) {
			if (customEQ != null) {
				bluzManager.setEQParam(customEQ);
			} else {
				CommandLogger.error("The custom EQ value you set is not correct!");
			}
		}
	}

	/**
	 * When A2DP is connected but the data channel is not, a background thread starts discovery,
	 * calls connect (which starts a 5-second timeout), waits 500 ms, and cancels discovery.
	 */
	public void setForeground(boolean isForeground) {
		if (isForeground) {
			Log.e("foreground", (getBluetoothDeviceConnectedA2dp() != null) + "---"
					+ (getBluetoothDeviceConnected() == null));
			if (getBluetoothDeviceConnectedA2dp() != null
					&& getBluetoothDeviceConnected() == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						startDiscovery();
						connect(getBluetoothDeviceConnectedA2dp());
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cancelDiscovery();
					}
				}).start();
			}
		}
	}

	// 设置日志输出管理
	public BluetoothDeviceManager setLogManager(boolean enable) {
		CommandLogger.enabled = enable;
		return instance;
	}

	/**
	 * A varargs array passed in directly is stored as given, so later changes to it change the
	 * filter.
	 */
	public BluetoothDeviceManager setMacAddressFilterPrefix(
			String... macAddressPrefix) {
		BluetoothDeviceManager.macAddressPrefixes = macAddressPrefix;
		return instance;
	}

	/**
	 * If the mode is already current, or equals the current mode plus 240, it is applied locally
	 * and announced twice. Otherwise the request goes to the device and the answer returns through
	 * onModeChanged. Example: current 1 and request 241 fold to 241 mod 3 = 1, giving 16.
	 */
	public void setMode(int aMode) {
		pendingMode = aMode;
		if (currentMode == aMode || aMode - currentMode == 240) {
			onModeChanged(aMode);
			if (globalUIChangedListener != null) {
				globalUIChangedListener.onBluetoothDeviceModeChanged(aMode);
			}
		} else if (bluzManager != null) {
			bluzManager.setMode(aMode);
		}
	}

	public void setOnBluetoothDeviceAboutSoundOperate(
			OnBluetoothDeviceAboutSoundOperate listener) {
		this.aboutSoundOperateListener = listener;
	}

	public void setOnBluetoothDeviceAlarmManagerReadyListener(
			OnBluetoothDeviceAlarmManagerReadyListener l) {
		alarmManagerReadyListener = l;
	}

	public void setOnBluetoothDeviceAuxManagerReadyListener(
			OnBluetoothDeviceAuxManagerReadyListener l) {
		auxManagerReadyListener = l;
	}

	public void setOnBluetoothDeviceBatteryChangedListener(
			OnBluetoothDeviceBatteryChangedListener listener) {
		this.batteryListener = listener;
	}

	public void setOnBluetoothDeviceBluetoothStatusChangedListener(
			OnBluetoothDeviceBluetoothStatusChangedListener l) {
		bluetoothStatusListener = l;
	}

	public void setOnBluetoothDeviceCardMusicManagerReadyListener(
			OnBluetoothDeviceCardMusicManagerReadyListener l) {
		cardMusicManagerReadyListener = l;
	}

	public void setOnBluetoothDeviceConnectionStateChangedListener(
			OnBluetoothDeviceConnectionStateChangedListener l) {
		connectionStateListener = l;
	}

	public void setOnBluetoothDeviceDiscoveryListener(
			OnBluetoothDeviceDiscoveryListener l) {
		discoveryListener = l;
	}

	public void setOnBluetoothDeviceFeedBackCommandListener(
			OnBluetoothDeviceFeedBackCommandListener listener) {
		this.feedBackListener = listener;
	}
	
	public void setOnBluetoothDeviceFmFrequencyChangedListener(
			OnBluetoothDeviceFmFrequencyChangedListener listener) {
		fmFrequencyListener = listener;
	}

	public void setOnBluetoothDeviceGlobalUIChangedListener(
			OnBluetoothDeviceGlobalUIChangedListener l) {
		globalUIChangedListener = l;
	}

	public void setOnBluetoothDeviceHotplugChangedListener(
			OnBluetoothDeviceHotplugChangedListener l) {
		hotplugChangedListener = l;
	}

	public void setOnBluetoothDeviceKeyLightBrightnessListener(
			OnBluetoothDeviceKeyLightBrightnessListener listener) {
		this.keyLightBrightnessListener = listener;
	}

	public void setOnBluetoothDeviceKeyRecordWakeUpListener(
			OnBluetoothDeviceKeyRecordWakeUpListener listener) {
		this.keyRecordWakeUpListener = listener;
	}

	public void setOnBluetoothDeviceManagerReadyListener(
			OnBluetoothDeviceManagerReadyListener l) {
		managerReadyListener = l;
	}

	public void setOnBluetoothDeviceRadioManagerReadyListener(
			OnBluetoothDeviceRadioManagerReadyListener l) {
		radioManagerReadyListener = l;
	}

	public void setOnBluetoothDeviceSNNumberChangedListener(
			OnBluetoothDeviceSNNumberChangedListener listner) {
		this.snNumberListener = listner;
	}

	public void setOnBluetoothDeviceSleepCountdownNoticeChangedListener(
			OnBluetoothDeviceSleepCountdownNoticeChangedListener l) {
		sleepCountdownNoticeListener = l;
	}

	public void setOnBluetoothDeviceUsbMusicManagerReadyListener(
			OnBluetoothDeviceUsbMusicManagerReadyListener l) {
		usbMusicManagerReadyListener = l;
	}

	public void setOnBluetoothDeviceVolumeMaxChangedListener(OnBluetoothDeviceVolumeMaxChangedListener listener){
		volumeMaxChangedListener = listener;
	}
	
	public void setOnBluetoothDeviceiBeaconStatusListener(
			OnBluetoothDeviceiBeaconStatusListener l) {
		iBeaconStatusListener = l;
	}

	public void setSleepCountdownNotice(int time) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x05, new int[] { time }));
	}

	public void setSystemTime() {
		if (bluzManager != null) {
			bluzManager.setSystemTime();
		}
	}

	public void setSystemTime(Calendar calendar) {
		if (bluzManager != null) {
			if (calendar != null) {
				bluzManager.setSystemTime(calendar);
			} else {
				CommandLogger.error("The calendar you set is not correct!");
			}
		}
	}

	public void setTencentListener(TencentListener tencentListener){
		this.tencentListener = tencentListener;
	}

	/**
	 * Values outside 0 to 31 are only logged, and nothing is sent before a connection exists.
	 */
	public void setVolume(int volume) {
		if (bluzManager != null) {
			if (volume >= 0 && volume <= 31) {
				bluzManager.setVolume(volume);
			} else {
				CommandLogger
						.error("The value of the volume you set is not correct!");
			}
		}
	}
	
	/**
	 * Sent as 0x03/0x0E. The device's answer comes back through handleVolumeMax, which accepts
	 * only a 7-byte frame.
	 */
	public void setVolumeMax(int volume) {
		if (volume >= 0 && volume <= 31) {
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0xFF, 0x03, 0x0e, new int[] { volume }));
		} else {
			CommandLogger.error("The value of the volume you set is not correct!");
		}
	}

	/**
	 * Sends 0x03/0x01 with payload 0x01. Function 0x01 is also the device-info function in 0x02
	 * replies.
	 */
	public void sleep() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0xFF, 0x03, 0x01, new int[] { 0x01 }));
	}

	public boolean startDiscovery() {
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.startDiscovery();
		}
		return false;
	}

	public void switchMute() {
		if (bluzManager != null) {
			bluzManager.switchMute();
		}
	}
}
