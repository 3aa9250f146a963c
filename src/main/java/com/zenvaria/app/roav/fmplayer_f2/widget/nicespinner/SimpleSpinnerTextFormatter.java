package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Default {@link SpinnerTextFormatter} implementation - plain text items in the spinner.
 *
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

    /**
     * Wraps the text unchanged with no spans, so every row keeps the same height.
     */
    @Override public Spannable format(String item) {
        return new SpannableString(item);
    }
 }
