package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested layouts (the colour presets are laid out in
 * rows). At most one button is checked; checking one (by touch or check(id)) unchecks the rest and
 * reports the new id, clearCheck() reports -1. An intercept listener may swallow touches before
 * they reach the buttons.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public interface InterceptListener {
        boolean onIntercept(MotionEvent event);
    }

    private int checkedId = -1;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;
    private InterceptListener interceptListener;

    private final CompoundButton.OnCheckedChangeListener childListener = (buttonView, isChecked) -> {
        if (protectFromCheckedChange || !isChecked) return;
        setCheckedId(buttonView.getId());
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        hookButtons(child);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookButtons(this);
    }

    private void hookButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) setCheckedId(button.getId());
        } else if (view instanceof ViewGroup && view != this) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) hookButtons(group.getChildAt(i));
        } else if (view == this) {
            for (int i = 0; i < getChildCount(); i++) hookButtons(getChildAt(i));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptListener != null && interceptListener.onIntercept(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches taken in onInterceptTouchEvent end here
        return interceptListener != null || super.onTouchEvent(event);
    }

    public void check(int id) {
        if (id != -1 && id == checkedId) return;
        setCheckedId(id);
    }

    public void clearCheck() {
        setCheckedId(-1);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void setInterceptListener(InterceptListener listener) {
        interceptListener = listener;
    }

    private void setCheckedId(int id) {
        checkedId = id;
        protectFromCheckedChange = true;
        uncheckOthers(this, id);
        protectFromCheckedChange = false;
        if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(this, id);
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
