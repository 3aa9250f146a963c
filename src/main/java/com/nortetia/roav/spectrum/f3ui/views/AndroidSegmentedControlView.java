package com.nortetia.roav.spectrum.f3ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of mutually exclusive text segments (e.g. feet / meters). The segments come from the
 * android:entries array of the layout; a change of selection reports the old and the new text.
 */
public class AndroidSegmentedControlView extends RadioGroup {

    public interface OnSelectionChangedListener {
        void newSelection(String oldValue, String newValue);
    }

    private CharSequence[] items = new CharSequence[0];
    private int selected = -1;
    private OnSelectionChangedListener listener;

    /**
     * Built from code, it has no entries and so no segments. Only the layout constructor adds
     * them.
     */
    public AndroidSegmentedControlView(Context context) {
        super(context);
    }

    public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) items = entries;
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(context);
            // Each button needs its own id because check() selects by id.
            button.setId(generateViewId());
            button.setText(items[i]);
            button.setGravity(Gravity.CENTER);
            // Removes the radio circle so only the text shows.
            button.setButtonDrawable(null);
            final int index = i;
            button.setOnClickListener(v -> select(index, true));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(int index) {
        select(index, false);
    }

    private void select(int index, boolean notify) {
        // An index out of range is ignored and the selection stays as it was.
        if (index < 0 || index >= items.length) return;
        int old = selected;
        selected = index;
        check(getChildAt(index).getId());
        // setSelectedItem never notifies. A click notifies only when the segment actually changes,
        // and the first pick reports null as the old value.
        if (notify && old != index && listener != null) {
            listener.newSelection(old < 0 ? null : items[old].toString(), items[index].toString());
        }
    }
}
