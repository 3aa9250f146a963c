/*
 * Payload carrying one long notify time, fixed at construction and read with getNotifyTime.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class NotifyTimeChangeVo {
    long notifyTime;

    public NotifyTimeChangeVo(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public long getNotifyTime() {
        return notifyTime;
    }
}
