/*
 * Makes an abstract EditText that treats a touch near its right edge, over an icon area, as an
 * icon click. onTouchEvent records the selection as it was before the touch. On ACTION_DOWN it
 * hit-tests the icon, but only when the subclass's precondition allows. performClick then calls
 * notifyEvent and the optional listener. onFocusChanged also calls performClick, so a touch that
 * brings focus to the field still fires the icon action.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public abstract class AutoNotifyEditText extends EditText {

    /**
     * Extra pixels added on every side of the icon, so the tap target is larger than the drawable.
     */
    private static final int CLICK_PADDING = 20;
    private Drawable mIconDrawable; // 图片资源
    private Rect mIconRect;
    /**
     * Set on each ACTION_DOWN and kept until the next press, so performClick and onFocusChanged
     * read the latest press.
     */
    private boolean isClickInIcon;
    private Paint mDebugPaint;
    /**
     * Captured at the start of every touch event, before super moves the cursor, and exposed to
     * subclasses through the getters.
     */
    private int mPreSelectionEnd;
    private int mPreSelectionStart;

    private int mExpandAreaPadding = CLICK_PADDING;
    private OnClickListener mIconClickListener;

    public AutoNotifyEditText(Context context) {
        super(context);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (isClickInIcon) {
            notifyEvent();
            if (mIconClickListener != null) {
                mIconClickListener.onClick(this);
            }
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mPreSelectionEnd = getSelectionEnd();
        mPreSelectionStart = getSelectionStart();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Adding the scroll offsets puts the touch in the same content coordinates that
                // updateRect uses. When precondition() is false, the hit test is skipped.
                isClickInIcon = precondition() && clickInIcon((int) event.getX() + getScrollX(), ((int) event.getY() + getScrollY()));
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && isClickInIcon) {
            performClick();
        }
    }

    /**
     * 判断 点击事件发生时 ,是否在 icon上
     *
     * @param x x 轴 坐标
     * @param y y 轴 坐标
     * @return 是否在icon 上 的 boolean
     */
    private boolean clickInIcon(int x, int y) {
        if (mIconDrawable == null) {
            return false;
        }

        updateRect();

        return mIconRect.contains(x, y);
    }

    /**
     * 计算 drawable 所在位置 rect
     */
    private void updateRect() {
        if (mIconRect == null) {
            mIconRect = new Rect();
        }
        // h is the content height between the compound paddings. y centres the drawable in it, and
        // x puts its right edge at the inner side of the right padding. Example: a view 400 wide
        // with paddingRight 10, a drawable 40 wide and no scroll gives x = 350, and with the
        // default padding of 20 the area spans 330 to 410.
        int h = getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        Rect rect = new Rect();
        mIconDrawable.copyBounds(rect);
        int y = getScrollY() + getCompoundPaddingTop() + (h - rect.height()) / 2;
        int x = getScrollX() + getRight() - getLeft() - getPaddingRight() - rect.width();

        mIconRect.left = x - mExpandAreaPadding;
        mIconRect.right = x + mIconDrawable.getIntrinsicWidth() + mExpandAreaPadding;
        mIconRect.top = y - mExpandAreaPadding;
        mIconRect.bottom = y + mIconDrawable.getIntrinsicHeight() + mExpandAreaPadding;
    }

    public void setIcon(int drawableResId) {
        setIcon(getResources().getDrawable(drawableResId));
    }

    /**
     * The drawable must be non-null. Its bounds are set to the intrinsic size so that copyBounds
     * in updateRect yields a real width and height.
     */
    public void setIcon(Drawable drawable) {
        mIconDrawable = drawable;
        mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(),
                mIconDrawable.getIntrinsicHeight());
    }

    public Drawable getIcon() {
        return mIconDrawable;
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 2 replaces only the right
     * drawable and keeps the others.
     */
    public void showIcon() {
        Drawable[] drawables = getCompoundDrawables();
        drawables[2] = mIconDrawable;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Hit testing depends only on mIconDrawable and precondition(), not on whether the icon is
     * shown.
     */
    public void hideIcon() {
        Drawable[] drawables = getCompoundDrawables();
        drawables[2] = null;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public void setIconClickListener(OnClickListener onClickListener) {
        mIconClickListener = onClickListener;
    }

    protected boolean clickInIcon() {
        return isClickInIcon;
    }

    protected int getPreSelectionEnd() {
        return mPreSelectionEnd;
    }

    protected int getPreSelectionStart() {
        return mPreSelectionStart;
    }

    /**
     * Read at the next hit test, in pixels.
     */
    public void setExpandAreaPadding(int padding) {
        this.mExpandAreaPadding = padding;
    }

    /**
     * Called from performClick when the latest press landed on the icon, before the listener runs.
     */
    protected abstract void notifyEvent();

    /**
     * Decides on each ACTION_DOWN whether the icon hit test runs at all.
     */
    protected abstract boolean precondition();
}
