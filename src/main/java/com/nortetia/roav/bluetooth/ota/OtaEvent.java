/*
 * Event codes carried in arg1 of posted state-machine messages, with a status in arg2. They are
 * raised by start/stop, connection changes, GATT write and notify results, and the timeout.
 */
package com.nortetia.roav.bluetooth.ota;

public interface OtaEvent {
    public static final int EVENT_START = 0x01;
    public static final int EVENT_CONNECTED = 0x02;
    public static final int EVENT_DISCONNECTED = 0x03;
    public static final int EVENT_NOTIFY_SENT = 0x04;
    public static final int EVENT_DATA_SENT = 0x05;
    public static final int EVENT_COMMAND_WRITTEN = 0x06;
    public static final int EVENT_COMMAND_NOTIFIED = 0x07;
    public static final int EVENT_ABORT = 0x08;
    public static final int EVENT_TIMEOUT = 0x09;
}
