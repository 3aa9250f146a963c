/*
 * Holds one long time value, stored by the constructor as currentTime and read back through a
 * getter.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class TimeChangeVo {
    public long getCurrentTime() {
        return currentTime;
    }

    private long currentTime;

    public TimeChangeVo(long time) {
        currentTime = time;
    }
}
