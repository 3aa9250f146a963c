package com.zenvaria.app.roav.fmplayer_f2.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the settings screens. Besides the normal checked state it can be set
 * from code without telling the checked-change listener ({@link #setCheckedNoEvent}), which
 * the screens use to show the state read back from the device.
 */
public class SwitchButton extends SwitchCompat {

    /**
     * Copy of the listener handed to the superclass, so setCheckedNoEvent can put it back.
     */
    private OnCheckedChangeListener checkedChangeListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        checkedChangeListener = listener;
    }

    /**
     * Detaches the listener around setChecked so this change goes unreported, then reattaches the
     * same listener.
     */
    public void setCheckedNoEvent(boolean checked) {
        // With no listener there is nothing to silence.
        if (checkedChangeListener == null) {
            setChecked(checked);
            return;
        }
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
