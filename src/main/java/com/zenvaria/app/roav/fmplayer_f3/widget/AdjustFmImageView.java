/*
 * Turns touches on an image into either a tap or a held press, reported through the nested
 * OnClickListener. ACTION_DOWN starts a Timer that polls every 100 ms. Once more than
 * MIN_CLICK_DELAY_TIME ms have passed, each tick marks the gesture as a long press and calls
 * onLongClick(true). ACTION_UP or ACTION_CANCEL stops the timer. It then reports
 * onLongClick(false) if a long press was under way, or onClick() for a plain release.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class AdjustFmImageView extends ImageView {

    private long downTime;
    private long currentTime;
    private boolean doLongClick = false;
    private Timer timer;
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    public AdjustFmImageView(Context context) {
        this(context, null);
    }

    private OnClickListener listener;

    public AdjustFmImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Overloads View.setOnClickListener with the nested interface. Only this listener receives the
     * tap and long-press callbacks, and null silences them.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                timer = new Timer();
                // Runs on the Timer's background thread, so onLongClick(true) reaches the listener
                // off the main thread. With a press at 0 ms, the tick near 1000 ms gives pressTime
                // 1000, which is not above the limit. The first call therefore comes near 1100 ms
                // and repeats each 100 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentTime = System.currentTimeMillis();
                        // 计算按下时间
                        long pressTime = currentTime - downTime;
                        if (pressTime > 0 && pressTime > MIN_CLICK_DELAY_TIME) {
                            doLongClick = true;
                            if (listener != null) {
                                listener.onLongClick(true);
                            }
                        }
                    }
                }, 0, 100);
                break;
            // A cancelled gesture stops the timer and ends any long press, without a tap.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (doLongClick) {
                    // 长按操作完毕
                    doLongClick = false;
                    if (listener != null) {
                        listener.onLongClick(false);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 正常点击操作完毕
                    doLongClick = false;
                    if (listener != null) {
                        listener.onClick();
                    }
                }
                break;
        }
        // Consumes every event, so this view keeps receiving the rest of the gesture, including
        // ACTION_UP.
        return true;
    }

    public interface OnClickListener {
        void onClick();
        void onLongClick(boolean press);
    }
}
