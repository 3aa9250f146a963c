package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose left drawable and text are centred together as one block (the
 * "connected" label of the ReadyConnect tab).
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // Save and restore keep the shift from leaking into later drawing on this canvas.
            canvas.save();
            // Shifts by half the free width, less the left padding. For example, width 200, body
            // 120 and padding 10 give a shift of 30.
            canvas.translate((getWidth() - bodyWidth) / 2f - getPaddingLeft(), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Without a left drawable, the text is drawn by the normal TextView rules.
            super.onDraw(canvas);
        }
    }
}
