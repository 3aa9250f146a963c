/*
 * Payload carrying one long current time, set in the constructor and read with getCurrentTime.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class TimeChangeVo {
    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public TimeChangeVo(long currentTime) {
        this.currentTime = currentTime;
    }
}
