/*
 * Find-car panel that shows parking time, distance with accuracy and a drive state, and slides
 * down out of view and back up from the bottom of its RelativeLayout parent. Button taps are
 * forwarded to listeners set from outside, while setState switches between the distance block and
 * the no-find message. Collapsing or expanding animates the bottom margin and rotates the toggle
 * icon together, guarded by isInAnimation. When the slide ends, the panel updates
 * FindCarFragment.finCarMapContainer so that the container's touch-blocking band matches its new
 * position, and that container calls hide() on touches above the band.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NormalFindView extends RelativeLayout {
    private final Context mContext;
    private final ImageView photoTake;

    private final ImageView mapLocation;
    private final View distanceContent;
    private final View noFindContent;
    private final ImageView switchController;
    private final TextView accTV;
    private final View mapLocationDivider;
    /**
     * True while the panel is collapsed; it flips only when the slide animation ends, so during a
     * slide it still holds the old position.
     */
    boolean isHide = false;
    private View.OnClickListener takePictureClick;
    private View.OnClickListener alertClockClick;
    private View.OnClickListener locateClick;
    private final TextView lastParkTime;
    private final TextView currentDistance;
    private final ImageView parkIcon;
    private final TextView driveState;
    private final TextView dirveStateExplain;
    private ValueAnimator valueAnimator;
    /**
     * Set before a slide starts and cleared in onAnimationEnd; toggle requests during a slide are
     * ignored, so margin and rotation stay in step.
     */
    private boolean isInAnimation = false;
    private final FindCarConfigManager findCarConfigManager;
    /**
     * Last distance in metres passed to setCurrentDistance.
     */
    private int mDistance;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.f2_view_park_gps, this);

        photoTake = findViewById(R.id.picture_take);
        photoTake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takePictureClick != null) {
                    takePictureClick.onClick(v);
                }
            }
        });

        findViewById(R.id.clock_alert).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertClockClick != null) {
                    alertClockClick.onClick(v);
                }
            }
        });

        mapLocation = findViewById(R.id.map_location);
        mapLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locateClick != null) {
                    locateClick.onClick(v);
                }
            }
        });

        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        switchController = findViewById(R.id.hide_switch);
        accTV = findViewById(R.id.acc);
        mapLocationDivider = findViewById(R.id.map_location_divider);
        switchController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startHideSwitch();
            }
        });
        lastParkTime = findViewById(R.id.last_park_time);
        currentDistance = findViewById(R.id.current_distance);
        parkIcon = findViewById(R.id.park_icon);
        driveState = findViewById(R.id.drive_state);
        dirveStateExplain = findViewById(R.id.drive_state_explain);
        parkTimeContainer = findViewById(R.id.park_time_container);
        findCarConfigManager = FindCarConfigManager.getInstance();
        // Until the first setCurrentDistance call, the text shows zero distance and zero accuracy
        // in the configured unit. It uses fixed English unit words rather than the string
        // resources used later.
        if (FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.FEET_UNIT) {
            currentDistance.setText(mContext.getResources().getString
                    (R.string.f2_current_distance) + " | " + 0 + " " + "feet" + " ± " + 0 + " " + "feet");
        } else {
            currentDistance.setText(mContext.getResources().getString
                    (R.string.f2_current_distance) + " | " + 0 + " " + "meters" + " ± " + 0 + " " + "meters");
        }
        refreshPhotoIcon();
    }

    /**
     * Shows the image icon when a capture file exists and the camera icon otherwise; callers
     * re-run this check through changePhotoExist.
     */
    private void refreshPhotoIcon() {
        if (findCarConfigManager.isCaptureFileExist()) {
            photoTake.setImageResource(R.drawable.f2_icon_image_selector);
        } else {
            photoTake.setImageResource(R.drawable.f2_icon_camera_selector);
        }
    }

    private void startHideSwitch() {
        if (isInAnimation) {
            return;
        }
        isInAnimation = true;
        startMarginAnimation();
        startIndicatorAnimation();
    }

    private void startIndicatorAnimation() {
        // Collapsing turns the toggle from 0 to 180 degrees and expanding turns it back; fillAfter
        // keeps the final angle, since a RotateAnimation does not change the view's own rotation.
        float from = isHide ? 180 : 0;
        float to = isHide ? 0 : 180;
        RotateAnimation rotateAnimation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);

    }

    private void startMarginAnimation() {
        // The cast requires the parent to be a RelativeLayout; the same params object is changed
        // on each frame and again at the end.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Collapsed sits at a -50 dp bottom margin and expanded at -1 dp, both converted to
        // pixels, and the slide runs between them in 500 ms.
        final int hide = GraphUtils.dip2px(mContext, -50);
        final int show = GraphUtils.dip2px(mContext, -1);
        float from = isHide ? hide : show;
        final float to = isHide ? show : hide;
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float margin = (float) animation.getAnimatedValue();
                // A null handler means the view is not attached, so the frame is skipped; the end
                // listener still applies the final margin.
                final Handler handler = getHandler();
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutParams.bottomMargin = (int) margin;
                        requestLayout();
                    }
                });
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android's cancel() also runs onAnimationEnd, so stopping early from onStop still
                // flips isHide and snaps to the target margin.
                isHide = !isHide;
                isInAnimation = false;
                layoutParams.bottomMargin = (int) to;
                requestLayout();
                if (FindCarFragment.finCarMapContainer != null) {
                    // The container blocks touches within 132 dp plus the final margin of the
                    // screen bottom. Collapsed that is about 132 - 50 = 82 dp and expanded 132 - 1
                    // = 131 dp, each in pixels.
                    FindCarFragment.finCarMapContainer.setNoHandlerY((int) ((GraphUtils.dip2px(getContext(), 132) + to)));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public void setOnTakePictureClick(OnClickListener takePictureClick) {
        this.takePictureClick = takePictureClick;
    }

    public void setOnAlertClockClick(OnClickListener alertClockClick) {
        this.alertClockClick = alertClockClick;
    }

    public void setOnLocateClick(OnClickListener locateClick) {
        this.locateClick = locateClick;
    }

    /**
     * The f2_last_park resource is used as a format string whose placeholder receives time
     * unchanged.
     */
    public void setLastParkTime(String time) {
        String result = String.format(getResources().getString(R.string.f2_last_park), time);
        lastParkTime.setText(result);
    }

    /**
     * The distance is taken in metres and shown either directly or converted to feet; the accuracy
     * merges the accuracy recorded before locating with the new one.
     */
    public void setCurrentDistance(int distance, float accuracy) {
        mDistance = distance;
        //定位前记录的精度
        int oldAccuracy = PreferenceUtil.getIntance().getRecordLocationAccuracy();
        //计算双重的精度 平方和的开方
        int calculateAcuracy = (int) Math.sqrt(oldAccuracy * oldAccuracy + accuracy * accuracy);

        String distanceStr = null;

        String accuracyStr = null;

        if (FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.METER_UNIT) {

            distanceStr = String.valueOf(mDistance) + " " + getMeterShow(mDistance);

            accuracyStr = " ± " + calculateAcuracy + " " + getMeterShow(calculateAcuracy);
        } else {

            // Both values are converted only after the metre accuracy is combined, so the feet
            // accuracy is the converted combined figure.
            int feet = FindCarUtils.getFeetFromMeter(mDistance);

            int feetAccuracy = FindCarUtils.getFeetFromMeter(calculateAcuracy);

            distanceStr = String.valueOf(feet) + " " + getFeetShow(feet);

            accuracyStr = " ± " + feetAccuracy + " " + getFeetShow(feetAccuracy);

        }
        currentDistance.setText(mContext.getResources().getString(R.string.f2_current_distance) + " | " + distanceStr + accuracyStr);
    }

    /**
     * A value of exactly 1 picks a separate resource; 0 and every other value use the f2_meters
     * one.
     */
    private String getMeterShow(int meter) {
        if (meter == 1) {
            return mContext.getString(R.string.f2_meter_low);
        }

        return mContext.getString(R.string.f2_meters);
    }

    /**
     * As in getMeterShow, 1 selects a different resource from all other values.
     */
    private String getFeetShow(int feet) {
        if (feet == 1) {
            return mContext.getString(R.string.f2_feet);
        }

        return mContext.getString(R.string.f2_feet_lowcase);
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }

    /**
     * Only collapses. Calling it while collapsed or during a slide does nothing, so repeated
     * touches from the map container start at most one slide.
     */
    public void hide() {
        if (!isHide) {
            startHideSwitch();
        }
    }

    //-1：初始状态
//1:车内
//2：弱信 GPS
//4：已停车
    private int currentState = -1;
    private final View parkTimeContainer;

    /**
     * Receiving the same state twice returns early, so the styling and any auto-expand happen only
     * on a change.
     */
    public void setState(int state) {
        if (this.currentState == state) {
            return;
        }
        this.currentState = state;
        // Only state 4 shows the distance block; all others, including the initial -1 and 3, show
        // the no-find content.
        distanceContent.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        noFindContent.setVisibility(currentState != 4 ? View.VISIBLE : View.GONE);
        if (currentState == 1) {
            parkIcon.setImageResource(R.mipmap.f2_ic_in_car);
            driveState.setText(getResources().getString(R.string.f2_in_car_now));
            dirveStateExplain.setText(R.string.f2_park_locate_while);
        } else if (currentState == 4) {
            parkIcon.setImageResource(R.mipmap.f2_ic_car_parked);
            // The parked and weak-GPS states expand a collapsed panel so their content can be
            // seen; states 1 and 3 leave its position alone.
            if (isHide) {
                startHideSwitch();
            }
        } else if (currentState == 2) {
            parkIcon.setImageResource(R.mipmap.f2_ic_no_gps);
            driveState.setText(R.string.f2_weak_gps_signal);
            dirveStateExplain.setText(R.string.f2_locate_failed_as);
            if (isHide) {
                startHideSwitch();
            }
        }

        // States 1 and 3 disable the map-location button and show the no-edit icon; every other
        // state, including 2 and 4, enables it again.
        switch (currentState) {
            case 1:
            case 3:
                //去掉编辑按钮
                mapLocation.setEnabled(false);
                mapLocation.setImageResource(R.mipmap.f2_ic_no_edit);
                break;
            default:
                //添加编辑按钮
                mapLocation.setEnabled(true);
                mapLocation.setImageResource(R.drawable.f2_icon_map_selector);
                break;
        }

    }

    /**
     * Does nothing when no slide has run, since valueAnimator stays null until the first toggle.
     */
    public void onStop() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
