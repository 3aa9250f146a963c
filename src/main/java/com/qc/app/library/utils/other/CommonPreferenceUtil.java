/*
 * Persists app settings and flags in the private SharedPreferences file "config" through a lazily
 * created single instance. Each setter writes one key with apply(), and the matching getter reads
 * it back, returning a fixed default when the key has never been written. The stored values are
 * strings, booleans and ints. getIntance must run before any instance method, because the
 * constructor it triggers is what opens the preferences file those methods read and write.
 */
package com.qc.app.library.utils.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储一些信息
 */
public class CommonPreferenceUtil {

    /**
     * Key names under which values are stored; renaming any of them leaves values saved under the
     * old name unreachable.
     */
    private static final String LAST_BLUETOOTH_DEVICE_NAME = "last_bluetooth_device_name";
    private static final String BLUETOOTH_DEVICE_NAME = "bluetooth_device_name";
    private static final String MAC_ADDRESS = "MacAddress";
    private static final String FIRST_IN_APP = "first_in_app";
    private static final String F2_VOICE_MONITOR = "f2_voice_monitor";
    private static final String F3_VOICE_MONITOR = "f3_voice_monitor";
    private static final String JUMP_DEVICE = "jump_device";
    private static final String BOOT_PAGE_FLOW = "boot_page_flow";
    private static final String GUIDE_PAGE = "guide_page";
    private static final String SERVICE_AGREEMENT = "service_agreement";
    private static final String IN_APP_POSITION = "in_app_position";
    private static final String DEVICE_POSITION = "device_position";
    private static final String INITIAL_PROCESS = "initial_process";
    private static final String F1_IN_APP = "f1_in_app";
    private static final String F1W_IN_APP = "f1w_in_app";
    private static final String F1L_IN_APP = "f1l_in_app";
    private static final String F2_IN_APP = "f2_in_app";
    private static final String F3_IN_APP = "f3_in_app";

    private static final String NOTIFICATION_DEVICE_NAME = "notification_device_name";
    private static final String NOTIFICATION_DEVICE_ADDRESS = "notification_device_address";

    private static final String LOCATION_PERMISSION = "location_permission";
    private static final String SKIP = "skip";
    private static final String CAMERA_PERMISSION = "camera_permission";
    private static final String FILE_PERMISSION = "file_permission";

    /**
     * Both fields are static; sp is assigned only in the constructor, so it stays null until
     * getIntance has created the instance.
     */
    private static CommonPreferenceUtil instance = null;
    private static SharedPreferences sp = null;

