/*
 * Contract that turns a plain string into a Spannable, so implementations can attach styling
 * spans.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.text.Spannable;

public interface SpinnerTextFormatter {
    Spannable format(String text);
}
