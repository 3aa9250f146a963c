/*
 * Shared constants: strings for package names, endpoints, names and extra keys, plus integer codes
 * and request and result codes. Fields of an interface are implicitly public static final, so
 * these compile-time values are inlined into the code that uses them, and changing one means
 * recompiling those users. Several integers repeat: BLUETOOTH_OPEN and DISCONNECTED are both 0,
 * FINISH_CONNECT_ACTIVITY and CONNECTED are both 1, and CAPTURE_BACK and CAMERA_REQUEST_CODE are
 * both 7, so code comparing a single value against them cannot tell them apart.
 */
package com.qc.app.library.utils.other;

/**
 * 常量
 */
public interface Constants {

    String ZTE_AXON_B2017G = "ZTE";
    String GooglePlayPackageName = "com.android.vending";
    String GoogleServicePackageName = "com.google.android.gms";
    String USER_FEEDBACK = "http://feedback.example/v1/feedback/report";
    String PRODUCT_NAME = "Roav";
    String HARDWARE_NAME = "roav_ota";
    String HELP = "http://203.0.113.10/UpLoader/roav/NEW/roav_help.html";
    String HELP_F3 = "http://203.0.113.10/UpLoader/roav/NEW/roav_F3_help.html";
    String DEVICE_F2_SN = "R5111CB024";
    String DEVICE_F3_SN = "R5132CB024";

    int CAR_LOCATION = 100;
    int PLAY_MODE = 15;
    int VOICE_SEX = 16;
    int ANSWER_MODE = 17;
    int FM_MODE = 18;
    int FM_BAND_RANGE = 19;
    int USB_PLUGIN = 12;
    int REFRESH_MAP = 14;
    int MUSIC_MODE = 13;
    int SHOW_LOCATION = 5;
    int DISTANCE_UNIT_CHANGE = 6;
    int NEED_TAKE_PHOTO = 4;
    int FINISH_CONNECT_ACTIVITY = 1;
    int EDIT_CAR_POSITION = 10;
    int SET_ALARM_TIME = 8;
    int CANCEL_ALARM_TIME = 9;
    int CAPTURE_BACK = 7;
    int BLUETOOTH_OPEN = 0;
    int BLUETOOTH_STATE = 2;
    int F1_BLUETOOTH_STATE = 26;
    int DISCONNECTED = 0;
    int CONNECTED = 1;
    int FM_SENDER_READY = 3;
    int CAMERA_REQUEST_CODE = 7;
    int MY_PERMISSIONS_REQUEST_CAMERA = 201;
    int FIRMWARE_NEED_UPDATE =21;
    int FM_EMPTY_FREQUENCY =24;
    int OPEN_NEW_SETTING = 22;
     int GET_SN_NUMBER = 20;
    int FM_SIGNAL =23;
    int FM_UPDATE_SET =25;
    int VOLTAGE_MODE =27;
    String FM_UPDATE = "fm_update";
    String CONNECT_JUMP_FLAG = "connect_jump_flag";
    String FM_PITCH = "fm_pitch";

    int AlarmNotifyId = 0x000065;
    int REQUEST_CODE_FROM_FM = 1001;
    int RESULT_CODE_FROM_FM = 1002;

}
