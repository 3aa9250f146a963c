/*
 * Runs the car-finder screen. It embeds a map child fragment in the map container and passes
 * itself to a FindCarPresenter as the IFindCarView, so state, park-time, distance and photo
 * callbacks update a NormalFindView. Visibility changes switch the map child and the presenter on
 * or off, and they also bracket analytics timing: each state interval is reported through
 * sendDuration. Buttons open the park-time clock or setting screen, the photo screen or camera,
 * and the map screen. A Bluetooth disconnect becomes a not-charging change on the shared state
 * manager.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.MapRecordLocationActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f3.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FindCarPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FinCarMapContainer;
import com.zenvaria.app.roav.fmplayer_f3.widget.NormalFindView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.base.util.FileUtil;

import java.io.File;

/**
 * @ClassName FindCarFragment
 * @Description 找车fragment
 */
public class FindCarFragment extends BaseLazyFragment implements IFindCarView {

    /**
     * Shown only in the PARKING_RECORD_LOCATING state, where scanningView runs a rotating
     * animation.
     */
    private RelativeLayout scanningViewContainer;
    private ImageView scanningView;

    /**
     * Static, so other classes can reach these views; both are cleared in onDestroyView.
     */
    public static FinCarMapContainer finCarMapContainer;
    /**
     * Created lazily by showMapFragment and reused afterwards. It is placed in R.id.map_container
     * and removed again by hideMapFragment.
     */
    private FindCarMapFragment findcarMapFragment;

    public static NormalFindView normalFindView;

    /**
     * Last state applied by onChargerStateChange. It starts at 0, which matches none of the
     * ChargerState codes, so the first real state always gets past the duplicate check.
     */
    private int chargerState;

    private FindCarPresenter mPresenter;

    private FindCarConfigManager findCarConfigManager;

    private PreferenceUtil preferenceUtil;

    /**
     * Start of the current timing interval for sendDuration. It is reset on each visible pass and
     * after each reported duration.
     */
    private long lastEnterStateTime;
    /**
     * Chooses which duration event sendDuration sends. It is assigned only in onUserVisible, from
     * FindCarStateManager.
     */
    private int currentChargerState;

