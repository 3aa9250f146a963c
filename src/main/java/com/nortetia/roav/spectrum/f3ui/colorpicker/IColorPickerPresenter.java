package com.nortetia.roav.spectrum.f3ui.colorpicker;

/**
 * Actions the color picker view hands to its presenter: save and send colors, open the LED,
 * release.
 */
public interface IColorPickerPresenter {
    /**
     * 颜色选择结束时
     */
    void onChargerColorChanged(int newColor, boolean isBegin);

    /**
     * 颜色选择中
     */
    void onChargeColorChanging(int newColor);

    public void openLed();

    void onDestroy();
}
