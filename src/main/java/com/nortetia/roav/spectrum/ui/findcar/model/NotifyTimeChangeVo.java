/*
 * Event carrying one long notify time value, fixed when the object is constructed.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class NotifyTimeChangeVo extends BaseVo {


    public NotifyTimeChangeVo(long notifyTime){
        this.notifyTime=notifyTime;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    long notifyTime;
}
