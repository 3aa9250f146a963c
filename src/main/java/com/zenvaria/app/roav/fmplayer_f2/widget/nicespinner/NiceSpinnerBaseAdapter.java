package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Base of the spinner's dropdown adapter: one text row per item, formatted by the
 * {@link SpinnerTextFormatter}. Subclasses say which item each dropdown row shows, the selected
 * one being left out (see NiceSpinnerAdapter).
 */
public abstract class NiceSpinnerBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int textColor;
    private final SpinnerTextFormatter spinnerTextFormatter;
    /**
     * Index in the data set of the item shown in the closed spinner. Subclasses use it to skip
     * that item in the dropdown.
     */
    protected int selectedIndex;

    NiceSpinnerBaseAdapter(Context context, int textColor, SpinnerTextFormatter spinnerTextFormatter) {
        this.context = context;
        this.textColor = textColor;
        this.spinnerTextFormatter = spinnerTextFormatter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled row keeps the padding and colour it was created with, so only its text is
        // reset here.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // 12 dp on every side, converted to pixels for this screen's density.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextColor(textColor);
        }
        // String.valueOf turns a null item into "null" before formatting.
        textView.setText(spinnerTextFormatter.format(String.valueOf(getItem(position))));
        return textView;
    }

    /** The item shown in the closed spinner; the dropdown leaves it out. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Takes an index in the whole data set, unlike getItem, which takes a dropdown row.
     */
    public abstract T getItemInDataset(int position);

    @Override
    public long getItemId(int position) {
        // The row position serves as the id. It does not follow an item when the selection
        // changes.
        return position;
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public abstract int getCount();
}
