package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * A wheel of whole numbers (the hours or minutes of the parking-meter timer) with a unit hint next
 * to it. The range comes from the f2_npvMinValue/f2_npvMaxValue attributes. With
 * {@code setAllZero(false)} the value 0 cannot be picked (the wheel starts at 1); with
 * {@code setAllZero(true)} it can again.
 */
public class NumberPickerView extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private final NumberPicker picker;
    private final TextView hintView;
    private final int minValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.f2_NumberPickerView);
        // Without the attributes, the range is 0 to 59.
        minValue = array.getInt(R.styleable.f2_NumberPickerView_f2_npvMinValue, 0);
        int maxValue = array.getInt(R.styleable.f2_NumberPickerView_f2_npvMaxValue, 59);
        String hint = array.getString(R.styleable.f2_NumberPickerView_f2_npvHintText);
        array.recycle();

        picker = new NumberPicker(context);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Keeps the inner text field from taking focus, so the value changes by scrolling rather
        // than through the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setText(hint);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Null removes any listener set before.
        if (listener == null) {
            picker.setOnValueChangedListener(null);
            return;
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                // Reports this wrapper, not the inner NumberPicker, as the source.
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    public int getValue() {
        return picker.getValue();
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    /** The text of the current value, as shown on the wheel. */
    public String getContentByCurrValue() {
        // Plain decimal with no leading zero, e.g. 5 gives "5".
        return String.valueOf(picker.getValue());
    }

    public void setAllZero(boolean allZero) {
        // For example, minValue 0 becomes 1 with false and 0 again with true. A minValue already
        // at 1 or more is unchanged either way. NumberPicker raises a current value that falls
        // below the new minimum.
        int min = allZero ? minValue : Math.max(minValue, 1);
        picker.setMinValue(min);
    }

    public void setHintText(String hintText) {
        hintView.setText(hintText);
    }
}
