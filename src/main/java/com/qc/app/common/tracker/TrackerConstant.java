/*
 * Defines string values for analytics reporting: four bundle keys that Tracker.sendNetEvent uses
 * for name, code, message and cost, plus event types and ids grouped by screen or feature. As
 * interface fields they are implicitly public, static and final, and the value strings, not the
 * constant names, are what get reported.
 */
package com.qc.app.common.tracker;

public interface TrackerConstant {

    /**
     * Each key is present only when the matching argument to sendNetEvent is non-empty.
     */
    String EVENT_NAME = "EventName";
    String EVENT_CODE = "EventCode";
    String EVENT_MESSAGE = "EventMessage";
    String EVENT_COST = "EventCost";

    /**
     * Same value as F3TrackerConstant.SETTINGS_UPGRADE_CLICK, so both report one event.
     */
    String EVENT_ID_SETTINGS_UPGRADE_CLICK = "Settings_Upgrade_Click";

    /**
     * When passed to Tracker.sendEvent, a type goes in as CONTENT_TYPE only, while an id becomes
     * the logged event name and ITEM_ID.
     */
    String EVENT_TYPE_GET_STARTED = "Get_Started";
    String EVENT_ID_PERMISSION_START = "Permission_Start";
    String EVENT_ID_PERMISSION_SKIP = "Permission_Skip";
    String EVENT_ID_PERMISSION_CALL_ALLOW = "Permission_Call_Allow";
    String EVENT_ID_PERMISSION_CALL_DENY = "Permission_Call_Deny";
    /**
     * Same values as F3TrackerConstant's PERMISSION_LOCATION_* fields, as the PERMISSION_FILE_*
     * pair below matches its PERMISSION_FILE_* fields.
     */
    String EVENT_ID_PERMISSION_LOCATION_ALLOW = "Permission_Location_Allow";
    String EVENT_ID_PERMISSION_LOCATION_DENY = "Permission_Location_Deny";
    String EVENT_ID_PERMISSION_FILE_ALLOW = "Permission_File_Allow";
    String EVENT_ID_PERMISSION_FILE_DENY = "Permission_File_Deny";
    String EVENT_ID_PERMISSION_AMAZON_START = "Permission_Amazon_Start";
    String EVENT_ID_PERMISSION_AMAZON_SUCCESS = "Permission_Amazon_Success";
    String EVENT_ID_PERMISSION_AMAZON_FAILED = "Permission_Amazon_Failed";

    String EVENT_TYPE_ACCOUNT = "Account";
    String EVENT_ID_ACCOUNT_CREATE = "Account_Create";
    String EVENT_ID_ACCOUNT_EMAIL_LOGIN = "Account_Email_Login";
    String EVENT_ID_ACCOUNT_FB_LOGIN = "Account_FB_Login";
    String EVENT_ID_ACCOUNT_GOOGLE_LOGIN = "Account_Google_Login";


    String EVENT_USER_CENTER_ACCOUNT_CLICK = "UserCenter_Account_Click";
    String EVENT_USER_CENTER_ACCOUNT_DELETE = "UserCenter_Account_Delete";
    /**
     * Reports match on the value string, which must stay exactly as written to keep earlier data
     * together.
     */
    String EVENT_USER_CENTER_ACCOUNT_DELETE_CONFIRM = "UserCenter_Account_Delete_Comfirm";
    String EVENT_USER_CENTER_ACCOUNT_DELETE_SUCCESS = "UserCenter_Account_Delete_Success";
    String EVENT_USER_CENTER_ACCOUNT_DELETE_FAILED = "UserCenter_Account_Delete_Failed";

    String EVENT_TYPE_AVS = "AVS";

    String EVENT_TYPE_VOICE_SERVICE = "Voice_Service";
    String EVENT_ID_VOICE_MIC_CLICK = "Voice_Mic_Click";

    String EVENT_TYPE_ROAV = "Roav";
    /**
     * Same values as F3TrackerConstant's CONNECT_FAILED, CONNECT_NO_DEVICE and CONNECT_SUCCESS.
     */
    String EVENT_ID_CONNECT_FAILED = "Connect_Failed";
    String EVENT_ID_CONNECT_NO_DEVICE = "Connect_No_Device";
    String EVENT_ID_CONNECT_SUCCESS = "Connect_Success";

    String EVENT_TYPE_SETTINGS = "Settings";
    String EVENT_ID_SETTINGS_AMAZON_LOGIN = "Settings_Amazon_Login";
    String EVENT_ID_SETTINGS_AMAZON_LOGOUT = "Settings_Amazon_Logout";
    String EVENT_ID_SETTINGS_BTMODE = "Settings_BTMode";
    String EVENT_ID_SETTINGS_NAVIGATION_GOOGLEMAP = "Settings_Navigation_Googlemap";
    String EVENT_ID_SETTINGS_NAVIGATION_WAZE = "Settings_Navigation_Waze";
    String EVENT_ID_SETTINGS_UPDATE_DEVICE = "Settings_Update_Device";
    String EVENT_ID_SETTINGS_FMMODE = "Settings_FMMode";

    String EVENT_ID_SETTINGS_UPDATE_SUCCESS = "Settings_Update_Success";
    String EVENT_ID_SETTINGS_UPDATE_FAILED = "Settings_Update_Failed";
    String EVENT_ID_SETTINGS_UPDATE_DOWNLOAD_SUCCESS = "Settings_Update_Download_Success";
    String EVENT_ID_SETTINGS_UPDATE_DOWNLOAD_FAILED = "Settings_Update_Download_Failed";

    String EVENT_TYPE_FM = "FM";
    String EVENT_ID_FM_STATION = "FM_Station";
    String EVENT_ID_FM_SAMPLE = "FM_Sample";

    String EVENT_TYPE_OTHER = "Other";
    String EVENT_ID_OTHER_LOGOUT = "Other_Logout";
    String EVENT_ID_OTHER_AVATAR_CLICK = "Other_Avatar_Click";
    String EVENT_ID_OTHER_HELP = "Other_Help";
    String EVENT_ID_OTHER_FEEDBACK = "Other_Feedback";
    String EVENT_ID_OTHER_CLEARCACHE = "Other_ClearCache";
}
