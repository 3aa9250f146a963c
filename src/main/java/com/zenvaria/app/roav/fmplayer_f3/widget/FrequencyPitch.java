/*
 * A selectable frequency tile. It inflates a layout holding a text label inside an inner
 * RelativeLayout, and shows either checked or unchecked colours and background. The starting state
 * and text come from the f3_check and f3_text attributes. Taps and long presses on the inner
 * layout go to the nested listener interfaces. check() switches the styling and tells the
 * checked-change listener.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class FrequencyPitch extends RelativeLayout {

    private TextView textview;
    private RelativeLayout layout_2;
    private boolean mChecked;
    private OnCheckedChangeListener checkedChangeListener;
    private OnLongClickListener onLongClickListener;
    private OnClickListener onClickListener;

    public FrequencyPitch(Context context) {
        this(context, null);
    }

    public FrequencyPitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyPitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.f3_layout_fm_pitch, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.f3_FrequencyPitch);
        // This local shadows the field and is copied into it below. The constructor styles the
        // view directly rather than calling check(), so no checked-change callback fires for the
        // starting state.
        boolean mChecked = typedArray.getBoolean(R.styleable.f3_FrequencyPitch_f3_check, false);
        String text = typedArray.getString(R.styleable.f3_FrequencyPitch_f3_text);
        typedArray.recycle();

        this.mChecked = mChecked;
        textview = (TextView) findViewById(R.id.text);
        layout_2 = (RelativeLayout) findViewById(R.id.layout);
        if (mChecked) {
            textview.setTextColor(getResources().getColor(R.color.f3_orange));
            layout_2.setBackgroundResource(R.mipmap.f3_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f3_c_d9d9d9));
            layout_2.setBackgroundResource(R.mipmap.f3_ic_pitch_n);
        }
        textview.setText(text);
        // Returning true consumes the long press, so the inner layout does not also report a click
        // for the same touch.
        layout_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick();
                }
                return true;
            }
        });
        // Both listeners sit on the inner layout, so only touches landing on it reach the
        // callbacks.
        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            }
        });
    }

    public void check(boolean checked) {
        // Setting the current state again returns early, so the listener only hears real changes.
        if (mChecked == checked) return;
        mChecked = checked;
        if (checked) {
            textview.setTextColor(getResources().getColor(R.color.f3_orange));
            layout_2.setBackgroundResource(R.mipmap.f3_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f3_c_d9d9d9));
            layout_2.setBackgroundResource(R.mipmap.f3_ic_pitch_n);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(checked);
        }
    }

    public void setText(String text) {
        textview.setText(text);
    }

    public String getText() {
        return textview.getText().toString();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * These setters overload View's with the nested interfaces. Passing null stops the matching
     * callback.
     */
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isChecked);
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnClickListener {
        void onClick();
    }
}
