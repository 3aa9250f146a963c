/*
 * Receives the latest voltage reading or a list of readings as VoltageEntity objects, plus a
 * teardown call.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;

import java.util.List;

public interface IVoltageView {
    void destroy();
    void updateLastVoltage(VoltageEntity lastVoltageEntity);
    void updateLastVoltageList(List<VoltageEntity> lastVoltageEntityList);
}
