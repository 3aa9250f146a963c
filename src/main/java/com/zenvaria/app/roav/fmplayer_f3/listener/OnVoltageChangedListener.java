/*
 * Callback contract for voltage changes, which delivers either one integer reading or a list of
 * voltage entities.
 */
package com.zenvaria.app.roav.fmplayer_f3.listener;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;

import java.util.List;

public interface OnVoltageChangedListener {
    /**
     * 电压发生改变时回调
     *
     * @param voltage 电压值
     */
    void onVoltageChanged(int voltage);

    void onVoltageListChanged(List<VoltageEntity> voltage);
}
