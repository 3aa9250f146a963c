/*
 * Callbacks outside the MvpView hierarchy that receive the latest VoltageEntity, a list of them,
 * and a destroy signal.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;

import java.util.List;

public interface IVoltageView {
    void updateLastVoltage(VoltageEntity temValue);

    void updateLastVoltageList(List<VoltageEntity> voltageList);

    void destroy();

}
