/*
 * Shows a slide-out panel for the parked-car screen that toggles between a distance readout and a
 * status message. The host registers the photo, alarm-clock and locate click handlers through
 * setters, and pushes data in through setState, setCurrentDistance and setLastParkTime. The toggle
 * button and hide() run a 500 ms animation that moves the panel's bottom margin and rotates the
 * indicator. isHide and isInAnimation are shared by every path that starts it. When the panel
 * finishes moving, the new margin is also handed to FindCarFragment.finCarMapContainer.
 */
package com.nortetia.roav.spectrum.ui.view;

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

import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;

public class NormalFindView extends RelativeLayout
{

    private static final String TAG = "NormalFindView";

    private final Context mContext;


    private final ImageView photoTake;
    private final ImageView mapLocation;


    private final TextView currentDistance;

    private final ImageView parkIcon;

    private final TextView driveState;

    private final TextView dirveStateExplain;


    private final TextView lastAcc;
    private final FindCarConfigManager findCarConfigManager;
    private final View distanceContent;
    private final View noFindContent;

    private final ImageView switchController;
    private final TextView lastParkTime;
    private final TextView accTV;
    private final View parkTimeContainer;
    private final View mapLocationDivider;

    private View.OnClickListener takePictureClick;
    private View.OnClickListener alertClockClick;
    private View.OnClickListener locateClick;


    /**
     * Holds the last metre value given to setCurrentDistance, before any feet conversion.
     */
    private int mDistance;

