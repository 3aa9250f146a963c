/*
 * Contract for setting an alert clock at a time in milliseconds and cancelling it.
 */
package com.qc.app.common.utils;

public interface AlertClockExecutor {
    void setAlertClock(long timeInMills);

    void cancelClock();
}
