/*
 * Named positions for axis text: corners, edge centers, and the center.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget.charts;

public enum TextAxisType {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
    CENTER_TOP,
    CENTER_BOTTOM,
    CENTER;
}
