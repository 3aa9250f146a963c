/*
 * Drives the car-finder screen's data. It listens on the EventBus, on the main thread, for
 * location, parked-position, distance-unit, photo and charger-state events, and turns them into
 * IFindCarView calls. Construction registers it, pushes the current charger state and the elapsed
 * driving and parking times to the view, and starts a ten-second main-thread timer that keeps
 * refreshing those times. The view must call onVisible and onInvisible to resume and pause the
 * timer, and onDestroy to unregister and stop it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.DistanceUnitChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter implements IFindCarPresenter {
    private static final String TAG = "FindCarPresenter";

    IFindCarView view;
    private Context context;
    /**
     * Bound to the main looper, so timeTask and every view update it makes run on the UI thread.
     */
    private final Handler handler;
    private Location currentLocation; // 当前位置
    /**
     * Last computed distance to the parking point, truncated to int; it is reused when only the
     * distance unit changes.
     */
    private int distance;
    private long startDrivingTime; // 连接charger的时间
    /**
     * Start of the current parking period; 0 means none, which getLastTime shows as zero minutes.
     */
    private long startParkingTime;
    private SPHelper spHelper; // 文件存储的工具类
    String deviceName;

    private final FindCarStateManager findCarStateManager;
    /**
     * Last charger state seen; each event is compared with it so repeats are dropped.
     */
    private int lastChargerState;
    private boolean isInCar;

    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        spHelper = SPHelper.get(context, "f4-app");
        deviceName = spHelper.getString("remote_device_name");
        handler = new Handler(Looper.getMainLooper());
        // 注册位置更新,当前位置，快照位置，记录位置，chrager状态
        EventBus.getDefault().register(this);
        // 获得目前的停车状态 --lastTime
        findCarStateManager = FindCarStateManager.getInstance();
        lastChargerState = findCarStateManager.getChargerState();
        // The view receives the stored state straight away, before any event arrives.
        view.onChargerStateChange(lastChargerState);

        // 展示最后的lastTime
        initLastTime();
        // Schedules the first refresh ten seconds out; initLastTime has already drawn the current
        // values.
        startTimeRunnable();
    }

    private void initLastTime() {
        // 获得时间
        startDrivingTime = DeviceSpUtil.getDeviceHelper(context).getLong("start_driving_time", 0);
        startParkingTime = DeviceSpUtil.getDeviceHelper(context).getLong("start_parking_time", 0);
        refreshLastTime();
    }

    private void refreshLastTime() {
        view.onInCarLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startDrivingTime));
        view.onParkLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    private void startTime() {
        // 怕有旧的线程，这里先暂停,再开启
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }

    private void startTimeRunnable() {
        // Each run reposts itself, giving one refresh every 10000 ms until the callback is
        // removed.
        handler.postDelayed(timeTask, 10000);
    }

    private void cancelTime() {
        handler.removeCallbacks(timeTask);
    }


    // 上一次更新的时间
    private long lastRefreshTime = 0;

    /**
     * Stops rescheduling once onDestroy has set isDestroy, even if a post was already queued.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) return;
            refreshLastTime();
            startTimeRunnable();
        }
    };

    private boolean isDestroy;
    private boolean hasInitLocation; // 是否初始化了位置

    /**
     * 位置更新的通知
     *
     * @param vo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        if (location == null) {
            return;
        }
        refreshLocation(location);
    }

    // 刷新位置信息
    private void refreshLocation(Location location) {
        if (location == null) return;
        currentLocation = location;
        // 根据记录的坐标点刷新距离
        LatLng parkLatLng = FindCarConfigManager.getInstance().getParkedLatLang();// 如果没有设置记录点,则不设置距离
        // With no parking point the distance is 0, and the view is still updated.
        if (parkLatLng == null) {
            distance = 0;
        } else {
            distance = (int) LocationUtils.getDistance(location.getLatitude(), location.getLongitude(), parkLatLng.latitude, parkLatLng.longitude);
        }
        view.onDistanceChange(distance, location.getAccuracy());
        AppLogs.d(TAG, "refreshLocation" + location);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedLatLngChange(ParkLatLngChangeVo vo) {
        AppLogs.d(TAG, "onParkedLatLngChange");
        LatLng parkLatLng = vo.getParkLatLng();
        // Uses the last known location instead of waiting for a fresh fix; with no parking point
        // or no location the view is left unchanged.
        currentLocation = LocationManagerWrapper.getLastLocaton(context);
        if (parkLatLng == null || currentLocation == null) return;
        distance = (int) LocationUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), parkLatLng.latitude, parkLatLng.longitude);
        DeviceSpUtil.getDeviceHelper(context).getInt("LOCATING_ACCURATE");
        view.onDistanceChange(distance, currentLocation.getAccuracy());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUnitChange(DistanceUnitChangeVo vo) {
        // Resends the stored distance so the view can redraw it in the new unit; with no location
        // yet it shows 0 with 0 accuracy.
        if (currentLocation != null) {
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        } else {
            view.onDistanceChange(0, 0);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoExistChange(PhotoExistChangeVo vo) {
        view.onPhotoExistChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo vo) {
        AppLogs.d("MISS", "onChargerStateChange last:" + lastChargerState + "current:" + vo.getChargerState());
        if (lastChargerState == vo.getChargerState()) return;
        int currentChargerState = vo.getChargerState();
        // Only moves into or out of state 1 reset the elapsed times. For example, 4 to 1 sets
        // driving to now and parking to 0, 1 to 4 does the reverse, and 2 to 4 leaves both as they
        // were.
        if (lastChargerState == 1 || currentChargerState == 1) {
            isInCar = currentChargerState == 1;
            changeLastTime();
            refreshLastTime();
            if (isInCar) {
                // 得到拍照文件,不论有无,直接删除
                File file = FindCarConfigManager.getInstance().getCaptureImageFile();
                // Entering state 1 deletes the capture image if the manager returns one, then
                // tells the view the photo state changed.
                if (file != null) {
                    FileUtils.deleteFiles(file);
                }
                // 通知ui
                view.onPhotoExistChange();
            }
        }
        // The new state is stored and forwarded for every real change, including changes that
        // leave the times untouched.
        lastChargerState = currentChargerState;
        view.onChargerStateChange(lastChargerState);
    }

    private void changeLastTime() {
        // 设置时间
        long currentTime = System.currentTimeMillis();
        // The values are kept only in these fields; nothing here writes them back to device
        // storage.
        startDrivingTime = isInCar ? currentTime : 0;
        startParkingTime = isInCar ? 0 : currentTime;
        AppLogs.d(TAG, "onChargeStateChange" + "startDrivingTime" + startDrivingTime + "startParkingTime" + startParkingTime);
    }

    @Override
    public void onDestroy() {
        cancelTime();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeTask);
        isDestroy = true;
    }

    @Override
    public void onVisible() {
        // startTime cancels any pending run before posting, so repeated onVisible calls keep a
        // single timer chain.
        startTime();
        //寻车界面时候显示当前实际的距离
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            Location currentLocation = LocationManagerWrapper.getLastLocaton(context);
            refreshLocation(currentLocation);
        }
    }

    @Override
    public void onInvisible() {
        cancelTime();
    }
}
