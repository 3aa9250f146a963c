/*
 * Runs the car-finder screen. It shows a NormalFindView with clock, photo and locate buttons, puts
 * a child map fragment into the map container, and shows a rotating scan image only while the
 * state is PARKING_RECORD_LOCATING. The fragment implements IFindCarView, and its callbacks
 * (charger state, distance, park time, photo) update these views. The FindCarPresenter created
 * here receives the fragment as that view. Visibility changes go to the map fragment and the
 * presenter and also drive the tracking timers: onUserVisible records the state and start times,
 * while state changes and onUserInvisible report elapsed durations.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.MapRecordLocationActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f2.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.presenter.FindCarPresenter;
import com.zenvaria.app.roav.fmplayer_f2.view.IFindCarView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FinCarMapContainer;
import com.zenvaria.app.roav.fmplayer_f2.widget.NormalFindView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.base.util.FileUtil;

import java.io.File;

public class FindCarFragment extends BaseLazyFragment implements IFindCarView {
    private ImageView scanningView;
    private RelativeLayout scanningViewContainer;
    /**
     * Static, so every instance shares one value. The latest initViewsAndEvents sets it, and
     * onDestroyView sets it back to null; the same holds for finCarMapContainer.
     */
    public static NormalFindView normalFindView;
    public static  FinCarMapContainer  finCarMapContainer;
    private FindCarPresenter mPresenter;
    private FindCarMapFragment findcarMapFragment;
    private FindCarConfigManager findCarConfigManager;
    private PreferenceUtil preferenceUtil;
    /**
     * The last state applied by onChargerStateChange. It starts at 0, which matches no
     * ChargerState constant, so the first real state always passes the duplicate check.
     */
    private int chargerState;
    
    /**
     * The state read from FindCarStateManager when the fragment became visible. sendDuration picks
     * its event from this value, not from chargerState.
     */
    private int currentChargerState;
    /**
     * Start of the current timing slice; each sendDuration call resets it. enterTime marks the
     * start of the whole visit.
     */
    private long lastEnterStateTime;
    private long enterTime;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_fragment_findcar;
    }

    @Override
    protected void initViewsAndEvents() {
        scanningViewContainer = (RelativeLayout) findViewById(R.id.find_locating);
        scanningView = (ImageView) findViewById(R.id.scanning_view);
        finCarMapContainer = (FinCarMapContainer) findViewById(R.id.map_container);
        if(finCarMapContainer!=null) {
            finCarMapContainer.setScreenHeight(getScreenHeight());
        }
        normalFindView = (NormalFindView) findViewById(R.id.normal_find_view);
        mPresenter = new FindCarPresenter(this);
        findCarConfigManager = FindCarConfigManager.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        // Must run after normalFindView is bound, because it installs the click listeners on it.
        initView();
        showMapFragment();
    }

    @Override
    protected void onUserVisible() {
        if(findcarMapFragment!=null&&findcarMapFragment.isAdded()) {
            findcarMapFragment.onVisible();
        }
        if(mPresenter!=null) {
            mPresenter.onVisible();
        }

        Tracker.sendEvent("CarFinder", "CarFinder_Launch");

        // PARKING_RECORD_LOCATING falls to default and sends no state-specific launch event.
        currentChargerState = FindCarStateManager.getInstance().getChargerState();
        switch (currentChargerState) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
            case ChargerState.PARKING_NO_RECORD:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            default:
                break;
        }

        // Both timers start here: enterTime for the whole visit and lastEnterStateTime for the
        // first state slice.
        enterTime = lastEnterStateTime = System.currentTimeMillis();
    }

    @Override
    protected void onUserInvisible() {
        if(findcarMapFragment!=null&&findcarMapFragment.isAdded()) {
            findcarMapFragment.onInvisible();
        }
        if(mPresenter!=null) {
            mPresenter.onInvisible();
        }

        // Closes the open slice before the visit total is sent. Example with currentChargerState
        // IN_CAR: visible at 1000 ms, state change at 6000 and hidden at 9000 give driving slices
        // of 5000 and 3000 and a CarFinder_Duration of 8000.
        sendDuration();
        Tracker.sendEvent("CarFinder", "CarFinder_Duration", System.currentTimeMillis() - enterTime);
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 2 carries a BluetoothState. A disconnect is passed to FindCarStateManager as
        // charging switched off.
        if(eventCenter.getEventCode()== 2) {
            BluetoothState data = (BluetoothState) eventCenter.getData();//断开连接时状态是0
            if(data.getState()!=1&&data.getState()==0) {
                FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
            }
        }
    }

    /**
     * Needs an attached activity. It reads the default display's height in pixels, which
     * initViewsAndEvents hands to the map container.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mPresenter!=null) {
            mPresenter.onDestroy();
        }
        hideMapFragment();
        if (normalFindView != null) {
            // onStop has to run before the static reference is cleared below, because after that
            // no code here can reach the view.
            normalFindView.onStop();
        }
        // Cleared because the fields are static and would otherwise keep the destroyed views alive.
        finCarMapContainer = null;
        normalFindView = null;
    }

    private void sendDuration() {
        // Reports the time since the slice start under the event for currentChargerState, then
        // starts a new slice. For states with no duration event, only the timer is reset.
        long  now = System.currentTimeMillis();
        long  stayTime = now - lastEnterStateTime;
        lastEnterStateTime = now;

        switch (currentChargerState) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Duration", stayTime);
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration", stayTime);
                break;
            default:
                break;
        }
    }

    private void initView() {
        normalFindView.setOnAlertClockClick(v -> startClockAlert());
        normalFindView.setOnTakePictureClick(v -> takeOrRecordPicture());
        normalFindView.setOnLocateClick(v -> startMapActivity());
    }

    private void startClockAlert() {
        long parkTime = PreferenceUtil.getIntance().getParkTime();
        // A park time at or after now opens the clock screen, and an earlier one opens the setting
        // screen. For example, parkTime = now + 60000 gives -60000 <= 0, so TimeClockActivity
        // opens.
        if(System.currentTimeMillis()-parkTime<=0) {
            startActivity(new Intent(getActivity(),TimeClockActivity.class));
        }else {
            startActivity(new Intent(getActivity(),TimeSettingActivity.class));
        }

        // Tracked only while driving; the screen opens whatever the state.
        if(FindCarStateManager.getInstance().getChargerState()==ChargerState.IN_CAR) {
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }
    }


    private void takeOrRecordPicture() {
        // Returns early, with no tracking event, when storage or the capture file is unavailable.
        if(!FileUtil.hasExternalStorage()) {
            return;
        }
        File captureImageFile = findCarConfigManager.getCaptureImageFile();
        if(captureImageFile==null) {
            return;
        }
        // An existing capture file is opened for viewing. Otherwise the manual-photo flag is
        // cleared and the host, which must be an F2MainActivity for the cast, checks permission
        // and takes a new picture.
        if(captureImageFile.exists()) {
            Intent intent = new Intent(getActivity(), RecordPictureActivity.class);
            getActivity().startActivity(intent);
        }else {
            FragmentActivity activity = getActivity();
            if(activity!=null) {
                preferenceUtil.setHasManualPhoto(false);
                ((F2MainActivity)activity).checkPermissionAndTakePicture(false);
            }
        }

        if(FindCarStateManager.getInstance().getChargerState()==ChargerState.IN_CAR) {
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_Take Photo");
        }
    }



    private void startMapActivity(){
        startActivity(new Intent(getActivity(),MapRecordLocationActivity.class));
    }

    @Override
    public void onChargerStateChange(int newState) {
        // Ignores repeats, so a repeated state does not close a timing slice or restart the scan
        // animation.
        if(chargerState==newState) {
            return;
        }

        // Closes the timing slice before the state changes; the event sent still follows
        // currentChargerState.
        sendDuration();

        chargerState = newState;
        normalFindView.setState(newState);
        // The scan overlay is visible only in PARKING_RECORD_LOCATING and hidden in every other
        // state.
        scanningViewContainer.setVisibility(chargerState== ChargerState.PARKING_RECORD_LOCATING ?View.VISIBLE:View.GONE);
        if(chargerState== ChargerState.PARKING_RECORD_LOCATING) {
            startScanning();
        }
    }


    private void startScanning() {
        // Cancels any running animation before a fresh one is loaded and started.
        Animation previous = scanningView.getAnimation();
        if(previous!=null) {
            previous.cancel();
        }
        // The animation is loaded fresh each time. The identity interpolator set on it gives
        // linear timing, so the rotation runs at constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fc_locate_rotate);
        // 使用ImageView显示动画
        operatingAnim.setInterpolator(input -> input);
        scanningView.startAnimation(operatingAnim);
    }

    @Override
    public void onLeftTimeChange(String timeText) {
        // TODO: 判断是否需要显示闹钟
    }

    @Override
    public void onInCarLastTimeChange(String timeText) {
    }

    @Override
    public void onParkLastTimeChange(String timeText) {
        normalFindView.setLastParkTime(timeText);
    }

    private void hideMapFragment() {
        LogUtil.i("hideMapFragment:"+(findcarMapFragment==null)+":isadd");
        if(findcarMapFragment==null) {
            return;
        }
        if(!findcarMapFragment.isAdded()) {
            LogUtil.i("no add");
            return;
        }
        // commitNowAllowingStateLoss removes the fragment at once and does not throw when state
        // was already saved. Any other failure is caught and printed, so teardown continues.
        FragmentTransaction fragmentTransaction = null;
        try {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(findcarMapFragment);
            fragmentTransaction.commitNowAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMapFragment() {
        // The fragment instance is reused across calls, and nothing is done if it is already
        // added.
        if(findcarMapFragment==null) {
            findcarMapFragment = new FindCarMapFragment();
        }
        if(findcarMapFragment.isAdded()) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // replace removes anything else in map_container before adding the map fragment, and
            // the commit applies it at once.
            fragmentTransaction.replace(R.id.map_container,findcarMapFragment);
            fragmentTransaction.commitNowAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDistanceChange(int distance, float recordDistance) {
        // Passes both distance values through to the view unchanged.
        normalFindView.setCurrentDistance(distance,recordDistance);
    }

    @Override
    public void onPhotoExistChange() {
        normalFindView.changePhotoExist();
    }


    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onFirstUserVisible() {

    }
}
