/*
 * Callbacks for car-finding updates: last in-car and park times, charger state, photo presence,
 * distance and remaining time.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

public interface IFindCarView {

    void onInCarLastTimeChange(String time);

    void onParkLastTimeChange(String time);

    void onChargerStateChange(int state);

    void onPhotoExistChange();

    void onDistanceChange(int inRange, float distance);

    void onLeftTimeChange(String time);
}
