package com.nortetia.roav.spectrum.f3ui.colorpicker;

/**
 * led has opened or closed
 */

public class LEDStateChangeVo {
}
