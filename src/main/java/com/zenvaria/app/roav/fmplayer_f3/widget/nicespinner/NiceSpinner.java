package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner.NiceSpinnerAdapter;
import com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner.SimpleSpinnerTextFormatter;
import com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner.SpinnerTextFormatter;

import java.util.List;

/**
 * Drop-down chooser of the battery monitor: the text shows the selected entry, a tap opens a list
 * of the other entries (NiceSpinnerAdapter leaves the selected one out), and choosing one selects
 * it and tells the OnItemSelectedListener with its index in the data set.
 */
public class NiceSpinner extends AppCompatTextView {

    /**
     * The same formatter is used for the closed text and the dropdown rows.
     */
    private final SpinnerTextFormatter textFormatter = new SimpleSpinnerTextFormatter();
    private final ListPopupWindow popup;
    private NiceSpinnerAdapter<?> adapter;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The list skips the selected entry, so rows from it on stand one further in the data.
            int index = position >= selectedIndex ? position + 1 : position;
            // Selection happens before dismissing and before notifying, so the listener sees the
            // new text and index.
            setSelectedIndex(index);
            popup.dismiss();
            if (onItemSelectedListener != null) {
                // The listener gets the data-set index, but id is still the adapter's id for the
                // row.
                onItemSelectedListener.onItemSelected(parent, view, index, id);
            }
        });
        setOnClickListener(v -> {
            // There is no list before attachDataSource, and nothing to open when the adapter has
            // no rows.
            if (adapter == null || adapter.getCount() <= 0) {
                return;
            }
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.show();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        adapter = new NiceSpinnerAdapter<>(getContext(), list, getCurrentTextColor(), textFormatter);
        popup.setAdapter(adapter);
        // Every new data source starts with its first entry selected.
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        // Stored even before an adapter exists, but attachDataSource resets it to 0.
        selectedIndex = index;
        if (adapter != null) {
            // The index must be a valid data-set index. The adapter learns it before
            // notifyDataSetChanged, so rebuilt rows leave the new selection out.
            adapter.setSelectedIndex(index);
            setText(textFormatter.format(String.valueOf(adapter.getItemInDataset(index))));
            adapter.notifyDataSetChanged();
        }
    }


    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Closes the open list, if any. */
    public void hideChoose() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
