/*
 * Notification channel ids and notification ids shared across the app. Equal ids replace each
 * other, as the success and failure parking notices do with NOTIFICATION_LOCATION_FLAG.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

public interface F3Constant {

    String ALERT_CHANNEL_ID = "RoavAlert";
    String LOCATION_CHANNEL_ID = "RoavAutoRecordParked";
    String VOLTAGE_CHANNEL_ID = "RoavAutoRecordVoltage";
    String CONNECTED_ORE_FOREGROUND = "RoavConnectedOreForeground";
    int NOTIFICATION_LOCATION_FLAG = 1;
    int NOTIFICATION_CONNECT_FLAG = 2;
    int NOTIFICATION_VOLTAGE_FLAG = 3;
    int NOTIFICATION_ALERT_FLAG = 4;
}
