package com.qc.app.library.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Lets the user close an activity by dragging its content from the left edge to the right: the
 * layout takes the place of the activity's content view, and a drag past a third of the width
 * (or a quick fling) slides the content out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Share of the width past which a released drag finishes the activity. */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Moves the activity's content into this layout; call after setContentView.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the whole window content; moving it here lets the drag
        // slide everything.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content out to the right and then finishes the activity. */
    public void scrollToFinishActivity() {
        if (content == null) {
            return;
        }
        dragHelper.smoothSlideViewTo(content, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Always true so the layout keeps getting the moves of a drag it has taken over.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the moved content is captured, and only when the touch began at the left edge.
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper take over drags that start on clickable children.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward fling faster than the minimum, or a drag past FINISH_THRESHOLD of the
            // width (324 px of 1080), finishes the activity.
            boolean finish = xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() * FINISH_THRESHOLD;
            dragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Reached once the content is fully off screen; isFinishing stops a second finish
            // while the position keeps reporting the width.
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                // No closing animation, as the content has already slid away.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
