package com.nortetia.roav.spectrum.f3ui.colorpicker;

/**
 * Callbacks the presenter uses to update the color picker screen.
 */
public interface IColorPickerView {
    /**
     * 初始化颜色选择界面
     */
    void initColorPickerView(int color);

    void showLedNeedOpenNotify();

    void onLEDStateChange();
}
