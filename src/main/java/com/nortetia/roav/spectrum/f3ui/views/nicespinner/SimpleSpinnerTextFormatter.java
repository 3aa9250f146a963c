/*
 * Formats spinner text with no styling by wrapping the string in a SpannableString with no spans.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

    @Override
    public Spannable format(String text) {
        return new SpannableString(text);
    }
}
