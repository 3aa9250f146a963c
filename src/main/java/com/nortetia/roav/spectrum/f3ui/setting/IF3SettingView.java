/*
 * Display operations the settings presenter drives: progress indicator, messages, LED switch,
 * update marker, firmware version and opening the update screen.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;

public interface IF3SettingView {

    void showCheckProgress();

    void hideCheckProgress();

    void showMessage(String message);

    void setLedOpen(boolean led);

    void changeUpDateNotify(boolean needUpdate);

    void onFrameVersionRead(String frameVersion);

    void startUpdateActivity(UpdateDeviceInfo updateDeviceInfo);

}
