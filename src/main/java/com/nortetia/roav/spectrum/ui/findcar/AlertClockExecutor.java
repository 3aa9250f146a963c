/*
 * Contract for setting a reminder timer for a given time and cancelling it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

public interface AlertClockExecutor{
    /**
     * 设置提醒定时器
     */
     void setAlertClock(long time);

    /**
     * 取消提醒定时器
     */
    void cancelClock();
}
