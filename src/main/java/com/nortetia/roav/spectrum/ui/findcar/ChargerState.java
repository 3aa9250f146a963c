package com.nortetia.roav.spectrum.ui.findcar;

/**
 * 充电状态常量类
 */
public class ChargerState {

    /**
     * 行车中状态
     */
    public final static int IN_CAR = 1;
    /**
     * 停车，且行车记录仪在拍摄过程中
     */
    public final static int PARKING_NO_RECORD = 2;
    /**
     * 停车，且未搜到GPS信号，行车记录仪在拍摄过程中
     */
    public final static int PARKING_RECORD_LOCATING = 3;
    /**
     * 停车，且搜到GPS信号，结束拍摄
     */
    public final static int PARKING_FIND_GPS_NORMAL = 4;


    /**
     * 是否行车中
     * @param chargerState 充电状态：{@link #IN_CAR}
     * @return true: 行车中 false：停车中
     */
    public static boolean isDriving(int chargerState) {
        // Only IN_CAR means driving; every other value, including unknown ones, counts as parked.
        return IN_CAR == chargerState;
    }
}
