/*
 * Wraps the find-car map. It drops touches in a band at the bottom of the screen, and for any
 * other touch it hides FindCarFragment.normalFindView before dispatching normally.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;

/**
 * <p>
 *     用于处理寻车顶部地图的触摸事件
 * 屏蔽一部分手势
 * </p>
 */
public class FinCarMapContainer extends FrameLayout {
    private static final String TAGS = "FinCarMapContainer" ;

    public FinCarMapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until setScreenHeight is called this is 0, so the threshold is negative and every touch is
     * dropped.
     */
    int screenHeight = 0;

    public void setNoHandlerY(int noHandlerY) {
        this.noHandlerY = noHandlerY;
    }

    /**
     * Band height is 132 dp converted to pixels, for example 396 px at density 3.
     */
    int noHandlerY = GraphUtils.dip2px(getContext(),132);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //屏幕底部noHandlerY范围内的触摸不处理
        if (ev.getRawY() >= screenHeight - noHandlerY ) {
            // Returning false means neither this container nor its children handle the event.
            return false ;
        }

        // Runs for every accepted event, including moves, not only the first touch.
        if(FindCarFragment.normalFindView!=null) {
            FindCarFragment.normalFindView.hide();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height ;
    }

}
