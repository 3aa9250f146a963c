/*
 * Default formatter that wraps the text in a SpannableString and adds no styling spans.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {
    @Override
    public Spannable format(String text) {
        return new SpannableString(text);
    }
}
