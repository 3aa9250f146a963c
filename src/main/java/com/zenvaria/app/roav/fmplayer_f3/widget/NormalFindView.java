/*
 * A collapsible find-car panel that shows either a distance readout with its accuracy or a status
 * message, chosen by an integer state passed to setState. The photo, alarm and map buttons forward
 * their clicks to callbacks the host sets later, so a click before a callback is set does nothing.
 * The arrow button slides the panel down or up by animating its bottom margin between -1dp and
 * -50dp while rotating the arrow. When the slide ends, the end listener flips isHide and updates
 * the static map container in FindCarFragment. setState expands a collapsed panel for states 2 and
 * 4, and onStop cancels a running slide.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NormalFindView extends RelativeLayout {

    private final Context mContext;
    private final ImageView photoTake;
    private View.OnClickListener takePictureClick;
    private View.OnClickListener alertClockClick;
    private final ImageView mapLocation;
    private final View distanceContent;
    private final View noFindContent;
    private final TextView lastAcc;
    private final ImageView switchController;
    private final TextView accTV;
    private final View mapLocationDivider;

    /**
     * True while the panel is collapsed at the -50dp margin. It flips only in onAnimationEnd, so
     * during a slide it still holds the state the slide started from.
     */
    boolean isHide = false;
    private View.OnClickListener locateClick;
    private final TextView lastParkTime;
    private final TextView currentDistance;
    private final ImageView parkIcon;
    private final TextView driveState;
    private final TextView dirveStateExplain;
    private final View parkTimeContainer;
    private final FindCarConfigManager findCarConfigManager;

    private int mDistance;
    private ValueAnimator valueAnimator;

    private boolean isInAnimation = false; // 是否正在进行动画

    /**
     * -1 is a state no branch handles, so the first setState call with any real state always gets
     * past the equality check.
     */
    private int currentState = -1;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Inflating into this view makes the layout's children findable by the findViewById calls
        // below.
        View.inflate(context, R.layout.f3_view_park_gps, this);

        photoTake = (ImageView) findViewById(R.id.picture_take);
        // Each lambda reads its listener field at click time, so the setters can be called any
        // time after construction.
        photoTake.setOnClickListener(v -> {
            if(takePictureClick != null)
                takePictureClick.onClick(v);
        });

        findViewById(R.id.clock_alert).setOnClickListener(v -> {
            if(alertClockClick != null)
                alertClockClick.onClick(v);
        });

        mapLocation = (ImageView) findViewById(R.id.map_location);
        mapLocation.setOnClickListener(v -> {
            if(locateClick != null)
                locateClick.onClick(v);
        });
        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        lastAcc = (TextView) findViewById(R.id.last_acc);
        switchController = (ImageView) findViewById(R.id.hide_switch);
        accTV = (TextView) findViewById(R.id.acc);
        mapLocationDivider = findViewById(R.id.map_location_divider);

        switchController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startHideSwitch();
            }
        });

        lastParkTime = (TextView) findViewById(R.id.last_park_time);
        currentDistance = (TextView) findViewById(R.id.current_distance);
        parkIcon = (ImageView) findViewById(R.id.park_icon);
        driveState = (TextView) findViewById(R.id.drive_state);
        dirveStateExplain = (TextView) findViewById(R.id.drive_state_explain);
        parkTimeContainer = findViewById(R.id.park_time_container);

        findCarConfigManager = FindCarConfigManager.getInstance();
        // Placeholder text in the configured unit, shown until the first setCurrentDistance call.
        if(FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.FEET_UNIT) {
            currentDistance.setText("0 feet");
            lastAcc.setText("± 0 feet");
        }else {
            currentDistance.setText("0 meters");
            lastAcc.setText("± 0 meters");
        }
        refreshPhotoIcon();

    }

    /**
     * Shows the image icon when a capture file exists and the camera icon when it does not;
     * changePhotoExist re-runs this check.
     */
    private void refreshPhotoIcon(){
        if(findCarConfigManager.isCaptureFileExist())
            photoTake.setImageResource(R.drawable.f3_icon_image_selector);
        else
            photoTake.setImageResource(R.drawable.f3_icon_camera_selector);
    }

    private void startHideSwitch() {
        // Taps during a slide are ignored. Both animations last 500 ms, so the arrow and the
        // margin finish together, and only the margin animator's end clears this guard.
        if (isInAnimation) return;
        isInAnimation = true;
        startMarginAnimation();
        startIndicatorAnimation();
    }

    private void startIndicatorAnimation() {
        // The arrow turns 0→180 when collapsing and 180→0 when expanding; fillAfter keeps the
        // final angle after the animation ends.
        float fromDegrees = isHide ? 180 : 0;
        float toDegrees = isHide ? 0 : 180;
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);
    }

    private void startMarginAnimation() {
        final LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        final int HIDE_MARGIN = GraphUtils.dip2px(mContext, -50);
        final int SHOW_MARGIN =GraphUtils.dip2px(mContext, -1);
        // isHide is read before the end listener flips it, so a visible panel (isHide false)
        // animates from SHOW_MARGIN to HIDE_MARGIN.
        float from = isHide ? HIDE_MARGIN : SHOW_MARGIN;
        float to = isHide ? SHOW_MARGIN : HIDE_MARGIN;
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // getHandler returns null while the view is detached, and that frame's margin
                // update is skipped.
                Handler handler = getHandler();
                if(handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // layoutParams is the same object this view uses, so changing it and
                        // calling requestLayout moves the panel.
                        layoutParams.bottomMargin = (int) value;
                        requestLayout();
                    }
                });

            }
        });
        final float finalTo = to;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The margin snaps to the exact target because each posted update carried a value
                // truncated to int.
                isHide = !isHide;
                isInAnimation = false;
                layoutParams.bottomMargin = (int) finalTo;
                requestLayout();
                if(FindCarFragment.finCarMapContainer != null){
                    // The map's Y is 132dp in px plus the final margin in px. For example, it is
                    // px(132dp)+px(-1dp) when the panel is shown and px(132dp)+px(-50dp) when it
                    // is hidden.
                    FindCarFragment.finCarMapContainer.setNoHandlerY( (int)(GraphUtils.dip2px(getContext(),132) + finalTo) );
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

    public void setLastParkTime(String time) {
        // f3_last_park is a format string that takes the time text as its single argument.
        String text = String.format(getResources().getString(R.string.f3_last_park), time);
        lastParkTime.setText(text);
    }

    //当前距离currentDistance  以及计算得出的综合误差
    public void setCurrentDistance(int distance, float accuracy) {
        mDistance = distance;
        int rec = PreferenceUtil.getIntance().getRecordLocationAccuracy();
        // The recorded and current accuracies combine as the root of the sum of their squares,
        // truncated to int. For example, rec 3 and accuracy 4 give 5.
        int totalAcc = (int) Math.sqrt(rec * rec + accuracy * accuracy);
        String distanceStr;
        String accStr;
        // Meters are shown as given. Any other unit converts both the distance and the accuracy
        // through FindCarUtils.getFeetFromMeter before the labels are picked.
        if (FindCarConfigManager.getInstance().getDistanceUnit() == FindCarConfigManager.METER_UNIT) {
            distanceStr = distance + " " + getMeterShow(distance);
            accStr =   " ± " + totalAcc + " " + getMeterShow(totalAcc);
        } else {
            int feetDistance = FindCarUtils.getFeetFromMeter(distance);
            int feetAcc = FindCarUtils.getFeetFromMeter(totalAcc);
            distanceStr = feetDistance + " " + getFeetShow(feetDistance);
            accStr = " ± " + feetAcc + " " + getFeetShow(feetAcc);
        }
        currentDistance.setText(distanceStr);

        lastAcc.setText(accStr);
    }

    /**
     * The singular label is used only for exactly 1, so 0 takes the plural form.
     */
    private String getMeterShow(int distance) {
        return distance == 1 ? mContext.getString(R.string.f3_meter_low) : mContext.getString(R.string.f3_meters);
    }

    private String getFeetShow(int distance) {
        // One string is used for exactly 1 and the other for every other value, including 0.
        return distance == 1 ? mContext.getString(R.string.f3_feet) : mContext.getString(R.string.f3_feet_lowcase);
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }

    /**
     * Only collapses. It does nothing if the panel is already collapsed or if a collapse is
     * already running, because isHide is still false then and the guard blocks the call.
     */
    public void hide() {
        if(! isHide){
            startHideSwitch();
        }
    }

    public void setState(int state) {
        // Returning early on a repeated state keeps repeated calls from triggering the auto-expand
        // again.
        if(currentState == state) return;
        currentState = state;
        // Only state 4 shows the distance block; every other state shows the no-find block.
        distanceContent.setVisibility(currentState == 4 ? View.VISIBLE : View.GONE);
        noFindContent.setVisibility(currentState == 4 ? View.GONE : View.VISIBLE);
        // State 3 and any unhandled value leave the icon and texts set by the previous state.
        if(currentState == 1) {
            parkIcon.setImageResource(R.mipmap.f3_ic_in_car);
            driveState.setText(getResources().getString(R.string.f3_in_car_now));
            dirveStateExplain.setText(R.string.f3_park_locate_while);

        }else if(currentState == 4) {
            parkIcon.setImageResource(R.mipmap.f3_ic_car_parked);
            // Parked and no-GPS states expand a collapsed panel so the state stays visible.
            if(isHide){
                startHideSwitch();
            }
        }else if(currentState == 2){ // 无GPS
            parkIcon.setImageResource(R.mipmap.f3_ic_no_gps);
            driveState.setText(R.string.f3_weak_gps_signal);
            dirveStateExplain.setText(R.string.f3_locate_failed_as);
            if(isHide){
                startHideSwitch();
            }
        }

        // The map button is disabled for states 1 and 3 and enabled for all others.
        if(currentState == 1 || currentState == 3){
            mapLocation.setEnabled(false);
            mapLocation.setImageResource(R.mipmap.f3_ic_no_edit);
        }else{
            mapLocation.setEnabled(true);
            mapLocation.setImageResource(R.drawable.f3_icon_map_selector);
        }
    }

    public void onStop() {
        if(valueAnimator != null) {
            // On Android, cancel also fires onAnimationEnd, so isHide still flips, the guard
            // clears and the margin snaps to the slide's target.
            valueAnimator.cancel();
        }
    }
}
