/*
 * Stores and reads app and device settings through one SharedPreferences handle. Each setter
 * writes a single key with apply(), and each getter reads that key back with a fixed default. The
 * singleton from getIntance() relies on the static sp, so init() must run before any other call.
 * Until then every accessor except getDeviceSn throws NullPointerException on sp. init() chooses
 * the backing file from the device name, and calling it again switches every later read and write
 * to the new file.
 */
package com.qc.app.library.utils.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 描述: 这个类主要负责使用SharedPreferences存储一些数据和获取它。
 * 当它初始化时,它需要一个有效的context。
 */
public class PreferenceUtil {
    /**
     * Each constant is the key one value is saved under. Changing a string leaves values already
     * saved under the old key unreadable. A key must also keep one type, because reading a key
     * with a getter of a different type throws ClassCastException.
     */
    private static final String LED_BRIGHTNESS = "led_brightness";
    private static final String DEVICENAME = "device_name";
    private static final String MACADDRESS = "mac_address";
    private static final String FM_SIGNAL_ENHANCE = "fm_signal_enhance";
    private static final String IGNORE_VERSION_NAME = "ignore_version_name";
    private static final String OPEN_NEW_SETTING = "open_new_setting";
    /**
     * 在内置FM发射模块中，有一个最大频率和一个最小频率
     */
    private static final String MAX_FREQUENCY = "max_frequency";
    /**
     * Paired with MAX_FREQUENCY; when neither is set, the getters give the range 87.5 to 108.0.
     */
    private static final String MIN_FREQUENCY = "min_frequency";
    /**
     * 是手机还是fm
     */
    private static final String AUDIO_MODE = "audio_mode";
    /**
     * 用户在主界面设置的模式是监听模式
     */
    private static final String VOICE_MODE = "voice_mode";
    /**
     * 以提示用户的默认方式播放音乐。
     */
    private static final String PLAY_MUSIC_MODE = "play_music_mode";
    /**
     * 从不显示通知警告
     */
    private static final String NEVER_SHOW_NOTIFICATION_TIP = "never_show_notification_tip";
    /**
     * 三种默认音调
     */
    private static final String PITCH1 = "pitch1";
    /**
     * The pitch keys hold strings, not floats, so the text is kept exactly as the setters receive
     * it.
     */
    private static final String PITCH2 = "pitch2";
    private static final String PITCH3 = "pitch3";
    /**
     * 已经选择了播放音乐的模式
     */
    private static final String MUSIC_MODE = "music_mode";
    /**
     * FM模块切换模式
     */
    private static final String FM_SWITCH_MODE = "fm_switch_mode";
    /**
     * 最后记录的电压
     */
    private static final String LAST_VOLTAGE = "last_voltage";
    /**
     * 停车通知
     */
    private static final String PARKING_NOTICE = "parking_notice";
    /**
     * 节省电池模式
     */
    private static final String BATTERY_SAVER = "battery_saver";
    /**
     * 距离单位
     */
    private static final String DISTANCE_UNIT = "distance_unit";
    /**
     * 最后一个频率
     */
    private static final String FREQUENCY = "frequency";
    /**
     * 固件版本
     */
    private static final String FIRM_WARE_VERSION = "firm_ware_version";
    /**
     * 设备SN号
     */
    private static final String DEVICE_SN = "device_sn";
    /**
     * 固件设备ID
     */
    private static final String FIRMWARE_DEVICE_ID = "firmware_device_id";
    /**
     * FM音调等级
     */
    private static final String FM_PITCH_LEVEL = "fm_pitch_level";
    /**
     * 上一次的频率
     */
    private static final String LAST_FREQUENCY = "last_frequency";
    /**
     * 设备位置
     */
    private static final String DEVICE_POSITION = "device_position";
    /**
     * 开始驱动时间
     */
    private static final String DRIVING_START_TIME = "start_driving_time";
    /**
     * 开始停车时间
     */
    private static final String PARKING_START_TIME = "start_parking_time";
    /**
     * 是否为空频率
     */
    private static final String EMPTY_FREQUENCY = "empty_frequency";
    /**
     * 停车通知时间
     */
    private static final String PARKING_NOTIFY_TIME = "park_time";
    /**
     * 记录的位置精度
     */
    private static final String RECORD_LOCATION_ACCURACY = "record_location_accuracy";
    /**
     * 是否已使用功能
     */
    private static final String HAS_USE_FUNCTION = "has_use_function";
    /**
     * 是否已显示应用评分提示
     */
    private static final String HAS_SHOW_APP_REVIEW = "has_show_app_review";
    /**
     * 日期
     */
    private static final String CHANGE_SHOW_DAY = "change_show_day";
    /**
     * 是否有手动拍照
     */
    private static final String HAS_MANUAL_PHOTO = "has_manual_photo";
    /**
     * 固件更新
     */
    private static final String FIRMWARE_NEED_UPDATE = "firmware_need_update";
    /**
     * 记录照片时间
     */
    private static final String RECORD_PICTURE_TIME = "record_picture_time";
    /**
     * 后台定位请求间隔
     */
    private static final String BACK_GROUND_LOCATION_REQUEST_INTERVAL = "backGroundLocationRequestInterval";
    /**
     * 定位时的进程状态
     */
    private static final String PROCESS_STATE_WHEN_LOCATING = "processStateWhenLocating";
    /**
     * 后台定位请求是否运行
     */
    private static final String IS_BACK_GROUND_LOCATION_REQUEST_RUN = "isBackGroundLocationRequestRun";

