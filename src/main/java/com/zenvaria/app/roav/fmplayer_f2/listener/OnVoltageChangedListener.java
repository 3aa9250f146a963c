/*
 * Callback pair that receives either a single integer voltage or a list of VoltageEntity readings,
 * as relayed by VoltageManager.
 */
package com.zenvaria.app.roav.fmplayer_f2.listener;

import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;

import java.util.List;

public interface OnVoltageChangedListener {
    void onVoltageChanged(int voltage);

    void onVoltageListChanged(List<VoltageEntity> voltage);
}
