/*
 * View contract for changing the shown day, refreshing voltage data and tearing down.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import com.qc.app.library.view.MvpView;

public interface CarBatteryMonitorView extends MvpView {
    void ChangeShowDay(int type);
    void refreshVoltageData();
    void destroy();
}
