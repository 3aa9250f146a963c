/*
 * Holds one long notify time, set in the constructor and read back through a getter; there is no
 * setter.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class NotifyTimeChangeVo {
    long  notifyTime;

    public NotifyTimeChangeVo(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public long getNotifyTime() {
        return notifyTime;
    }


}
