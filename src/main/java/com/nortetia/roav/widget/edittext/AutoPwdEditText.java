package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Password field with an eye icon at its right end: a tap on it switches between hidden
 * (cipher) and shown (plain) text, keeping the cursor where it was.
 */
public class AutoPwdEditText extends AutoNotifyEditText {

    private int mCipherIconRes;
    private int mPlainIconRes;
    private boolean mPlain;

    public AutoPwdEditText(Context context) {
        super(context);
    }

    public AutoPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Icon shown while the text is hidden.
     */
    public void setCipherIcon(int drawableResId) {
        mCipherIconRes = drawableResId;
        updateMode();
    }

    /**
     * Icon shown while the text is readable.
     */
    public void setPlainIcon(int drawableResId) {
        mPlainIconRes = drawableResId;
        updateMode();
    }

    /**
     * The class given is kept; only the password variation is chosen here, so the text stays
     * hidden until the icon is tapped.
     */
    @Override
    public void setInputType(int type) {
        int variation = mPlain ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        super.setInputType((type & ~InputType.TYPE_MASK_VARIATION & ~InputType.TYPE_MASK_CLASS)
                | InputType.TYPE_CLASS_TEXT | variation);
    }

    @Override
    protected void notifyEvent() {
        mPlain = !mPlain;
        updateMode();
        setSelection(Math.min(getPreSelectionStart(), length()), Math.min(getPreSelectionEnd(), length()));
    }

    @Override
    protected boolean precondition() {
        return getIcon() != null;
    }

    private void updateMode() {
        int icon = mPlain ? mPlainIconRes : mCipherIconRes;
        if (icon != 0) {
            setIcon(icon);
            showIcon();
        }
        setInputType(getInputType());
    }
}