    /**
     * Kept in a field so that onStop can cancel a slide that is still running.
     */
    private ValueAnimator valueAnimator;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.view_park_gps, this);


        photoTake = findViewById(R.id.picture_take);
        // The click listeners forward to handler fields that may be set after construction, so
        // each one checks for null and does nothing until a handler is registered.
        photoTake.setOnClickListener(v -> {
            if (takePictureClick != null) {
                takePictureClick.onClick(v);
            }
        });
        findViewById(R.id.clock_alert).setOnClickListener(v -> {
            if (alertClockClick != null) {
                alertClockClick.onClick(v);
            }
        });
        mapLocation = findViewById(R.id.map_location);
        mapLocation.setOnClickListener(v -> {
            if (locateClick != null) {
                locateClick.onClick(v);
            }
        });

        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        lastAcc = findViewById(R.id.last_acc);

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
        // Placeholder readouts are chosen from the unit setting at construction time; later unit
        // changes only show up through setCurrentDistance.
        if (FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.FEET_UNIT) {
            currentDistance.setText("0 feet");
            lastAcc.setText("± 0 feet");
        } else {
            currentDistance.setText("0 meters");
            lastAcc.setText("± 0 meters");
        }

        refreshPhotoIcon();
    }


    private void refreshPhotoIcon() {
        // The button shows an image icon when a capture file exists and a camera icon otherwise;
        // changePhotoExist re-runs this check after a photo is taken or removed.
        if (findCarConfigManager.isCaptureFileExist()) {
            photoTake.setImageResource(R.drawable.icon_image_selector);
        } else {
            photoTake.setImageResource(R.drawable.icon_camera_selector);
        }
    }

    /**
     * True while the panel is slid down; it flips only when a margin animation ends.
     */
    boolean isHide = false;

    /**
     * Guards against a second toggle starting while one is running, which would leave the margin
     * and rotation out of step with isHide.
     */
    private boolean isInAnimation = false;

    /**
     * Both animations read isHide before it changes, so they move in the same direction; isHide
     * flips later in onAnimationEnd.
     */
    private void startHideSwitch() {
        if (isInAnimation) {
            return;
        }
        isInAnimation = true;
        startMarginAnimation();
        startIndicatorAnimation();
    }

    private void startIndicatorAnimation() {

        // Hiding turns the indicator from 0 to 180 degrees about its centre and showing turns it
        // back; setFillAfter keeps the final angle after the animation ends.
        float from = isHide ? 180f : 0f;
        float to = isHide ? 0f : 180f;

        RotateAnimation rotateAnimation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);

    }

    private void startMarginAnimation() {
        // Changes the parent's LayoutParams object in place; requestLayout makes the new
        // bottomMargin take effect.
        final LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        final int startBottomMargin = GraphUtils.dip2px(mContext, -50);
        final int endBottomMargin = GraphUtils.dip2px(mContext, -1);

        // The shown margin is -1 dp and the hidden one is -50 dp (both through GraphUtils.dip2px).
        // When isHide is false, the value runs from -1 dp down to -50 dp.
        float from = isHide ? startBottomMargin : endBottomMargin;
        float to = isHide ? endBottomMargin : startBottomMargin;
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float x = (Float) animation.getAnimatedValue();

                // getHandler returns null while the view is detached, so frames are dropped rather
                // than posted.
                Handler handler = getHandler();
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutParams.bottomMargin = (int) x;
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

                // ValueAnimator.cancel also delivers onAnimationEnd, so cancelling from onStop
                // still flips isHide and jumps the margin to its target.
                isHide = !isHide;
                isInAnimation = false;

                // Snaps to the exact target in case the last posted frame was rounded or not yet
                // run.
                layoutParams.bottomMargin = (int) to;
                requestLayout();

                if (FindCarFragment.finCarMapContainer != null) {
                    // Tells the map container how far the panel now reaches: dip2px of 132 plus
                    // the final margin. When hidden, that is dip2px(132) + dip2px(-50).
                    FindCarFragment.finCarMapContainer.setNoHandlerY((int) (GraphUtils.dip2px(getContext(), 99 + 33) + to));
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
     * The argument is placed between the localized prefix and a space plus the localized "ago"
     * text, so it should already include its unit.
     */
    public void setLastParkTime(String minutes) {
        String prefix = getResources().getString(R.string.last_parking_time);
        String postfix = mContext.getString(R.string.ago);
        minutes = prefix + minutes + " " + postfix;
        lastParkTime.setText(minutes);
    }

    public void setCurrentDistance(int distance, float accuracy) {
        this.mDistance = distance;

        // Adds the stored recording accuracy (10 is the fallback) to the current accuracy as a
        // root-sum-square and truncates to an int. Example: 6 and 8 give sqrt(36 + 64) = 10.
        int locationAccuracy = DeviceSpUtil.getDeviceHelper(getContext()).getInt("record_location_accuracy", 10);
        accuracy = (int) Math.sqrt(accuracy * accuracy + locationAccuracy * locationAccuracy);

        String distanceShow = null;
        String accShow = null;
        if (FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.METER_UNIT) {
            distanceShow = distance + " " + getMeterShow(distance);
            accShow = " ± " + ((int) accuracy) + " " + getMeterShow((int) accuracy);
        } else {
            // The metre distance and accuracy are each converted to whole feet separately before
            // being labelled.
            int distanceFeet = FindCarUtils.getFeetFromMeter(distance);
            int acc = FindCarUtils.getFeetFromMeter((int) accuracy);

            distanceShow = distanceFeet + " " + getFeetShow(distanceFeet);
            accShow = " ± " + acc + " " + getFeetShow(acc);
        }

        currentDistance.setText(distanceShow);
        lastAcc.setText(accShow);
    }

    private String getMeterShow(int meter) {
        // Uses the singular label only for exactly 1; 0 and every other value get the plural.
        return meter == 1 ? mContext.getString(R.string.meter_low) : mContext.getString(R.string.meters);
    }

    private String getFeetShow(int feet) {
        return feet == 1 ? mContext.getString(R.string.foot) : mContext.getString(R.string.feet_lowcase);
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }

    /**
     * Only starts a slide when the panel is shown; if an animation is already running,
     * startHideSwitch ignores the call.
     */
    public void hide() {
        if (!isHide) {
            startHideSwitch();
        }
    }

    private int currentState = -1;

    public void setState(int state) {

        // Repeated states are ignored, so icons, texts and animations are not re-applied.
        // currentState starts at -1, so the first call always applies.
        if (this.currentState == state) {
            return;
        }

        this.currentState = state;

        // state 4: car parked, distance is shown
        distanceContent.setVisibility(this.currentState == 4 ? View.VISIBLE : View.GONE);
        noFindContent.setVisibility(this.currentState != 4 ? View.VISIBLE : View.GONE);


        // State 3 changes no icon or text here and keeps whatever the previous state set. States 4
        // and 2 slide a hidden panel back into view.
        if (this.currentState == 1) {
            parkIcon.setImageResource(R.drawable.in_car_icon);
            driveState.setText(getResources().getString(R.string.in_car_now));
            dirveStateExplain.setText(R.string.park_locate_while);
        } else if (this.currentState == 4) {
            parkIcon.setImageResource(R.drawable.car_parked);
            if (isHide) {
                startHideSwitch();
            }
        } else if (this.currentState == 2) {
            parkIcon.setImageResource(R.drawable.no_gps);
            driveState.setText(R.string.weak_gps_signal);
            dirveStateExplain.setText(R.string.locate_failed_as);

            if (isHide) {
                startHideSwitch();
            }
        }


        // The map button is disabled with a no-edit icon in states 1 and 3, and enabled in every
        // other state.
        if (this.currentState == 1 || this.currentState == 3) {
            mapLocation.setEnabled(false);
            mapLocation.setImageResource(R.drawable.no_edit);
        } else {
            mapLocation.setEnabled(true);
            mapLocation.setImageResource(R.drawable.icon_map_selector);
        }


    }

    public void onStop() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
