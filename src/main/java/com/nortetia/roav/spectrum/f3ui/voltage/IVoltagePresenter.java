/*
 * Operations the voltage screen calls on its presenter: reload, change range, release, read stored
 * range.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

public interface IVoltagePresenter {

  /**
   * 此处应该要根据显示天数刷新视图
   */
  void refreshVoltageData();

  /**
   * 更改显示天数
   * @param day
   */
  void ChangeShowDay(int day);


  void onDestroy();

  int getChangeShowDay();

}
