/*
 * Result codes returned by the uploader's methods and carried as the status of events, transitions
 * and the finish callback.
 */
package com.nortetia.roav.bluetooth.ota;

public interface F3OtaStatus {
    /**
     * STATUS_OK equals the 0 that the uploader's send methods return once a write is queued.
     */
    public static final int STATUS_OK = 0x00;
    public static final int STATUS_UNSUPPORTED_COMMAND = 0x01;
    public static final int STATUS_ILLEGAL_STATE = 0x02;
    public static final int STATUS_VERIFICATION_FAILED = 0x03;
    public static final int STATUS_INVALID_IMAGE = 0x04;
    public static final int STATUS_INVALID_IMAGE_SIZE = 0x05;
    public static final int STATUS_MORE_DATA = 0x06;
    public static final int STATUS_INVALID_APPID = 0x07;
    public static final int STATUS_INVALID_VERSION = 0x08;
    /**
     * These two are posted with the timeout and disconnect events, out of order numerically but
     * distinct.
     */
    public static final int STATUS_TIMEOUT = 10;
    public static final int STATUS_DISCONNECT = 9;

    /**
     * Local failures such as a missing patch path (12) or a stream error while reading a block
     * (13).
     */
    public static final int STATUS_INVALID_DEVICE_ADDRESS = 11;
    public static final int STATUS_INVALID_FILE_PATH = 12;
    public static final int STATUS_IO_ERROR = 13;
    public static final int STATUS_NOT_BOND = 14;

    /**
     * A separate high range, kept apart from the low codes above.
     */
    public static final int STATUS_BAD_ID = 0x81;
    public static final int STATUS_BAD_MAJOR = 0x82;
    public static final int STATUS_TOO_MUCH_DATA = 0x83;
    public static final int STATUS_TOO_SHORT = 0x84;

    public static final int STATUS_ABORT = 0x85;
    public static final int STATUS_UNKNOWN = 0xFF;
}
