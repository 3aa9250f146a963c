package com.zenvaria.app.roav.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of found devices on the add-a-device screen. Swiping can be switched off while a device
 * is being connected (setScanScroll(false)); the arrow buttons page with previous and next.
 */
public class DeviceViewPager extends ViewPager {

    /**
     * Swiping starts out enabled.
     */
    private boolean scanScroll = true;

    public DeviceViewPager(Context context) {
        super(context);
    }

    public DeviceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    /**
     * Stops at the first page; there is no wrap-around.
     */
    public void previous() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    public void next() {
        // Does nothing without an adapter or on the last page; with an empty adapter, count - 1 is
        // -1, so nothing moves.
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scanScroll false, both handlers return false: swipes are ignored, but taps on pages
        // and the arrow buttons still work.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
