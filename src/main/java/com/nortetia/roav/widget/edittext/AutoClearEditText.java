package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * Text field with a clear icon at its right end: the icon shows while the field is focused and
 * holds text, and a tap on it empties the field.
 */
public class AutoClearEditText extends AutoNotifyEditText {

    public AutoClearEditText(Context context) {
        super(context);
        init();
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
    }

    @Override
    public void setIcon(int drawableResId) {
        super.setIcon(drawableResId);
        updateIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    private void updateIcon() {
        if (getIcon() == null) {
            return;
        }
        if (precondition()) {
            showIcon();
        } else {
            hideIcon();
        }
    }

    @Override
    protected void notifyEvent() {
        setText("");
    }

    /**
     * The icon is live only while it is shown.
     */
    @Override
    protected boolean precondition() {
        return isFocused() && length() > 0;
    }
}
