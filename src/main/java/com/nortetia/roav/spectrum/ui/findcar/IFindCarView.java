/*
 * Callbacks a car-finder presenter uses to push charger state, elapsed times, distance and photo
 * changes to the screen.
 */
package com.nortetia.roav.spectrum.ui.findcar;

public interface IFindCarView  {
    void onLeftTimeChange(String time);
    void onChargerStateChange(int state);
    void onInCarLastTimeChange(String time);
    void onParkLastTimeChange(String time);
    void onDistanceChange(int distance, float currentLoationAcurraty);
    void onPhotoExistChange();
}