    /**
     * Moment the page became visible; onUserInvisible reports the whole visit measured from here.
     */
    private long enterTime;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_fragment_findcar;
    }

    @Override
    protected void initViewsAndEvents() {
        // The views are looked up first because initView attaches listeners to normalFindView, and
        // showMapFragment needs the map container to exist.
        scanningViewContainer = findViewById(R.id.find_locating);
        scanningView = findViewById(R.id.scanning_view);

        finCarMapContainer = findViewById(R.id.map_container);
        if (null != finCarMapContainer) {
            // The container receives the full display height in pixels, from getScreenHeight.
            finCarMapContainer.setScreenHeight(getScreenHeight());
        }
        normalFindView = findViewById(R.id.normal_find_view);
        mPresenter = new FindCarPresenter(this);
        findCarConfigManager = FindCarConfigManager.getInstance();

        preferenceUtil = PreferenceUtil.getIntance();

        initView();

        showMapFragment();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {
        // The map child is resumed only while it is still added, because hideMapFragment can
        // remove it.
        if (null != findcarMapFragment && findcarMapFragment.isAdded()) {
            findcarMapFragment.onVisible();
        }
        if (null != mPresenter) {
            mPresenter.onVisible();
        }
        Tracker.sendEvent("CarFinder", "CarFinder_Launch");
        // The state read here is cached in currentChargerState, so the later duration event is
        // filed under the state the visit began in. PARKING_RECORD_LOCATING sends no launch event.
        int state = FindCarStateManager.getInstance().getChargerState();
        currentChargerState = state;
        switch (state) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            case ChargerState.PARKING_NO_RECORD:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            case ChargerState.PARKING_RECORD_LOCATING:
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
        }
        // Both clocks start at the same instant. For example, entering at 10 000 ms and leaving at
        // 25 000 ms reports a CarFinder_Duration of 15 000.
        enterTime = System.currentTimeMillis();
        lastEnterStateTime = enterTime;
    }

    @Override
    protected void onUserInvisible() {
        if (null != findcarMapFragment && findcarMapFragment.isAdded()) {
            findcarMapFragment.onInvisible();
        }
        if (null != mPresenter) {
            mPresenter.onInvisible();
        }
        // The current state interval is closed first, and then the whole visit since enterTime is
        // reported. If the state changed during the visit, the two values differ.
        sendDuration();
        Tracker.sendEvent("CarFinder", "CarFinder_Duration", System.currentTimeMillis() - enterTime);
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Only code 2 is handled, and inside it only BluetoothState 0 (disconnected) acts, by
        // forwarding a not-charging change to FindCarStateManager. State 1 and every other event
        // code are ignored.
        switch (eventCenter.getEventCode()) {
            // Bluetooth connection state changed
            case 2:
                // The cast assumes that event code 2 always carries a BluetoothState.
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                switch (bluetoothState.getState()) {
                    case 1:
                        break;
                    // disconnected
                    case 0:
                        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
                        break;
                }
        }
    }


    private int getScreenHeight() {
        // getActivity() is dereferenced here, so this runs only while the fragment is attached.
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Reports the time since lastEnterStateTime under the event for currentChargerState, then
     * restarts the interval. Only IN_CAR and PARKING_FIND_GPS_NORMAL send an event; the other
     * states only reset the clock. Example: an interval that started at 5 000 ms and ends at 8 000
     * ms in IN_CAR sends CarFinder_Driving_Duration with 3 000.
     */
    private void sendDuration() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastEnterStateTime;
        lastEnterStateTime = currentTime;
        switch (currentChargerState) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Duration", duration);
                break;
            case ChargerState.PARKING_NO_RECORD:
                break;
            case ChargerState.PARKING_RECORD_LOCATING:
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration", duration);
                break;
        }
    }

    /**
     * Wires the three action buttons of the find view, so normalFindView must already have been
     * found.
     */
    private void initView() {
        normalFindView.setOnAlertClockClick(v -> {
            startClockAlert();
        });
        normalFindView.setOnTakePictureClick(v -> {
            takeOrRecordPicture();
        });
        normalFindView.setOnLocateClick(v -> {
            startMapActivity();
        });
    }

    private void startClockAlert() {
        long alertTime = PreferenceUtil.getIntance().getParkTime();
        long currentTime = System.currentTimeMillis();
        // A stored park time that is now or later means an alert is still pending, so the clock
        // screen opens; a past time opens the setting screen instead. Example: park time 60 000
        // and now 50 000 gives -10 000, which opens TimeClockActivity.
        if ((currentTime - alertTime) <= 0) {
            Intent clockIntent = new Intent(getActivity(), TimeClockActivity.class);
            startActivity(clockIntent);
        } else {
            Intent intent = new Intent(getActivity(), TimeSettingActivity.class);
            startActivity(intent);
        }
        int state = FindCarStateManager.getInstance().getChargerState();
        // The alert tap is tracked only while driving.
        if(state == ChargerState.IN_CAR){
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }
    }

    private void takeOrRecordPicture() {
        // Nothing happens without external storage or without a capture file path.
        if (!FileUtil.hasExternalStorage()) {
            return;
        }
        File captureImageFile = findCarConfigManager.getCaptureImageFile();
        if (captureImageFile == null) {
            return;
        }

        // An existing capture file opens RecordPictureActivity to show it. Otherwise the
        // manual-photo flag is cleared and the host activity is asked to check permission and take
        // a picture; the cast requires that host to be an F3MainActivity.
        if (captureImageFile.exists()) {
            Intent intent = new Intent(getActivity(), RecordPictureActivity.class);
            getActivity().startActivity(intent);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                preferenceUtil.setHasManualPhoto(false);
                ((F3MainActivity) activity).checkPermissionAndTakePicture(false);
            }
        }
        int state = FindCarStateManager.getInstance().getChargerState();
        // The photo tap is tracked only while driving.
        if(state == ChargerState.IN_CAR){
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_Take Photo");
        }
    }

    private void startMapActivity() {
        Intent mapIntent = new Intent(getActivity(), MapRecordLocationActivity.class);
        startActivity(mapIntent);
    }

    @Override
    public void onChargerStateChange(int currentState) {
        // Repeated reports of the same state are dropped, so a duration is reported only on a real
        // change, and it is reported before the new state is applied.
        if (chargerState == currentState) {
            return;
        }
        sendDuration();
        chargerState = currentState;
        normalFindView.setState(chargerState);
        // The scanning overlay is visible only for PARKING_RECORD_LOCATING; each entry into that
        // state restarts the rotation.
        scanningViewContainer.setVisibility(chargerState == ChargerState.PARKING_RECORD_LOCATING ? View.VISIBLE : View.GONE);
        if (chargerState == ChargerState.PARKING_RECORD_LOCATING) {
            startScanning();
        }
    }

    /**
     * Any running animation is cancelled before a fresh rotation is loaded, so repeated entries do
     * not stack animations. The identity interpolator keeps the rotation speed constant.
     */
    private void startScanning() {
        Animation anim = scanningView.getAnimation();
        if (anim != null) {
            anim.cancel();
        }

        anim = AnimationUtils.loadAnimation(getContext(), R.anim.fc_locate_rotate);
        anim.setInterpolator(input -> input);
        scanningView.startAnimation(anim);
    }

    @Override
    public void onInCarLastTimeChange(String time) {
    }

    @Override
    public void onParkLastTimeChange(String time) {
        // The park time arrives already formatted as a string and is passed straight to the find
        // view.
        normalFindView.setLastParkTime(time);
    }

    @Override
    public void onLeftTimeChange(String time) {
    }


    /**
     * Removes the map child only when it exists and is still added. commitNowAllowingStateLoss
     * runs at once and tolerates being called after state was saved; any exception is only
     * printed.
     */
    private void hideMapFragment() {
        LogUtil.i("hideMapFragment:" + (null == findcarMapFragment) + ":isadd");
        if (null == findcarMapFragment) {
            return;
        }
        if (!findcarMapFragment.isAdded()) {
            LogUtil.i("no add");
            return;
        }
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(findcarMapFragment);
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the map child once and replaces the container's content with it unless it is already
     * added. The immediate commit means the child is attached before this method returns.
     */
    private void showMapFragment() {
        if (null == findcarMapFragment) {
            findcarMapFragment = new FindCarMapFragment();
        }
        if (findcarMapFragment.isAdded()) {
            return;
        }
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.map_container, findcarMapFragment);
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDistanceChange(int light, float distance) {
        // The light value and the distance go unchanged to the find view.
        normalFindView.setCurrentDistance(light, distance);
    }

    @Override
    public void onPhotoExistChange() {
        normalFindView.changePhotoExist();
    }

    /**
     * Presenter is stopped before the map fragment is removed and the view is stopped; the static
     * views are cleared so they do not hold dead views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mPresenter) {
            mPresenter.onDestroy();
        }
        hideMapFragment();
        if (null != normalFindView) {
            normalFindView.onStop();
        }
        finCarMapContainer = null;
        normalFindView = null;
    }
}
