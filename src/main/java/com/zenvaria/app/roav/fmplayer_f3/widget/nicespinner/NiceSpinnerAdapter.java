/*
 * Adapts a generic list for the spinner's dropdown so the entry at the inherited selectedIndex is
 * hidden. getCount drops one entry, and getItem moves positions at or past the selection up by one
 * to skip it.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.content.Context;

import java.util.List;

public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

    private final List<T> items;

    public NiceSpinnerAdapter(Context context, List<T> items, int textColor, SpinnerTextFormatter spinnerTextFormatter) {
        super(context, textColor, spinnerTextFormatter);
        this.items = items;
    }

    @Override
    public int getCount() {
        // One list entry, the selected one, is left out of the dropdown, so the count is one below
        // the list size.
        return items.size() - 1;
    }

    @Override
    public T getItem(int position) {
        // Positions at or after the selection skip over it. For example, with selectedIndex 2,
        // positions 0 and 1 map to items 0 and 1, and position 2 maps to item 3.
        if (position >= selectedIndex) {
            return items.get(position + 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public T getItemInDataset(int position) {
        // Unlike getItem, this indexes the raw list and does not skip the selected entry.
        return items.get(position);
    }

}
