/*
 * Integer codes for the charger's states: IN_CAR (1), then three parking states (2 to 4).
 * isDriving is true only for IN_CAR.
 */
package com.zenvaria.app.roav.fmplayer_f3.config;

public class ChargerState {
    public static final int IN_CAR = 1;
    public static final int PARKING_NO_RECORD = 2;
    public static final int PARKING_RECORD_LOCATING = 3;
    public static final int PARKING_FIND_GPS_NORMAL = 4;


    public static boolean isDriving(int currentState) {
        return IN_CAR == currentState;
    }
}
