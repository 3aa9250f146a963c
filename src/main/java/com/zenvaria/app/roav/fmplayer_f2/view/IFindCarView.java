/*
 * Plain callback interface, not an MvpView, taking time strings, photo presence, charger state and
 * distance level updates.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

public interface IFindCarView {
    void onLeftTimeChange(String timeStr);

    void onParkLastTimeChange(String timeStr);

    void onInCarLastTimeChange(String timeStr);

    void onPhotoExistChange();

    void onChargerStateChange(int chargeState);

    void onDistanceChange(int level, float dis);
}
