/*
 * Tracks how long the user has been driving or parked and how far they are from the saved parking
 * spot, and pushes both to an IFindCarView. EventBus events on the main thread feed in location,
 * parking-point, unit, photo and charger-state changes. A charger-state change into or out of
 * state 1 flips the presenter between in-car and parked and restarts the matching timer. While the
 * view is visible, a self-reposting handler task refreshes the elapsed-time labels. onVisible and
 * onInvisible start and stop that task, and onDestroy must be called to unregister from EventBus.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.bean.ChargerStateChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.IFindCarView;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.DistanceUnitChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter implements IFindCarPresenter {
    private static final String TAG = "FindCarPresenter";
    private boolean isInCar;
    IFindCarView view;
    /**
     * Start times are epoch millis loaded from preferences. changeLastTime writes 0 for whichever
     * phase is not running.
     */
    private long startDrivingTime;
    private long startParkingTime;
    private boolean isDestroy;
    private final Handler handler;
    private int distance;

    private Location currentLocation;
    private boolean hasInitLocation;
    private Context context;

    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        // Bound to the main looper, so timeTask runs on the same thread as the MAIN-mode
        // subscribers.
        this.handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        FindCarStateManager findCarStateManager = FindCarStateManager.getInstance();
        // Seeding the last state before any event means a first event that repeats it is ignored.
        lastChargerState =  findCarStateManager.getChargerState();
        view.onChargerStateChange(lastChargerState);
        initLastTime();
    }

    private void initLastTime() {
        PreferenceUtil intance = PreferenceUtil.getIntance();
        startDrivingTime = intance.getDrivingStartTime();
        startParkingTime = intance.getParkingStartTime();
        refreshLastTime();
    }

    private void refreshLastTime() {
        view.onInCarLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(),startDrivingTime));
        view.onParkLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    private void startTime() {
        // Removing any pending tick first keeps only one timeTask queued when onVisible is called
        // repeatedly.
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }

    private void startTimeRunnable() {
        // Each tick reposts itself, so labels refresh about every 10 seconds until cancelled.
        handler.postDelayed(timeTask,10000);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        if (location == null) {
            return;
        }
        refreshLocation(location);
    }

    private void refreshLocation(Location location) {
        if(location == null) {
            return;
        }
        currentLocation = location;
        LatLng parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        if (parkedLatLang == null) {
            //未设置
            distance = 0;
        } else {
            // The distance is cast to int and so truncated, e.g. 12.9 becomes 12.
            distance = (int)LocationUtils.getDistance(location.getLatitude(),
                    location.getLongitude(),parkedLatLang.latitude,parkedLatLang.longitude);
        }
        view.onDistanceChange(distance,location.getAccuracy());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedLatLngChange(ParkLatLngChangeVo vo) {
        Log.d("MISS","FindCarPresenter ---- onParkedLatLngChange ");
        LatLng parkLatLng = vo.getParkLatLng();
        // Uses the last known location instead of waiting for a fix. If either value is null, the
        // view is not updated and the old distance stays, though currentLocation is still
        // overwritten.
        Location location = LocationManagerWrapper.getLastLocaton(context);
        currentLocation = location;
        if (parkLatLng != null && location != null) {
            distance = (int)LocationUtils.getDistance(location.getLatitude(),
                    location.getLongitude(),parkLatLng.latitude,parkLatLng.longitude);
            view.onDistanceChange(distance,location.getAccuracy());
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUnitChange(DistanceUnitChangeVo vo) {
        // Resends the cached distance so the view can redraw it in the new unit. With no location,
        // it sends 0 distance and 0 accuracy.
        if (currentLocation != null) {
            view.onDistanceChange(distance,currentLocation.getAccuracy());
        } else {
            view.onDistanceChange(0,0f);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoExistChange(PhotoExistChangeVo vo) {
        view.onPhotoExistChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo vo) {
        Log.d("MISS"," onChargerStateChange --------- " + lastChargerState);
        if (lastChargerState == vo.getChargerState()) {
            return;
        }
        int state = vo.getChargerState();
        //state为charger状态
        if (lastChargerState == 1
                || state == 1) {
            isInCar = state == 1 ;
            changeLastTime();
            refreshLastTime();
            if (isInCar) {
                //如果在车上，删除拍照相片
                File file = FindCarConfigManager.getInstance().getCaptureImageFile();
                if (file != null) {
                    FileUtils.deleteFiles(file);
                }
                view.onPhotoExistChange();
            }
        }
        lastChargerState = state;
        view.onChargerStateChange(state);
    }

    private void changeLastTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // Entering the car at time t gives driving=t and parking=0. Leaving gives parking=t and
        // driving=0. These values are kept in memory only here.
        startDrivingTime = isInCar ? currentTimeMillis : 0;
        startParkingTime = isInCar ? 0 : currentTimeMillis;
    }


    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // The flag stops the task from rescheduling itself once the presenter is destroyed.
            if (!isDestroy) {
                refreshLastTime();
                startTimeRunnable();
            }
        }
    };
    private long lastRefreshTime = 0;
    private int lastChargerState;

    @Override
    public void onDestroy() {
        cancelTime();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeTask);
        isDestroy = true;
    }

    @Override
    public void onVisible() {
        startTime();
        // A one-time distance refresh from the last known location, done only while the last
        // charger state is 4.
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            refreshLocation(LocationManagerWrapper.getLastLocaton(context));
        }
    }

    @Override
    public void onInvisible() {
        cancelTime();
    }

    private void cancelTime() {
        handler.removeCallbacks(timeTask);
    }



}
