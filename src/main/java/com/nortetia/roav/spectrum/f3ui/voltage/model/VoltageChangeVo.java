/*
 * Wraps one voltage record in a BaseVo subclass; getVoltageLevel returns that same record.
 */
package com.nortetia.roav.spectrum.f3ui.voltage.model;

import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.spectrum.model.VoltageEntity;

public class VoltageChangeVo extends BaseVo {
  VoltageEntity voltageLevel;

  public VoltageEntity getVoltageLevel() {
    return voltageLevel;
  }

  public VoltageChangeVo(VoltageEntity voltageEntity) {
    voltageLevel = voltageEntity;
  }
}
