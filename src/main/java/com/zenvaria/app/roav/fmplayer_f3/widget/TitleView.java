/*
 * A title bar that takes its left, center and right content from TitleView XML attributes and
 * reports clicks on those three areas to one OnTitleViewClickListener. The constructors all funnel
 * into initView, which reads the attributes, inflates the layout and fills the views. It then
 * sizes the bar to the status bar height plus a dp_54 dimension and attaches click handlers.
 * Handlers are attached once, and only for areas that had content at that moment, so content set
 * later does not add or remove them. Left and right clicks are also gated by enable flags that can
 * change at any time.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.R;
import com.qc.app.library.utils.other.SystemUtil;

public class TitleView extends RelativeLayout {
    public ImageView rightIv, centerRightIv;
    public TextView leftTv, titleTv, rightTv;
    private OnTitleViewClickListener listener;
    /**
     * Defaults are true; the leftEnable and rightEnable attributes override them, and the setters
     * change them later.
     */
    private boolean leftEnable = true, rightEnable = true;
    public RelativeLayout rightRl;


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, defaults come back: 0 resource
        // ids and null strings.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleView);
        int leftImgRes = typedArray.getResourceId(R.styleable.TitleView_leftImageSrc, 0);
        int rightImgRes = typedArray.getResourceId(R.styleable.TitleView_rightImageSrc, 0);
        int titleRightImgRes = typedArray.getResourceId(R.styleable.TitleView_rightDrawable, 0);
        String leftStr = typedArray.getString(R.styleable.TitleView_leftText);
        String titleStr = typedArray.getString(R.styleable.TitleView_titleText);
        String rightStr = typedArray.getString(R.styleable.TitleView_rightText);
        leftEnable = typedArray.getBoolean(R.styleable.TitleView_leftEnable, true);
        rightEnable = typedArray.getBoolean(R.styleable.TitleView_rightEnable, true);
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this);
        RelativeLayout parentRl = (RelativeLayout) findViewById(R.id.rl_parent);
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.relative_layout);
        leftTv = (TextView) findViewById(R.id.left_tv);
        titleTv = (TextView) findViewById(R.id.center_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightRl = (RelativeLayout) findViewById(R.id.right_rl);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        centerRightIv = (ImageView) findViewById(R.id.center_iv);

        // Content must be set before initListener runs, because the clickability checks read the
        // current text and drawables.
        setTitleText(titleStr);
        setLeftTv(leftImgRes, leftStr);
        setRightTv(rightImgRes, rightStr);

        // An id of 0 leaves the center image as the layout defines it.
        setTitleTextRightRes(titleRightImgRes);

        // -1 is MATCH_PARENT. The bar is the status bar height plus dp_54 tall, and parentRl's top
        // margin pushes the content below the status bar, leaving dp_54 for it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, SystemUtil.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.dp_54));
        titleRl.setLayoutParams(lp);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.topMargin = SystemUtil.getStatusBarHeight(getContext());
        parentRl.setLayoutParams(params);
        parentRl.setGravity(Gravity.CENTER_VERTICAL);
        initListener();
    }

    public void setTitleTextRightRes(int resId) {
        if (resId != 0) {
            centerRightIv.setImageResource(resId);
        }
    }

    public void setTitleText(String res) {
        titleTv.setText(res);
    }

    public void setTitleText(int res) {
        titleTv.setText(res);
    }

    /**
     * An image takes precedence over text and clears it; an empty or null string clears both.
     * setBounds is required because setCompoundDrawables draws with the drawable's own bounds.
     */
    public void setLeftTv(int leftImgRes, String leftStr) {
        if (leftImgRes != 0) {
            Drawable leftDrable = getResources().getDrawable(leftImgRes);
            leftDrable.setBounds(0, 0,
                    leftDrable.getIntrinsicWidth(), leftDrable.getIntrinsicHeight());
            leftTv.setCompoundDrawables(leftDrable, null, null, null);
            leftTv.setText("");
        } else {
            if (!TextUtils.isEmpty(leftStr)) {
                leftTv.setCompoundDrawables(null, null, null, null);
                leftTv.setText(leftStr);
            } else {
                leftTv.setCompoundDrawables(null, null, null, null);
                leftTv.setText("");
            }
        }
    }

    public void setRightTv(int rightImgRes, String rightStr) {
        // Same rule as the left side: the image goes to rightIv and blanks the text, and if
        // neither is given both are cleared.
        if (rightImgRes != 0) {
            rightIv.setImageResource(rightImgRes);
            rightTv.setText("");
        } else {
            if (!TextUtils.isEmpty(rightStr)) {
                rightIv.setImageDrawable(null);
                rightTv.setText(rightStr);
            } else {
                rightIv.setImageDrawable(null);
                rightTv.setText("");
            }
        }
    }

    /**
     * Runs only from initView, so an area left empty at construction never gets a click handler.
     */
    private void initListener() {
        if (isLeftTvCanClick()) {
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked at click time, so setLeftEnable takes effect without
                    // rebinding.
                    if(!leftEnable){
                        return;
                    }
                    if (listener != null) {
                        listener.onLeftViewClick(v);
                    }
                }
            });
        }
        if (isRightTvCanClick()) {
            // The handler sits on the rightRl container, so taps on either the right image or the
            // right text count as a right click.
            rightRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!rightEnable){
                        return;
                    }
                    if (listener != null) {
                        listener.onRightViewClick(v);
                    }
                }
            });
        }

        if (isCenterTvCanClick()) {
            titleTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCenterViewClick(v);
                    }
                }
            });

            // Taps on the title text and on the image beside it both report as a center click.
            centerRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCenterViewClick(v);
                    }
                }
            });
        }
    }

    public void setLeftEnable(boolean leftEnable){
        this.leftEnable = leftEnable;
    }

    public void setRightEnable(boolean rightEnable){
        this.rightEnable = rightEnable;
    }

    private boolean isLeftTvCanClick() {
        String textStr = leftTv.getText().toString();
        Drawable[] drawables = leftTv.getCompoundDrawables();
        // Index 0 of getCompoundDrawables is the left drawable, the one setLeftTv sets.
        Drawable leftDrawable = drawables[0];
        return !TextUtils.isEmpty(textStr) || leftDrawable != null;
    }

    private boolean isRightTvCanClick() {
        String textStr = rightTv.getText().toString();
        Drawable rightDrawable = rightIv.getDrawable();
        return !TextUtils.isEmpty(textStr) || rightDrawable != null;
    }

    private boolean isCenterTvCanClick() {
        String textStr = titleTv.getText().toString();
        Drawable rightDrawable = centerRightIv.getDrawable();
        return !TextUtils.isEmpty(textStr) || rightDrawable != null;
    }

    /**
     * Replaces any earlier listener; with null, clicks are ignored.
     */
    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnTitleViewClickListener {
        void onLeftViewClick(View v);

        void onRightViewClick(View v);

        void onCenterViewClick(View v);
    }
}
