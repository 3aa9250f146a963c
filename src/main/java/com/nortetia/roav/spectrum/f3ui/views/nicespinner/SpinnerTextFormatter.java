/*
 * Contract for turning a spinner item's text into a Spannable for display.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.text.Spannable;

public interface SpinnerTextFormatter {
    Spannable format(String text);
}
