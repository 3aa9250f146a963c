/*
 * Hosts the car-finder screen. It shows a status view and a map, and reports usage timings to
 * Tracker. The user can set a parking alarm, take or view a parking photo, or open the location
 * screen. On a fresh view it builds a FindCarPresenter, which pushes charger state, elapsed times,
 * distance and photo changes back through IFindCarView, and it adds a FindCarMapFragment into the
 * map container. Visibility callbacks go to both; timing clocks are reset on show and flushed on
 * hide. The status view and map container sit in static fields and are nulled when the view is
 * destroyed.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.view.FinCarMapContainer;
import com.nortetia.roav.spectrum.ui.view.NormalFindView;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

public class FindCarFragment extends HomeSubFragment implements IFindCarView {
    private static final String FIND_CAR_MAP = "findcarMapFragment";

    /**
     * Static so other screens can reach the views; both are overwritten on each onCreateView and
     * cleared in onDestroyView.
     */
    public static NormalFindView normalFindView;

    /**
     * Singleton read in onCreate; it supplies the capture image file that the photo button checks.
     */
    private FindCarConfigManager findCarConfigManager;

    private FindCarPresenter mPresenter;
    /**
     * Created lazily in showMapFragment and kept across calls, so a later show reuses the same
     * instance; it is added through the activity's fragment manager, not the child one.
     */
    private FindCarMapFragment findcarMapFragment;
    /**
     * Last state applied to the views. It starts at 0, so the presenter's first report of any
     * non-zero state is applied, and repeated reports of the same state are ignored.
     */
    private int chargerState;

    public static FinCarMapContainer finCarMapContainer;
    private long enterTime; // 进入界面时间
    private long lastEnterStateTime; // 上次进入状态或上报的时间，用于计算状态花费的时间
    /**
     * Set only in onVisible, not in onChargerStateChange, so sendDuration tags durations with the
     * state read when the screen was last shown.
     */
    private int currentChargerState; // 当前状态
    ImageView scanningView; // 扫描中动画
    RelativeLayout scanningViewContainer;

    // 初始化
    @Override
    protected int getLayout() {
        return R.layout.fragment_findcar;
    }

    // 初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findCarConfigManager = FindCarConfigManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        finCarMapContainer = view.findViewById(R.id.map_container);
        // The container receives the full display height in pixels, measured from the host
        // activity's default display.
        finCarMapContainer.setScreenHeight(getScreenHeight());
        normalFindView = view.findViewById(R.id.normal_find_view);
        return view;
    }

    @Override
    protected void initViews() {
        scanningViewContainer = findViewById(R.id.find_locating);
        scanningView = findViewById(R.id.scanning_view);
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    // 一些不能到initViews中的内容
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is recreated from saved state, the presenter, click handlers and map
        // are not set up again; only a fresh creation builds them.
        if (savedInstanceState != null) return;
        mPresenter = new FindCarPresenter(this);
        initView();
        showMapFragment();
    }

    @Override
    public void onVisible() {
        // 根据位置信息刷新fragment
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onVisible();
        }
        // The presenter restarts its ten-second elapsed-time refresh here.
        mPresenter.onVisible();

        Tracker.sendEvent("CarFinder", "CarFinder_Launch");
        // lanuch charger state
        currentChargerState = FindCarStateManager.getInstance().getChargerState();
        // State 3 (scanning) has no launch event; states 1, 2 and 4 each send their own.
        switch (currentChargerState) {
            // drivering
            case 1:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            // parking in the not recently
            case 2:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            // recenttly parking
            case 4:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
        }
        // Both clocks start now: enterTime times the whole visit, and lastEnterStateTime times the
        // current state segment that sendDuration measures.
        enterTime = lastEnterStateTime = System.currentTimeMillis();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onInvisible();
        }
        mPresenter.onInvisible();

        // The open state segment is reported first, then the whole visit length since enterTime.
        sendDuration();
        Tracker.sendEvent("CarFinder", "CarFinder_Duration", System.currentTimeMillis() - enterTime);
    }

    private void sendDuration() {
        long currentTime = System.currentTimeMillis();
        // Time since the screen was shown or the last flush; resetting lastEnterStateTime starts
        // the next segment. For example, shown at 0 s, state change at 30 s and hidden at 50 s
        // gives segments of 30 s and 20 s.
        long duration = currentTime - lastEnterStateTime;
        lastEnterStateTime = currentTime;
        // Only states 1 and 4 report durations; other states just reset the segment clock.
        switch (currentChargerState) {
            // drivering
            case 1:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Duration", duration);
                break;
            case 4:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration", duration);
                break;
        }
    }

    private void initView() {
        normalFindView.setOnAlertClockClick(view -> startClockAlert());
        normalFindView.setOnTakePictureClick(view -> takeOrRecordPicture());
        normalFindView.setOnLocateClick(view -> startMapActivity());
    }

    // 开启闹钟提醒,如果没有闹钟则跳转至开启界面
    private void startClockAlert() {
        // park_time defaults to 0. A stored time at or after now opens the running clock screen;
        // anything earlier, including the default 0, opens the setting screen.
        long ms = SPHelper.get(mActivity, "f4-app").getLong("park_time", 0);
        if (System.currentTimeMillis() - ms <= 0) {
            startActivity(new Intent(getActivity(), TimeClockActivity.class));
        } else {
            startActivity(new Intent(getActivity(), TimeSettingActivity.class));
        }

        if(FindCarStateManager.getInstance().getChargerState()==1){
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }
    }

    // 查看/拍照
    private void takeOrRecordPicture() {
        // With no storage or no image file the call ends early: no screen opens and no tracking
        // event is sent.
        if (!FileUtil.hasExternalStorage()) {
            return;
        }
        File captureImageFile = findCarConfigManager.getCaptureImageFile();
        if (captureImageFile == null) {
            return;
        }
        // An existing photo is shown. Otherwise the manual-photo flag is cleared and the host
        // checks permission and takes a picture; the host must be a HomeActivity for the cast to
        // succeed.
        if (captureImageFile.exists()) {
            Intent recordpicture = new Intent(getActivity(), RecordPictureActivity.class);
            getActivity().startActivity(recordpicture);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                DeviceSpUtil.getDeviceHelper(mActivity).putBoolean("has_manual_photo", false).apply();
                ((HomeActivity) activity).checkPermissionAndTakePicture();
            }
        }

        if(FindCarStateManager.getInstance().getChargerState()==1){
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_Take Photo");
        }

    }

    private void startMapActivity() {
        startActivity(new Intent(getActivity(), MapRecordLocationActivity.class));
    }

    @Override
    public void onLeftTimeChange(String time) {

    }

    @Override
    public void onChargerStateChange(int state) {
        // Repeats are ignored, so the same state never resets the duration segment twice.
        if(chargerState == state) return;
        AppLogs.d(TAG,"onChargerStateChange"+state);
        // Flushes the segment for the outgoing state before chargerState moves on.
        sendDuration();
        chargerState = state;
        normalFindView.setState(chargerState);
        // State 3 is the searching state: only it shows the scanning overlay and starts the
        // spinner.
        if (chargerState == 3) {
            scanningViewContainer.setVisibility(View.VISIBLE);
        } else {
            scanningViewContainer.setVisibility(View.GONE);
        }
        if(chargerState == 3) {
            startScanning();
        }
    }

    private void startScanning() {
        // Any running rotation is cancelled first, so repeated entries into state 3 do not stack
        // animations.
        Animation animation = scanningView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.locate_rotate);
        // An identity interpolator keeps the rotation at constant speed instead of the default
        // easing.
        animation.setInterpolator((input) -> input);
        scanningView.startAnimation(animation);
    }

    @Override
    public void onInCarLastTimeChange(String time) {

    }

    @Override
    public void onParkLastTimeChange(String time) {
        normalFindView.setLastParkTime(time);
    }

    private void hideMapFragment() {
        AppLogs.i(TAG, "hideMapFragment:" + (findcarMapFragment == null) + ":isadd");
        if (findcarMapFragment == null) return;
        if (!findcarMapFragment.isAdded()) {
            AppLogs.i(TAG, "no add");
            return;
        }
        // Removal goes through the activity's fragment manager, matching how showMapFragment added
        // it; commitAllowingStateLoss lets it run even after state has been saved.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(findcarMapFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showMapFragment() {
        AppLogs.i(TAG, "showMapFragment");
        if (findcarMapFragment == null) {
            findcarMapFragment = new FindCarMapFragment();
        }
        // Already attached means nothing to do; otherwise replace swaps out whatever sits in
        // map_container.
        if (findcarMapFragment.isAdded()) {
            AppLogs.i(TAG, "findcarMapFragment isAdd");
            return;
        }
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.map_container, findcarMapFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDistanceChange(int distance, float currentLoationAcurraty) {
        normalFindView.setCurrentDistance(distance, currentLoationAcurraty);
    }

    @Override
    public void onPhotoExistChange() {
        normalFindView.changePhotoExist();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Presenter teardown unregisters it from EventBus and stops its timer, before the map is
        // removed and the static views are cleared.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        hideMapFragment();
        if (normalFindView != null) {
            normalFindView.onStop();
        }
        finCarMapContainer = null;
        normalFindView = null;
    }
}
