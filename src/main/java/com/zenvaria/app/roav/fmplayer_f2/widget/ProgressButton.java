package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The connect button of the ReadyConnect tab: a rounded button with a text that, while a
 * connection runs, turns into a spinning progress arc. stopAnim ends the spin and reports back
 * through {@link OnStopAnim}.
 */
public class ProgressButton extends View {

    public interface OnStopAnim {
        void Stop();
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String buttonText = "";
    private ValueAnimator spinAnimator;
    private float sweepStart;
    private boolean startAnim;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fill colour is fixed in code, not taken from attributes.
        bgPaint.setColor(0xFF2F80ED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setButtonText(String text) {
        // Null becomes empty text, so onDraw always has a string to draw.
        buttonText = text == null ? "" : text;
        invalidate();
    }

    public boolean isStartAnim() {
        return startAnim;
    }

    /** Starts the spinning arc; the button stops taking clicks until stopAnim. */
    public void startAnim() {
        startAnim = true;
        // Disabled while spinning, so clicks are ignored until stopAnim.
        setEnabled(false);
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn per second at constant speed, repeating until stopAnim or detachment.
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The arc's start angle runs from 0 to 360 degrees.
                sweepStart = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    /** Ends the spin, gives the button back its text and then calls the listener. */
    public void stopAnim(OnStopAnim onStopAnim) {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        // The state is restored before the listener runs, so the listener may call startAnim
        // again.
        startAnim = false;
        setEnabled(true);
        invalidate();
        if (onStopAnim != null) {
            onStopAnim.Stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from redrawing a view that is off screen.
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
            startAnim = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        if (startAnim) {
            // While connecting the button collapses to a circle with a quarter arc turning in it.
            float cx = w / 2f;
            // A circle of diameter h, centred horizontally whatever the button's width.
            rect.set(cx - radius, 0, cx + radius, h);
            canvas.drawOval(rect, bgPaint);
            // The arc sits three stroke widths inside the circle, e.g. 9 dp for the 3 dp stroke.
            float inset = arcPaint.getStrokeWidth() * 3;
            rect.inset(inset, inset);
            canvas.drawArc(rect, sweepStart, 90, false, arcPaint);
        } else {
            rect.set(0, 0, w, h);
            // A corner radius of half the height gives fully rounded ends.
            canvas.drawRoundRect(rect, radius, radius, bgPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the glyphs vertically. Ascent is negative; for example, ascent -40 and
            // descent 10 put the baseline 15 px below the middle.
            float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(buttonText, w / 2f, baseline, textPaint);
        }
    }
}
