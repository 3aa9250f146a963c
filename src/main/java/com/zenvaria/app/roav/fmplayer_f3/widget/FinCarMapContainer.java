/*
 * Refuses touches in a strip at the bottom of the screen. For every other touch it hides
 * FindCarFragment's shared normalFindView, then passes the event on to the children.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;

public class FinCarMapContainer extends FrameLayout {
    private final static String TAGS = "FinCarMapContainer";

    int screenHeight = 0;

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already
     * available here. setNoHandlerY can replace this strip height.
     */
    int noHandlerY = GraphUtils.dip2px(getContext(), (float) 132.0);

    public FinCarMapContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setNoHandlerY(int y) {
        this.noHandlerY = y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until setScreenHeight is called, screenHeight is 0 and the limit is negative, so every
        // touch is refused. With 1920 and 400, raw Y of 1520 or more is refused. Refusing
        // ACTION_DOWN also drops the rest of that gesture.
        if (ev.getRawY() >= (screenHeight - noHandlerY)) { // 底部区域不处理触摸事件
            return false;
        }
        if (FindCarFragment.normalFindView != null) {
            FindCarFragment.normalFindView.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置屏幕高度
     *
     * @param screenHeight 高度
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
