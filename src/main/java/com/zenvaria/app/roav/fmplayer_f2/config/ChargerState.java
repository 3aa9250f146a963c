/*
 * Integer codes for the charger-related car states; isDriving is true only for IN_CAR.
 */
package com.zenvaria.app.roav.fmplayer_f2.config;

public class ChargerState{
    public static final int IN_CAR = 1;
    public static final int PARKING_NO_RECORD = 2;
    public static final int PARKING_RECORD_LOCATING = 3;
    public static final int PARKING_FIND_GPS_NORMAL = 4;

    public static boolean isDriving(int chargerState) {
        return IN_CAR == chargerState;
    }
}