    /**
     * 定位时间
     */
    private static final String LOCATING_TIME = "LOCATING_TIME";

    /**
     * 使用以设备名命名的独立配置文件的设备名前缀
     */
    private static final String[] names = {"ROAV F2", "ROAV F3"};
    /**
     * Static and shared by every caller of the singleton. It stays null until init() runs and is
     * replaced on each later init() call.
     */
    private static SharedPreferences sp = null;

    /**
     * Created lazily by getIntance(); the class keeps no other per-instance state.
     */
    private static PreferenceUtil instance = null;

    /**
     * Private, so getIntance() is the only way to obtain an instance.
     */
    private PreferenceUtil() {
    }

    /**
     * Double-checked creation. The outer check skips the lock once the instance exists. The inner
     * check, made under the class lock, stops two threads that both passed the outer check from
     * each creating an instance.
     */
    public static PreferenceUtil getIntance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * True only when the upper-cased name starts with an entry of names. For example, "roav f2
     * pro" becomes "ROAV F2 PRO" and matches "ROAV F2", while "Roav F1" matches nothing. Null
     * returns false before toUpperCase can be called on it.
     */
    private boolean isCanSharedDevice(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        for (String name : names) {
            if (deviceName.toUpperCase().startsWith(name))
                return true;
        }
        return false;
    }

    /**
     * 初始化首选项文件
     * 支持的设备使用以设备名命名的文件,其他设备使用"config"
     */
    public void init(Context context, String deviceName) {

        // Null names and names without a listed prefix all share the single "config" file.
        if (!isCanSharedDevice(deviceName)) {
            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            return;
        }
        Log.d("MISS", " mmp--->PreferenceUtil---- " + deviceName);
        // The file is named by the full name as passed, not by the prefix or the upper-cased form.
        // So "ROAV F2 A" and "ROAV F2 B" keep separate settings, and "roav f2" and "ROAV F2" also
        // open different files.
        sp = context.getSharedPreferences(deviceName, Context.MODE_PRIVATE);
    }

    /**
     * 设置Led亮度值。
     */
    public void setLedBrightness(int val) {
        // apply() updates the in-memory values at once and writes to disk in the background. It
        // reports nothing, so a failed disk write is not seen here. Every setter in this class
        // works the same way.
        sp.edit().putInt(LED_BRIGHTNESS, val).apply();
    }

