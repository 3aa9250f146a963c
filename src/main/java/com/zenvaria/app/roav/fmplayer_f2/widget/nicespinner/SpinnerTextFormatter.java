package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.text.Spannable;

/**
 * Formats items in the spinner, both the ones in the dropdown view as well as the one shown in
 * the {@link TextView} when the spinner is closed.
 *
 */
public interface SpinnerTextFormatter {

    /**
     * Used for formatting the String the user will see either in the list
     * or in the {@link TextView} when the spinner is collapsed.
     * <br>Note: if you're changing the size of the font, make sure you keep the same height
     * in all the formatter's return Strings.
     *
     * @param item the item to be formatted
     * @return a {@link Spannable} representing the item
     */
    Spannable format(String item);
}
