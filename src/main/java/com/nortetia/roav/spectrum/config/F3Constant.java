/*
 * Shared constants: the notification numbers 1 to 4, a tag key, a foreground id string, three
 * notification channel ids and three default serial strings.
 */
package com.nortetia.roav.spectrum.config;

public interface F3Constant {

    /**
     * <p>通知编号--坐标</p>
     */
    int NOTIFICATION_LOCATION_FLAG = 1;

    /**
     * <p>通知编号--连接</p>
     */
    int NOTIFICATION_CONNECT_FLAG = 2;

    /**
     * <p>通知编号--电压</p>
     */
    int NOTIFICATION_VOLTAGE_FLAG = 3;

    /**
     * <p>通知编号--警报</p>
     */
    int NOTIFICATION_ALERT_FLAG = 4;

    /** led tag */
    String LED_TAG = "ledTag";

    /** id */
    String CONNECTED_ORE_FOREGROUND = "RoavConnectedOreForeground";

    /**
     * Channel ids are used both when the channels are registered and when notifications are
     * posted, so changing one breaks its match.
     */
    String ALERT_CHANNEL_ID = "RoavAlert";
    String LOCATION_CHANNEL_ID = "RoavAutoRecordParked";
    String VOLTAGE_CHANNEL_ID = "RoavAutoRecordVoltage";

    String SPECTRUM_DEFAULT_SN = "R5121X0000001111";
    String SPECTRUM_DEFAULT_SN_F1W = "R5122X0000001111";

    String SPECTRUM_LITE_F1L = "R5123X0000001111";//F1 lite
}
