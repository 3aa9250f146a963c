/*
 * Turns raw touches on an image into tap and long-press callbacks through its own OnClickListener
 * interface. A press starts a java.util.Timer that polls every 100 ms, and once more than 1000 ms
 * have passed it sets doLongClick and reports onLongClick(true) on every tick. Release or cancel
 * stops the timer and reports onLongClick(false) if a long press was reported; otherwise a release
 * reports onClick.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 触摸事件处理，包含手指按下、抬起操作的对应操作
 */
public class AdjustFmImageView extends ImageView {

    /**
     * Callbacks go to this nested interface, not to View's click listener; while it is null,
     * events are dropped.
     */
    private OnClickListener listener;
    private long currentTime, downTime;
    /**
     * Set from the timer thread and read on release to choose between ending a long press and
     * reporting a tap.
     */
    private boolean doLongClick = false;
    private Timer timer;

    public AdjustFmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustFmImageView(Context context) {
        this(context, null);
    }

    public static interface OnClickListener {
        void onClick();
        void onLongClick(boolean isLongClick);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下事件
                downTime = System.currentTimeMillis();
                // 开始计时线程
                timer = new Timer();
                // Delay 0 and period 100 ms. For a press at t=0, the first tick past 1000 ms comes
                // near 1100 ms, and onLongClick(true) then repeats about every 100 ms until
                // release. A release at 600 ms never sets the flag, so it gives onClick.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentTime = System.currentTimeMillis();
                        long interTime = currentTime - downTime;
                        if (interTime > 0) {
                            if (interTime > 1000) {
                                doLongClick = true;
                                if (listener != null) {
                                    listener.onLongClick(true);
                                }
                            }
                        }
                    }
                }, 0, 100);
                break;
            // A cancelled gesture stops the timer and ends any long press, without a tap.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 停止计时线程
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (doLongClick) {
                    doLongClick = false;
                    if (listener != null) {
                        listener.onLongClick(false);
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    doLongClick = false;
                    // 抬起事件
                    if (listener != null) {
                        listener.onClick();
                    }
                }
                break;

        }

        // Consuming every event, including DOWN, keeps the later UP and CANCEL events coming to
        // this view.
        return true;
    }
}
