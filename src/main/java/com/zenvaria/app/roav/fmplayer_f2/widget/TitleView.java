/*
 * A custom title bar that inflates a fixed layout into itself, fills its left, center and right
 * slots from XML attributes, and passes taps to one registered callback. Construction reads the
 * attributes, inflates, sets content through the same public setters callers use later, and only
 * then attaches click handlers. Each handler is attached only if its slot has text or an image at
 * that moment, so a slot left empty at construction never gets one, even if content is set later.
 * The left and right enable flags are read on each tap, so changing them takes effect at once.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.R;

public class TitleView extends RelativeLayout {
    public TextView leftTv;
    public TextView titleTv;
    public TextView rightTv;
    public ImageView rightIv;
    public RelativeLayout rightRl;
    public ImageView centerRightIv;

    /**
     * The one receiver for all three slot taps; while null, taps do nothing. It can be set at any
     * time, since each handler reads it when clicked.
     */
    private OnTitleViewClickListener listener;
    /**
     * Read on each left tap rather than at wiring time; it defaults to true when the leftEnable
     * attribute is absent.
     */
    private boolean leftEnable;
    private boolean rightEnable;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // All attributes are read and the array recycled before inflating. A missing resource
        // attribute gives 0, which the setters treat as no image.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        int leftImageResId = array.getResourceId(R.styleable.TitleView_leftImageSrc, 0);
        int rightImageResId = array.getResourceId(R.styleable.TitleView_rightImageSrc, 0);
        int rightDrawable = array.getResourceId(R.styleable.TitleView_rightDrawable,0);
        String leftString = array.getString(R.styleable.TitleView_leftText);
        String titleString = array.getString(R.styleable.TitleView_titleText);
        String rightString = array.getString(R.styleable.TitleView_rightText);
        leftEnable = array.getBoolean(R.styleable.TitleView_leftEnable,true);
        rightEnable = array.getBoolean(R.styleable.TitleView_rightEnable,true);
        array.recycle();

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById lookups below search this view's own subtree.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this);

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        leftTv = (TextView) findViewById(R.id.left_tv);
        titleTv = (TextView) findViewById(R.id.center_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightRl = (RelativeLayout) findViewById(R.id.right_rl);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        centerRightIv = (ImageView) findViewById(R.id.center_iv);

        // Content must be set before initListener runs, because the clickability checks look at
        // the text and images these calls leave behind.
        setTitleText(titleString);
        setLeftTv(leftImageResId, leftString);
        setRightTv(rightImageResId, rightString);
        setTitleTextRightRes(rightDrawable);

        // Below KitKat: fixed title height and no top margin on the parent layout
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.dp_54));
            setLayoutParams(p);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 0;
            parentLayout.setLayoutParams(layoutParams);
        }
        // Handlers are attached only here; later calls to the content setters neither add nor
        // remove them.
        initListener();
    }

    /**
     * A zero id leaves the current image in place instead of clearing it, so this method cannot
     * remove the center image.
     */
    public void setTitleTextRightRes(int res){
        if(res!=0){
            centerRightIv.setImageResource(res);
        }
    }

    public void setTitleText(String titleText) {
        titleTv.setText(titleText);
    }

    public void setTitleText(int resId) {
        titleTv.setText(resId);
    }

    /**
     * An image wins over text: with a nonzero id the text is cleared, so (someIcon, "Back") shows
     * only the icon. With id 0, the text is shown without a drawable, and empty or null text
     * clears both.
     */
    public void setLeftTv(int resId, String text) {
        if (resId != 0) {
            Drawable left = getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // intrinsic size.
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            leftTv.setCompoundDrawables(left, null, null, null);
            leftTv.setText("");
        } else {
            if (!TextUtils.isEmpty(text)) {
                leftTv.setCompoundDrawables(null, null, null, null);
                leftTv.setText(text);
            } else {
                leftTv.setCompoundDrawables(null, null, null, null);
                leftTv.setText("");
            }
        }
    }

    /**
     * Same precedence as setLeftTv, but the image goes into the separate right ImageView rather
     * than onto the text.
     */
    public void setRightTv(int resId, String text) {
        if (resId != 0) {
            rightIv.setImageResource(resId);
            rightTv.setText("");
        } else {
            if (!TextUtils.isEmpty(text)) {
                rightIv.setImageDrawable(null);
                rightTv.setText(text);
            } else {
                rightIv.setImageDrawable(null);
                rightTv.setText("");
            }
        }
    }

    public static interface OnTitleViewClickListener {
        void onLeftViewClick(View v);

        void onRightViewClick(View v);

        void onCenterViewClick(View v);
    }

    private void initListener() {

        if (isLeftTvCanClick()) {
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the flag is false the tap is dropped and the listener is not called.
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
            // The handler sits on the container holding both the right text and image, so a tap on
            // either reaches onRightViewClick.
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
        // The center has no enable flag; taps on the title text and on the image beside it both
        // arrive as onCenterViewClick.
        if (isCenterTvCanClick()) {
            titleTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCenterViewClick(v);
                    }
                }
            });
            centerRightIv.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Index 0 of getCompoundDrawables is the left position, the one setLeftTv fills.
     */
    private boolean isLeftTvCanClick() {
        String lefeString = leftTv.getText().toString();
        Drawable drawable = leftTv.getCompoundDrawables()[0];
        return !TextUtils.isEmpty(lefeString) || drawable != null;
    }

    /**
     * Checks the right text and the right ImageView, matching where setRightTv puts its content.
     */
    private boolean isRightTvCanClick() {
        String rightString = rightTv.getText().toString();
        Drawable drawable = rightIv.getDrawable();
        return !TextUtils.isEmpty(rightString) || drawable != null;
    }

    private boolean isCenterTvCanClick() {
        String centerString = titleTv.getText().toString();
        Drawable drawable = centerRightIv.getDrawable();
        return !TextUtils.isEmpty(centerString) || drawable != null;
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }


}
