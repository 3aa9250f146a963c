package com.nortetia.roav.bluetooth.util;

/**
 * One item queued in DataSender: type 0 string, 1 int (one byte), 2 byte array, 3 enable
 * notification (value is the descriptor UUID). Queues are served oldest first by timeInMilliseconds,
 * a monotonic creation stamp (System.nanoTime) so items made within the same millisecond keep
 * their order.
 */
public class Data {
    public final int type;
    public final Object value;
    public final long timeInMilliseconds;

    public Data(int type, Object value) {
        this.type = type;
        this.value = value;
        // Nanoseconds from an arbitrary origin: only comparisons between stamps mean anything, not
        // wall-clock time.
        this.timeInMilliseconds = System.nanoTime();
    }

    @Override
    public String toString() {
        return "Data{type=" + type + ", time=" + timeInMilliseconds + "}";
    }
}
