/*
 * Blocks touches near the bottom of the screen and otherwise collapses the shared find-car panel
 * before passing touches to its children. Touches whose raw Y is at or below screenHeight -
 * noHandlerY return false, and NormalFindView resets noHandlerY whenever it finishes collapsing or
 * expanding.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;

public class FinCarMapContainer extends FrameLayout {
    private static final String TAGS = "FinCarMapContainer";

    public FinCarMapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays 0 until setScreenHeight is called, and until then every touch with a non-negative raw
     * Y falls in the blocked band.
     */
    int screenHeight = 0;
    int noHandlerY = GraphUtils.dip2px(getContext(), 132);

    public void setNoHandlerY(int noHandlerY) {
        this.noHandlerY = noHandlerY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getRawY()>=screenHeight - noHandlerY){
            return false;
        }

        if (FindCarFragment.normalFindView != null) {
            FindCarFragment.normalFindView.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
