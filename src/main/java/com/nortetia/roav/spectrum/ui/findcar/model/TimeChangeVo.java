/*
 * Event carrying one long time value, fixed at construction and read through getCurrentTime.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class TimeChangeVo extends BaseVo {


    public long getCurrentTime() {
        return currentTime;
    }

    private long currentTime;
    public TimeChangeVo(long time) {
        this.currentTime=time;
    }
}
