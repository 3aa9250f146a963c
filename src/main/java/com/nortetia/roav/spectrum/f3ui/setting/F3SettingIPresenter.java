/*
 * Declares the settings actions a view forwards to its presenter, including teardown.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

public interface F3SettingIPresenter {
    void onDestroy();

    void changeAlertState(boolean isChecked);

    void changeBatterySave(boolean isChecked);

    void switchLed(boolean isChecked);

    void checkUpdate();
}
