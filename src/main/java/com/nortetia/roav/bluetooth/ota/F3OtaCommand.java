/*
 * One-byte command codes 1 to 7 for the control point; sendCommand(int) writes the low byte of its
 * argument.
 */
package com.nortetia.roav.bluetooth.ota;

public interface F3OtaCommand {
    public static final int COMMAND_PREPARE_DOWNLOAD = 0X01;
    public static final int COMMAND_DOWNLOAD = 0X02;
    public static final int COMMAND_VERIFY = 0X03;
    public static final int COMMAND_FINISH = 0X04;
    public static final int COMMAND_GET_STATUS = 0X05;
    public static final int COMMAND_CLEAR_STATUS = 0X06;
    public static final int COMMAND_ABORT = 0X07;
}
