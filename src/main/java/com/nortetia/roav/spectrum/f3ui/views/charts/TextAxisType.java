/*
 * Nine placements for axis text: corners, edge centers and center.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

public enum TextAxisType{
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
    CENTER_TOP,
    CENTER_BOTTOM,
    CENTER
}