    private CommonPreferenceUtil(Context context) {
        // MODE_PRIVATE keeps the file private to this app; every getter and setter here uses this
        // one file.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lazy creation under the class lock. Only the first caller's context is used,
     * reduced to the application context so the singleton keeps no Activity reference; later calls
     * ignore their argument.
     */
    public static CommonPreferenceUtil getIntance(Context context) {
        if (instance == null) {
            synchronized (CommonPreferenceUtil.class) {
                if (instance == null) {
                    instance = new CommonPreferenceUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setLastBluetoothDeviceName(String name) {
        // apply() returns before the disk write finishes, but a getter called right after already
        // sees the new value in memory.
        sp.edit().putString(LAST_BLUETOOTH_DEVICE_NAME, name).apply();
    }

    public String getLastBluetoothDeviceName() {
        // Returns an empty string when nothing has been saved.
        return sp.getString(LAST_BLUETOOTH_DEVICE_NAME, "");
    }

    public void setBluetoothDeviceName(String deviceName) {
        sp.edit().putString(BLUETOOTH_DEVICE_NAME, deviceName).apply();
    }

    public String getBluetoothDeviceName() {
        // Defaults to "Unknown", unlike the other string getters here, which default to an empty
        // string.
        return sp.getString(BLUETOOTH_DEVICE_NAME, "Unknown");
    }

    public void setMacAddress(String macAddress) {
        sp.edit().putString(MAC_ADDRESS, macAddress).apply();
    }

    public String getMacAddress() {
        return sp.getString(MAC_ADDRESS, "");
    }

    public void setFirstInApp(boolean isFirst) {
        sp.edit().putBoolean(FIRST_IN_APP, isFirst).apply();
    }

    public boolean isFirstInApp() {
        // Defaults to true, so with no stored value this reads as the first run until
        // setFirstInApp(false) is saved.
        return sp.getBoolean(FIRST_IN_APP, true);
    }

    public void setF2VoiceMonitor(boolean isOpen) {
        sp.edit().putBoolean(F2_VOICE_MONITOR, isOpen).apply();
    }

    public boolean getF2VoiceMonitor() {
        // Every boolean except FIRST_IN_APP defaults to false when unset.
        return sp.getBoolean(F2_VOICE_MONITOR, false);
    }

    public void setF3VoiceMonitor(boolean isOpen) {
        sp.edit().putBoolean(F3_VOICE_MONITOR, isOpen).apply();
    }

    public boolean getF3VoiceMonitor() {
        return sp.getBoolean(F3_VOICE_MONITOR, false);
    }

    public void setJumpDevice(boolean jump) {
        sp.edit().putBoolean(JUMP_DEVICE, jump).apply();
    }

    public boolean isJumpDevice() {
        return sp.getBoolean(JUMP_DEVICE, false);
    }

    public void setDevicePosition(int position) {
        sp.edit().putInt(DEVICE_POSITION, position).apply();
    }

    public int getDevicePosition() {
        // Int values default to 0 when unset, so a stored 0 cannot be told apart from no value.
        return sp.getInt(DEVICE_POSITION, 0);
    }

    public void setInAppPosition(int position) {
        sp.edit().putInt(IN_APP_POSITION, position).apply();
    }

    public int getInAppPosition() {
        return sp.getInt(IN_APP_POSITION, 0);
    }

    public void setServiceAgreement(boolean serviceAgreement) {
        sp.edit().putBoolean(SERVICE_AGREEMENT, serviceAgreement).apply();
    }

    public boolean isServiceAgreement() {
        return sp.getBoolean(SERVICE_AGREEMENT, false);
    }

    public void setGuidePage(boolean isRead) {
        sp.edit().putBoolean(GUIDE_PAGE, isRead).apply();
    }

    public boolean isGuidePage() {
        return sp.getBoolean(GUIDE_PAGE, false);
    }

    public void setInitialProcess(int process) {
        sp.edit().putInt(INITIAL_PROCESS, process).apply();
    }

    public int getInitialProcess() {
        return sp.getInt(INITIAL_PROCESS, 0);
    }

    public void setBootPageFlow(int process) {
        sp.edit().putInt(BOOT_PAGE_FLOW, process).apply();
    }

    public int getBootPageFlow() {
        return sp.getInt(BOOT_PAGE_FLOW, 0);
    }

    public void setF1InApp(boolean isF1) {
        sp.edit().putBoolean(F1_IN_APP, isF1).apply();
    }

    public boolean isF1InApp() {
        return sp.getBoolean(F1_IN_APP, false);
    }

    public void setF1wInApp(boolean isF1w) {
        sp.edit().putBoolean(F1W_IN_APP, isF1w).apply();
    }

    public boolean isF1wInApp() {
        return sp.getBoolean(F1W_IN_APP, false);
    }

    public void setF1lInApp(boolean isF1L) {
        sp.edit().putBoolean(F1L_IN_APP, isF1L).apply();
    }

    /**
     * The getter is spelled isF1LInApp while its setter is setF1lInApp; both use the F1L_IN_APP
     * key.
     */
    public boolean isF1LInApp() {
        return sp.getBoolean(F1L_IN_APP, false);
    }

    public void setF2InApp(boolean isF2) {
        sp.edit().putBoolean(F2_IN_APP, isF2).apply();
    }

    public boolean isF2InApp() {
        return sp.getBoolean(F2_IN_APP, false);
    }

    public void setF3InApp(boolean isF3) {
        sp.edit().putBoolean(F3_IN_APP, isF3).apply();
    }

    public boolean isF3InApp() {
        return sp.getBoolean(F3_IN_APP, false);
    }

    public void setNotificationDeviceName(String deviceName) {
        sp.edit().putString(NOTIFICATION_DEVICE_NAME, deviceName).apply();
    }

    public String getNotificationDeviceName() {
        return sp.getString(NOTIFICATION_DEVICE_NAME, "");
    }

    public void setNotificationDeviceAddress(String deviceAddress) {
        sp.edit().putString(NOTIFICATION_DEVICE_ADDRESS, deviceAddress).apply();
    }

    public String getNotificationDeviceAddress() {
        // Returns an empty string when no address has been saved.
        return sp.getString(NOTIFICATION_DEVICE_ADDRESS, "");
    }

    public void setLocationPermission(boolean isLocation) {
        sp.edit().putBoolean(LOCATION_PERMISSION, isLocation).apply();
    }

    public boolean isLocationPermission() {
        return sp.getBoolean(LOCATION_PERMISSION, false);
    }

    public void setSkip(boolean isSkip) {
        sp.edit().putBoolean(SKIP, isSkip).apply();
    }

    public boolean isSkip() {
        return sp.getBoolean(SKIP, false);
    }

    public void setCameraPermission(boolean isCamera) {
        sp.edit().putBoolean(CAMERA_PERMISSION, isCamera).apply();
    }

    public boolean isCameraPermission() {
        return sp.getBoolean(CAMERA_PERMISSION, false);
    }

    public void setFilePermission(boolean isFile) {
        sp.edit().putBoolean(FILE_PERMISSION, isFile).apply();
    }

    public boolean isFilePermission() {
        // Like the other permission flags, this only reports what its setter last stored,
        // defaulting to false; it does not query the system.
        return sp.getBoolean(FILE_PERMISSION, false);
    }
}
