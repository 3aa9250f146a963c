/*
 * MVP view callbacks to refresh voltage data, change the shown day, and destroy.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import com.qc.app.library.view.MvpView;

public interface CarBatteryMonitorView extends MvpView {
    void refreshVoltageData();
    void ChangeShowDay(int day);
    void destroy();
}
