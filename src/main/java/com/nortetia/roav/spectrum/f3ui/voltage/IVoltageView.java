/*
 * Callbacks a presenter uses to push voltage history and the latest reading to the screen.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

public interface IVoltageView {

  void updateLastVoltageList(List<VoltageEntity> list);

  void updateLastVoltage(VoltageEntity entity);

  void onDestroy();

}