    /**
     * 获得Led亮度值,默认值是0。
     */
    public int getLedBrightness() {
        // A key that was never written returns its default. Here that is 0, which cannot be told
        // apart from a stored 0.
        return sp.getInt(LED_BRIGHTNESS, 0);
    }

    /**
     * 保存设备名
     */
    public void setDeviceName(String val) {
        sp.edit().putString(DEVICENAME, val).apply();
    }

    public String getDeviceName() {
        // Returns "" rather than null when no name has been saved.
        return sp.getString(DEVICENAME, "");
    }

    public void setMacAddress(String val) {
        sp.edit().putString(MACADDRESS, val).apply();
    }

    public String getMacAddress() {
        return sp.getString(MACADDRESS, "");
    }

    /**
     * 保存FM信号增强开关
     */
    public void setFmSignalEnhance(boolean val) {
        sp.edit().putBoolean(FM_SIGNAL_ENHANCE, val).apply();
    }

    public boolean isFmSignalEnhance() {
        return sp.getBoolean(FM_SIGNAL_ENHANCE, false);
    }

    /**
     * 保存被忽略的版本名
     */
    public void setIgnoreVersionName(String val) {
        sp.edit().putString(IGNORE_VERSION_NAME, val).apply();
    }

    public String getIgnoreVersionName() {
        return sp.getString(IGNORE_VERSION_NAME, "");
    }

    public void setOpenNewSetting(boolean val) {
        sp.edit().putBoolean(OPEN_NEW_SETTING, val).apply();
    }

    public boolean isOpenNewSetting() {
        return sp.getBoolean(OPEN_NEW_SETTING, false);
    }

    /**
     * 将设置的最大频率存储到本地存储器
     */
    public void setMaxFrequency(float val) {
        sp.edit().putFloat(MAX_FREQUENCY, val).apply();
    }

    public float getMaxFrequency() {
        // The default 108.0 applies only until setMaxFrequency is first called. No check keeps max
        // above min.
        return sp.getFloat(MAX_FREQUENCY, 108.0f);
    }

    /**
     * 将设置的最小频率存储到本地存储器中
     */
    public void setMinFrequency(float val) {
        sp.edit().putFloat(MIN_FREQUENCY, val).apply();
    }

    public float getMinFrequency() {
        return sp.getFloat(MIN_FREQUENCY, 87.5f);
    }

    /**
     * 保存接听模式(手机或FM)
     */
    public void setAnswerModeIsPhone(int isPhone) {
        // Stores an int under AUDIO_MODE, not a boolean, despite the method name.
        sp.edit().putInt(AUDIO_MODE, isPhone).apply();
    }

    /**
     * 接听电话时使用手机通道还是FM通道
     *
     * @return 默认为0
     */
    public int getAnswerModePhone() {
        // Reads the same AUDIO_MODE key that setAnswerModeIsPhone writes.
        return sp.getInt(AUDIO_MODE, 0);
    }

    /**
     * 在主屏幕中的收听模式
     *
     * @param listenMode the default value is 1
     */
    public void setVoiceMode(int listenMode) {
        sp.edit().putInt(VOICE_MODE, listenMode).apply();
    }

    /**
     * 在主屏幕中的listenMode模式
     */
    public int getVoiceMode() {
        // Unlike most int settings here, this defaults to 1 rather than 0.
        return sp.getInt(VOICE_MODE, 1);
    }

    /**
     * 可以选择在没有指定情况下的默认播放模式
     */
    public void setPlayMusicMode(boolean val) {
        sp.edit().putBoolean(PLAY_MUSIC_MODE, val).apply();
    }

    /**
     * 在没有特殊指示的情况下默认播放
     */
    public boolean isPlayMusicModeOn() {
        return sp.getBoolean(PLAY_MUSIC_MODE,
                false);
    }

    /**
     * 当用户想要不再看到通知警告时
     */
    public void setNeverShowNotificationTip(boolean val) {
        sp.edit().putBoolean(NEVER_SHOW_NOTIFICATION_TIP, val).apply();
    }

    public boolean isNeverShowNotificationTip() {
        return sp.getBoolean(NEVER_SHOW_NOTIFICATION_TIP, false);
    }

