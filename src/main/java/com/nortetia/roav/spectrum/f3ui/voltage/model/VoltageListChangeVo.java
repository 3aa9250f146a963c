/*
 * Carries a list of voltage records as a BaseVo; getList returns the constructor's list itself,
 * not a copy.
 */
package com.nortetia.roav.spectrum.f3ui.voltage.model;

import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

public class VoltageListChangeVo extends BaseVo{

  List<VoltageEntity> list;

  public VoltageListChangeVo(List<VoltageEntity> voltageEntities) {
    list = voltageEntities;
  }

  public List<VoltageEntity> getList() {
    return list;
  }
}
