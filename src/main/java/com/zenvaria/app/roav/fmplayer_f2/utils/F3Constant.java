/*
 * Shared notification channel ids and notification ids for location, connection, voltage and alert
 * notices.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

public interface F3Constant {
    String LOCATION_CHANNEL_ID = "RoavAutoRecordParked";
    String VOLTAGE_CHANNEL_ID = "RoavAutoRecordVoltage";
    String ALERT_CHANNEL_ID = "RoavAlert";
    int NOTIFICATION_LOCATION_FLAG = 1;//定位通知
    int NOTIFICATION_CONNECT_FLAG = 2;//连接状态通知
    int NOTIFICATION_VOLTAGE_FLAG = 3; //电压预警通知
    int NOTIFICATION_ALERT_FLAG = 4; //弹窗通知
    String CONNECTED_ORE_FOREGROUND = "RoavConnectedOreForeground";
}