    /**
     * 我们把所有的音调信息存储为文本字符串
     * 只有能解析为数字时才保存
     */
    public void setPitch1(String val) {
        try {
            // Works only as a validity check; the parsed number is thrown away. Commas become dots
            // first, so "92,9" parses as 92.9 and passes, but the original "92,9" is what gets
            // stored. Text such as "abc" throws NumberFormatException and is caught, so nothing is
            // written and the previous value stays. A null val throws NullPointerException from
            // replaceAll, which this catch does not handle.
            Float.parseFloat(val.replaceAll(",", "."));
            sp.edit().putString(PITCH1, val).apply();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getPitch1() {
        // The default "76.0" is returned as text, and callers parse it themselves.
        return sp.getString(PITCH1, "76.0");
    }

    /**
     * Follows the same parse-then-store rule as setPitch1, under PITCH2.
     */
    public void setPitch2(String val) {
        try {
            Float.parseFloat(val.replaceAll(",", "."));
            sp.edit().putString(PITCH2, val).apply();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getPitch2() {
        // Default "92.9" when PITCH2 has never been stored.
        return sp.getString(PITCH2, "92.9");
    }

    /**
     * Follows the same parse-then-store rule as setPitch1, under PITCH3.
     */
    public void setPitch3(String val) {
        try {
            Float.parseFloat(val.replaceAll(",", "."));
            sp.edit().putString(PITCH3, val).apply();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getPitch3() {
        // Default "107.9" when PITCH3 has never been stored.
        return sp.getString(PITCH3, "107.9");
    }

    /**
     * 播放用户所选择的默认音乐模式
     */
    public void setMusicMode(int musicMode) {
        sp.edit().putInt(MUSIC_MODE, musicMode).apply();
    }

    /**
     * 播放音乐模式
     */
    public int getMusicMode() {
        // Stored under MUSIC_MODE, a key separate from PLAY_MUSIC_MODE's boolean.
        return sp.getInt(MUSIC_MODE, 0);
    }

    /**
     * 设置FM切换模式
     */
    public void setFmSwitch(int fmConnectOption) {
        sp.edit().putInt(FM_SWITCH_MODE, fmConnectOption).apply();
    }

    public int getFmSwitch() {
        // Defaults to 0 when no option has been saved.
        return sp.getInt(FM_SWITCH_MODE, 0);
    }

    /**
     * 保存最后记录的电压
     */
    public void setLastVoltage(int lastVoltage) {
        sp.edit().putInt(LAST_VOLTAGE, lastVoltage).apply();
    }

    public int getLastVoltage() {
        // Defaults to 0 when no voltage has been recorded in the current file.
        return sp.getInt(LAST_VOLTAGE, 0);
    }

    /**
     * 是否启用停车通知
     */
    public void setParkingNotice(boolean enable) {
        sp.edit().putBoolean(PARKING_NOTICE, enable).apply();
    }

    /**
     * 获取Parking Notices状态
     */
    public boolean getParkingNotice() {
        // Defaults to true, so parking notices count as on until turned off.
        return sp.getBoolean(PARKING_NOTICE, true);
    }

    /**
     * 设置是否开启电池省电模式
     */
    public void setBatterySaver(boolean enable) {
        sp.edit().putBoolean(BATTERY_SAVER, enable).apply();
    }

    /**
     * 获取省电模式状态
     */
    public boolean getBatterySaver() {
        return sp.getBoolean(BATTERY_SAVER, false);
    }

    /**
     * 设置距离单位
     */
    public void setDistanceUnit(boolean enable) {
        sp.edit().putBoolean(DISTANCE_UNIT, enable).apply();
    }

    /**
     * 获取距离单位
     */
    public boolean getDistanceUnit() {
        // Defaults to true; this code does not fix what true and false mean.
        return sp.getBoolean(DISTANCE_UNIT, true);
    }

    /**
     * 记录最后一个用户设置的频率
     */
    public void setFrequency(float frequency) {
        sp.edit().putFloat(FREQUENCY, frequency).apply();
    }

    /**
     * 获取上次的频率
     */
    public float getFrequency() {
        // The default 87.5 matches getMinFrequency's default.
        return sp.getFloat(FREQUENCY, 87.5f);
    }

    /**
     * 设置固件版本
     */
    public void setFirmwareVersion(String version) {
        sp.edit().putString(FIRM_WARE_VERSION, version).apply();
    }

    public String getFirmwareVersion() {
        // Defaults to "0" rather than "", so callers always get a non-empty string.
        return sp.getString(FIRM_WARE_VERSION, "0");
    }

    /**
     * 保存设备SN号
     */
    public void setDeviceSn(String SN) {
        sp.edit().putString(DEVICE_SN, SN).apply();
    }

    public String getDeviceSn() {
        // The only getter that checks sp. Before init() it returns "", the same value as an unset
        // serial number.
        if (sp == null) {
            return "";
        } else
            return sp.getString(DEVICE_SN, "");
    }

    /**
     * Set Firmware device
     */
    public void setFirmwareDeviceId(String SN) {
        sp.edit().putString(FIRMWARE_DEVICE_ID, SN).apply();
    }

    public String getFirmwareDeviceId() {
        // Stored under its own key, separate from DEVICE_SN, though setFirmwareDeviceId names its
        // parameter SN.
        return sp.getString(FIRMWARE_DEVICE_ID, "");
    }

    /**
     * 设置音调等级
     */
    public void setFmPitchLevel(int i) {
        sp.edit().putInt(FM_PITCH_LEVEL, i).apply();
    }

    public int getFmPitchLevel() {
        return sp.getInt(FM_PITCH_LEVEL, 0);
    }

    /**
     * 将上一次的频率保存到本地存储中
     */
    public void setLastFrequency(float frequency) {
        sp.edit().putFloat(LAST_FREQUENCY, frequency).apply();
    }

    public float getLastFrequency() {
        // Defaults to 0, unlike getFrequency's 87.5, so an unset last frequency differs from that
        // default.
        return sp.getFloat(LAST_FREQUENCY, 0);
    }

    /**
     * 保存设备位置信息
     */
    public void setDevicePosition(int position) {
        sp.edit().putInt(DEVICE_POSITION, position).apply();
    }

    public int getDevicePosition() {
        // Defaults to 0 when no position has been saved.
        return sp.getInt(DEVICE_POSITION, 0);
    }

    /**
     * 保存是否为空频率
     */
    public void setEmptyFrequency(boolean emptyFrequency) {
        sp.edit().putBoolean(EMPTY_FREQUENCY, emptyFrequency).apply();
    }

    public boolean isEmptyFrequency() {
        return sp.getBoolean(EMPTY_FREQUENCY, false);
    }

    /**
     * 存储停车通知时间
     */
    public void setParkTime(long time) {
        sp.edit().putLong(PARKING_NOTIFY_TIME, time).apply();
    }

    public Long getParkTime() {
        // Returns a boxed Long made from getLong's primitive result. It is never null, because a
        // missing key gives 0L.
        return sp.getLong(PARKING_NOTIFY_TIME, 0L);
    }

    /**
     * 将驱动开始时间放入preferenceUtil中
     */
    public void setDrivingStartTime(long time) {
        sp.edit().putLong(DRIVING_START_TIME, time).apply();
    }

    public Long getDrivingStartTime() {
        // Returns 0L when no driving start time has been saved.
        return sp.getLong(DRIVING_START_TIME, 0L);
    }

    /**
     * 将开始停车时间记录到本地
     */
    public void setParkingStartTime(long time) {
        sp.edit().putLong(PARKING_START_TIME, time).apply();
    }

    public Long getParkingStartTime() {
        // Returns 0L when no parking start time has been saved.
        return sp.getLong(PARKING_START_TIME, 0L);
    }

    public void setRecordLocationAccuracy(int locationAccuracy) {
        sp.edit().putInt(RECORD_LOCATION_ACCURACY, locationAccuracy).apply();
    }

    /**
     * 默认为10
     */
    public int getRecordLocationAccuracy() {
        // Unlike the other int settings, this uses a non-zero default.
        return sp.getInt(RECORD_LOCATION_ACCURACY, 10);
    }

    /**
     * 是否使用功能
     */
    public void setHasUseFunction(boolean use) {
        sp.edit().putBoolean(HAS_USE_FUNCTION, use).apply();
    }

    public boolean isUseFunction() {
        return sp.getBoolean(HAS_USE_FUNCTION, false);
    }

    /**
     * 是已经显示应用评论?
     */
    public void setHasShowAppReview(boolean has) {
        sp.edit().putBoolean(HAS_SHOW_APP_REVIEW, has).apply();
    }

    public boolean isShowAppReview() {
        return sp.getBoolean(HAS_SHOW_APP_REVIEW, false);
    }

    /**
     * 保存显示变更的日期
     */
    public void setChangeShowDay(int day) {
        sp.edit().putInt(CHANGE_SHOW_DAY, day).apply();
    }

    public int getChangeShowDay() {
        // An int with default 0; the code gives the stored day no particular format.
        return sp.getInt(CHANGE_SHOW_DAY, 0);
    }

    /**
     * 是否有手动拍照?
     */
    public void setHasManualPhoto(boolean has) {
        sp.edit().putBoolean(HAS_MANUAL_PHOTO, has).apply();
    }

    public boolean hasManualPhoto() {
        return sp.getBoolean(HAS_MANUAL_PHOTO, false);
    }

    /**
     * 保存固件是否需要更新
     */
    public void setFirmwareNeedUpdate(boolean hasUpdate) {
        sp.edit().putBoolean(FIRMWARE_NEED_UPDATE, hasUpdate).apply();
    }

    public boolean hasFirmwareNeedUpdate() {
        return sp.getBoolean(FIRMWARE_NEED_UPDATE, false);
    }


    /**
     * 记录拍照时间
     */
    public void setRecordPictureTime(long time) {
        sp.edit().putLong(RECORD_PICTURE_TIME, time).apply();
    }

    public Long getRecordPictureTime() {
        // Returns 0L when no picture time has been recorded.
        return sp.getLong(RECORD_PICTURE_TIME, 0L);
    }

    /**
     * 代表请求默认间隔为1分钟
     */
    public void setBackGroundLocationRequestInterval(long requestInterval) {
        sp.edit().putLong(BACK_GROUND_LOCATION_REQUEST_INTERVAL, requestInterval).apply();
    }

    public Long getBackGroundLocationRequestInterval() {
        // 60 * 1000 is computed as the int 60000 and then widened to long for the default.
        return sp.getLong(BACK_GROUND_LOCATION_REQUEST_INTERVAL, 60 * 1000);
    }

    /**
     * 保存定位时的进程状态
     */
    public void setProcessStateWhenLocating(boolean val) {
        sp.edit().putBoolean(PROCESS_STATE_WHEN_LOCATING, val).apply();
    }

    public boolean isProcessStateWhenLocating() {
        // Defaults to true, like isBackGroundLocationRequestRun.
        return sp.getBoolean(PROCESS_STATE_WHEN_LOCATING, true);
    }

    public void setBackGroundLocationRequestRun(boolean val) {
        sp.edit().putBoolean(IS_BACK_GROUND_LOCATION_REQUEST_RUN, val).apply();
    }

    public boolean isBackGroundLocationRequestRun() {
        // Defaults to true, so the request counts as running until false is stored.
        return sp.getBoolean(IS_BACK_GROUND_LOCATION_REQUEST_RUN, true);
    }

    public void setLocatingTime(int val) {
        sp.edit().putInt(LOCATING_TIME, val).apply();
    }

    public int getLocatingTime() {
        // The default 15 * 1000 gives 15000. Unlike the request interval, this value is stored as
        // an int, not a long.
        return sp.getInt(LOCATING_TIME, 15 * 1000);
    }
}
