/*
 * Collects string values used as analytics event names, parameter keys and parameter values; as
 * interface fields they are implicitly public, static and final, and Tracker reads STAY_DURATION
 * as the bundle key for durations.
 */
package com.qc.app.common.tracker;

public interface F3TrackerConstant {

    String REPORT_DIVIDER = "__d__";
    String CONNECT_DEVICE = "Connect Device";

    /**
     * The value is what gets reported, so renaming a constant is harmless but changing its string
     * splits existing data under two names.
     */
    String CAR_FINDER = "CarFinder";
    String LIGHT_CONTROL = "Light Control";
    String SETTINGS = "Settings";
    /**
     * CONNECT_FAILED and CONNECT_NO_DEVICE, like CONNECT_SUCCESS below, have the same values as
     * the EVENT_ID_CONNECT_* fields in TrackerConstant, so events sent through either are
     * indistinguishable.
     */
    String CONNECT_FAILED = "Connect_Failed";
    String CONNECT_NO_DEVICE = "Connect_No_Device";
    String CAR_FINDER_LANUCH = "CarFinder_Launch";
    String CAR_FINDER_FINDCARNA_LAUNCH = "CarFinder_FindCarNA_Launch";
    String CAR_FINDER_FIND_CAR_WEARKGPS_NOTIFICATION = "CarFinder_FindCar_WeakGPSNotification";
    String CAR_FINDER_FIND_CAR_VIEWMODE = "CarFinder_FindCar_ViewMode";
    String CAR_FINDER_FIND_CAR_WEAKNOTIFICATION_TAKE_PHOTO = "CarFinder_FindCar_WeakGPSNotification_Take Photo";
    String CAR_FINDER_FIND_CAR_PARMARKED_NOTIFICATION = "CarFinder_FindCar_ParkMarkedNotification";
    String CAR_FINDER_FIND_CAR_CURRENTLOCATION = "CarFinder_FindCar_CurrentLocation";
    String CAR_FINDER_DRIVING_DRUATION = "CarFinder_Driving_Duration";
    String CAR_FINDER_DURATION = "CarFinder_Duration";
    String CAR_FINDER_DRIVING_LAUNCH = "CarFinder_Driving_Launch";
    String CAR_FINDER_DRIVING_PARKALERT = "CarFinder_Driving_ParkAlert";
    String CAR_FINDER_DRIVING_TAKE_PHOTO = "CarFinder_Driving_Take Photo";
    String CAR_FINDER_FIND_CAR = "CarFinder_FindCar";
    String CAR_FINDER_FIND_CAR_LAUNCH = "CarFinder_FindCar_Launch";
    String CAR_FINDER_FINDCAR_DURATION = "CarFinder_FindCar_Duration";
    String CAR_FINDER_FIND_CAR_FACENORTH = "CarFinder_FindCar_FaceNorth";
    String CAR_FINDER_ROUTIN = "CarFinder_Routin";
    /**
     * These three hold bare words without the CarFinder prefix, so their values do not group with
     * the other CarFinder entries.
     */
    String CAR_FINDER_TIME = "Time";
    String CAR_FINDER_ACCURACY = "Accuracy";
    String CAR_FINDER_RESULT = "Result";
    String CAR_FINDER_LOCATING_STATE = "CarFinder_LocatingState";
    String LIGHTCONTROL_SELECTORCOLOR = "LightControl_SelectColor";
    String LIGHTCONTROL_CUSTOMIZE = "LightControl_Customize";
    String LIGHTCONTROL_LAUNCH = "LightControl_Launch";
    String LIGHTCONTROL_MORE = "LightControl_More";
    String BATTERYMONITOR = "BatteryMonitor";
    String BATTERYMONITRO_LANUCH = "BatteryMonitor_Launch";
    String BATTERYMONITRO_90DAYS = "BatteryMonitor_90days";
    String BATTERYMONITRO_30DAYS = "BatteryMonitor_30days";
    String BATTERYMONITRO_7DAYS = "BatteryMonitor_7days";
    String BATTERYMONITRO_MORE = "BatteryMonitor_More";
    String BLUETOOTHSETTING = "BluetoothSetting";

    //Auto alive
    String AUTO_KEEP = "Auto_alive";
    /**
     * These three values are camelCase, unlike the underscore-separated entries around them;
     * anything matching on reported strings must use them verbatim.
     */
    String AUTO_CONNECT_FAILED = "autoConnectFailed";
    String KEEP_FAILED_REASON = "keepFailedReason";
    String AUTO_CONNECT_BACKGROUND = "autoConnect";
    String AUTO_ALIVE_LAUNCH = "AutoAlive_Launch";
    String AUTOALIVE_MAKE = "AutoAlive_Make_Phone";
    String AUTO_ALIVE_FAILED = "AutoAlive_Failed";

    /**
     * Shares its value with TrackerConstant.EVENT_ID_SETTINGS_UPGRADE_CLICK, so both report one
     * event.
     */
    String SETTINGS_UPGRADE_CLICK = "Settings_Upgrade_Click";

    String CONNECT_SUCCESS = "Connect_Success";

    String COLOR = "Color";

    String UNDETERMINED = "undetermined";

    /**
     * Tracker.sendEvent with a duration stores the long under this key in the event bundle.
     */
    String STAY_DURATION = "Stay_Duration";

    String PERMISSION = "Permission";

    /**
     * Same values as the matching EVENT_ID_PERMISSION_* fields in TrackerConstant.
     */
    String PERMISSION_LOCATION_ALLOW = "Permission_Location_Allow";
    String PERMISSION_LOCATION_DENY = "Permission_Location_Deny";
    String PERMISSION_FILE_ALLOW = "Permission_File_Allow";
    String PERMISSION_FILE_DENY = "Permission_File_Deny";
    String PERMISSION_CAMERA_ALLOW = "Permission_Camera_Allow";
    String PERMISSION_CAMERA_DENY = "Permission_Camera_Deny";
}
