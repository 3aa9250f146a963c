/*
 * Draws a round play indicator from three parts: an outline circle, a filled rectangle and a
 * progress arc sweeping clockwise from the 3 o'clock position. Stroke widths and the shared colour
 * come from styled attributes read at construction. setProgress drives an int ValueAnimator from 0
 * to 360 over the given duration. Each update stores the angle in currentValue and redraws, and
 * reaching 360 calls the finish listener. cancelAnimator stops a run without that callback.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.other.DensityUtils;

/**
 * 类描述：音频播放View
 */
public class AudioPlayView extends View {

    /**
     * Raw attribute values. They are passed to DensityUtils.getMetricSize for stroke widths, but
     * drawArc uses them unconverted as insets.
     */
    private int circleWidth = 1;
    private int progressWidth = 5;
    private int normalColor;
    private int width;
    private int height;
    private int radius;
    /**
     * Arc angle in degrees, 0 to 360, written by the animator and read by drawArc.
     */
    private int currentValue = 0;
    private Paint circlePaint;
    private Paint rectPaint;
    private Paint progressPaint;
    private float rectSize;
    private ValueAnimator animator;
    private Context context;

    public AudioPlayView(Context context) {
        super(context);
        initData(context);
        init(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        init(context, attrs);
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
        init(context, attrs);
    }

    /**
     * Attributes override the field defaults. normalColor stays 0 when its attribute is absent.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.f3_AudioPlayView);
        circleWidth = (int) typedArray.getDimension(
                R.styleable.f3_AudioPlayView_f3_circleWidth, circleWidth);
        progressWidth = (int) typedArray.getDimension(
                R.styleable.f3_AudioPlayView_f3_progressWidth, progressWidth);
        normalColor = typedArray
                .getColor(R.styleable.f3_AudioPlayView_f3_normalColor, normalColor);
        typedArray.recycle();
    }

    private void initData(Context context) {
        this.context = context;
        rectSize = DensityUtils.getMetricSize(context, 8);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any AT_MOST side, as with wrap_content, falls back to 50 px. For example, width AT_MOST
        // with height EXACTLY 200 measures 50 by 200.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(50, 50);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(50, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 50);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        width = getWidth() - paddingLeft - paddingRight;
        height = getHeight() - paddingTop - paddingBottom;
        drawCircle(canvas);
        drawRect(canvas);
        drawArc(canvas);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        // Paints are built on the first draw and reused, keeping the colour and widths read at
        // construction.
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(normalColor);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(DensityUtils.getMetricSize(context, circleWidth));
        }
        // Half the smaller content side: a 100 by 80 content area gives radius 40, drawn around
        // the measured middle of the view.
        radius = Math.min(width, height) / 2;
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, circlePaint);
    }

    private void drawRect(Canvas canvas) {
        if (rectPaint == null) {
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            rectPaint.setAntiAlias(true);
            rectPaint.setColor(normalColor);
        }
        // Relies on radius set by drawCircle, so the draw order matters. With zero padding, radius
        // 40 and rectSize 8, the rectangle spans 32 to 48 on both axes.
        RectF rectF = new RectF(getPaddingLeft() + radius - rectSize,
                getPaddingTop() + radius - rectSize, getPaddingRight() + radius + rectSize,
                getPaddingBottom() + radius + rectSize);
        canvas.drawRect(rectF, rectPaint);
    }


    private void drawArc(Canvas canvas) {
        if (progressPaint == null) {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(normalColor);
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(DensityUtils.getMetricSize(context, progressWidth));
        }
        int angle = currentValue;
        RectF arcRectF = new RectF(getPaddingLeft() + circleWidth + progressWidth,
                getPaddingTop() + circleWidth + progressWidth, getWidth() - getPaddingRight() - circleWidth - progressWidth,
                getHeight() - getPaddingBottom() - circleWidth - progressWidth);
        // The sweep is angle*361 mod 360, which equals angle for 0 to 359; 90 gives 32490 mod 360
        // = 90. At 360 it gives 0, so the arc vanishes when the run finishes.
        canvas.drawArc(arcRectF, 0, ((angle * 360f + angle) % 360), false, progressPaint);
    }

    // 开始播放动画
    public void setProgress(long totalTime) {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 360);
        }
        // 设置更新时的计算
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                if(currentValue == 360){
                    listener.onAudioPlayFinish();
                }
                invalidate();
            }
        });
        // Linear timing keeps the angle proportional to elapsed time, so totalTime ms covers the
        // full circle. A later call restarts the same animator from 0.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(totalTime);
        animator.start();
    }

    /**
     * Does nothing unless the animation is running. Listeners are removed before end(), which
     * jumps to 360 and would otherwise fire onAudioPlayFinish.
     */
    public void cancelAnimator() {
        if(animator != null && animator.isRunning()){
            animator.removeAllUpdateListeners();
            animator.end();
            clearAnimation();
        }
    }

    private onAudioPlayFinishListener listener;
    public interface onAudioPlayFinishListener{
        void onAudioPlayFinish();
    }
    public void setonAudioPlayFinishListener(onAudioPlayFinishListener listener){
        this.listener = listener;
    }

}
