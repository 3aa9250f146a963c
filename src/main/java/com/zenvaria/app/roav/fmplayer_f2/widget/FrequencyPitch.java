/*
 * Compound view that shows a text label on a background, which switches between a highlighted and
 * a normal look with its checked state. The constructor inflates the layout, reads the f2_check
 * and f2_text attributes, and applies the matching colour and background; check() later repeats
 * that styling and notifies a listener. Clicks and long clicks land on the inner layout and are
 * forwarded to this class's own listener interfaces.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;

public class FrequencyPitch extends RelativeLayout {
    /**
     * Tracks the current state so check() can skip styling and notification when nothing changes;
     * the initial value from XML never fires the listener.
     */
    private boolean mChecked;
    private TextView textview;
    private RelativeLayout layout_2;
    private OnCheckedChangeListener checkedChangeListener;
    private OnLongClickListener onLongClickListener;
    private OnClickListener onClickListener;

    public FrequencyPitch(Context context) {
        this(context, null);
    }

    public FrequencyPitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyPitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.f2_layout_fm_pitch, this);
        // Both attributes are copied out before recycle releases the TypedArray, and the initial
        // style is applied right after inflation.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.f2_FrequencyPitch);
        boolean isCheck = typedArray.getBoolean(R.styleable.f2_FrequencyPitch_f2_check, false);
        String text = typedArray.getString(R.styleable.f2_FrequencyPitch_f2_text);
        typedArray.recycle();

        mChecked = isCheck;

        textview = (TextView) findViewById(R.id.text);
        layout_2 = (RelativeLayout) findViewById(R.id.layout);
        if (isCheck) {
            textview.setTextColor(getResources().getColor(R.color.f2_orange));
            layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f2_c_d9d9d9));
            layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_n);
        }
        textview.setText(text);
        // The nested OnLongClickListener and OnClickListener names shadow View's inside this
        // class, so the platform types must be written as View.*.
        layout_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick();
                }
                // Returning true consumes the long press, so the layout does not also fire its
                // click after it.
                return true;
            }
        });
        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            }
        });
    }

    /**
     * Calling check(true) twice styles and notifies only once, and the listener receives the new
     * value only after the colours and background are updated.
     */
    public void check(boolean isCheck) {
        if (mChecked == isCheck) {
            return;
        }
        mChecked = isCheck;
        if (isCheck) {
            textview.setTextColor(getResources().getColor(R.color.f2_orange));
            layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f2_c_d9d9d9));
            layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_n);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(isCheck);
        }
    }

    public void setText(String text) {
        textview.setText(text);
    }

    public String getText() {
        return textview.getText().toString();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * Overloads View.setOnClickListener with the nested type; a View.OnClickListener passed here
     * goes to the platform method and attaches to the outer view, not to the inner layout.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean ischeck);
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnClickListener {
        void onClick();
    }

}
