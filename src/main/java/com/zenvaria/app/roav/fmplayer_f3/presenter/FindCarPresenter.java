/*
 * Feeds the find-car screen with driving and parking durations, the distance to the parked spot
 * and the charger state, using EventBus events delivered on the main thread. The charger state
 * decides whether the user is in the car: a change to or from state 1 restarts the matching timer
 * and, on entering, deletes the saved capture image. While the screen is visible, a main-thread
 * Handler refreshes the duration texts every 10 seconds; onInvisible and onDestroy stop it.
 * Distance is kept in a field so that a unit change can redraw it without a new location.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.bean.ChargerStateChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;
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
    private static final String TAG="FindCarPresenter";
    /**
     * Starts from FindCarStateManager's current state and is compared against each event, so
     * repeated states are ignored.
     */
    private int lastChargerState;
    private final Handler handler;
    private boolean hasInitLocation;//标记位置是否已初始化
    /**
     * Set in onDestroy so that a timer run already under way does not post itself again.
     */
    private boolean isDestroy;
    private  Location currentLocation;
    private boolean isInCar;
    /**
     * Start times are epoch milliseconds; changeLastTime sets the inactive one to 0.
     */
    private long startDrivingTime;
    private long startParkingTime;
    private final FindCarStateManager findCarStateManager;
    private  Context context;
    IFindCarView view;
    private int distance;
    private long lastRefreshTime=0;

    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        this.context=ContextUtils.getInstance().getContext();



        // The main looper makes timeTask call the view on the UI thread.
        handler=new Handler(Looper.getMainLooper());
        // Registered here, so onDestroy must unregister, or the bus keeps this presenter and its
        // view reachable.
        EventBus.getDefault().register(this);

        findCarStateManager=FindCarStateManager.getInstance();
        lastChargerState=findCarStateManager.getChargerState();
        // The view gets the current state right away, before any charger event arrives.
        view.onChargerStateChange(lastChargerState);

        initLastTime();

    }




    /**
     * Start times are loaded from PreferenceUtil, so durations can cover time from before this
     * presenter existed.
     */
    private void initLastTime() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        startDrivingTime = preferenceUtil.getDrivingStartTime();
        startParkingTime = preferenceUtil.getParkingStartTime();
        refreshLastTime();
    }

    // 刷新行车、停车时长
    private void refreshLastTime() {
        view.onInCarLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startDrivingTime));
        view.onParkLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    private void startTime() {
        // Cancelling first keeps repeated onVisible calls from running two refresh chains at once.
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }

    private void startTimeRunnable() {
        handler.postDelayed(timeTask, 10 * 1000);
    }
    /**
     * Each run refreshes the texts and posts itself again 10 seconds later, until destroyed or
     * cancelled.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            if(!isDestroy){
                refreshLastTime();
                startTimeRunnable();
            }

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        // A null location is ignored, and the previous distance stays on screen.
        if (location == null) {
            return;
        }

        refreshLocation(location);
    }

    private void refreshLocation(Location location) {

        if( location==null )return;
        this.currentLocation=location;

        LatLng latLng = FindCarConfigManager.getInstance().getParkedLatLang();
        if (latLng == null) {
            // With no parked position, the distance shows as 0.
            distance = 0;
        } else {
            // The cast truncates, so 152.8 becomes 152.
            distance = (int) LocationUtils.getDistance(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude);
        }

        view.onDistanceChange(distance,location.getAccuracy());


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedLatLngChange(ParkLatLngChangeVo vo) {
        LatLng latLng = vo.getParkLatLng();
        // This uses the wrapper's last known location instead of the field and overwrites the
        // field with it. If either value is null, nothing is shown.
        currentLocation = LocationManagerWrapper.getLastLocaton(context);
        if (latLng == null || currentLocation == null) {
            return;
        }

        distance = (int) LocationUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), latLng.latitude, latLng.longitude);
        view.onDistanceChange(distance,currentLocation.getAccuracy());

    }




    @Subscribe(threadMode = ThreadMode.MAIN,sticky = false)
    public void onDistanceUnitChange(DistanceUnitChangeVo vo) {


            // The stored distance is sent again so the view can redraw it in the new unit; without
            // a location, it sends 0 with accuracy 0.
            if (currentLocation != null) {
                view.onDistanceChange(distance, currentLocation.getAccuracy());
            }else{

                view.onDistanceChange(0,0);
            }
    }
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = false)
    public void onPhotoExistChange(PhotoExistChangeVo vo) {
        view.onPhotoExistChange();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo vo) {

        Log.d("MISS"," onChargerStateChange --------- " + lastChargerState);;
        if(lastChargerState==vo.getChargerState())return;
        int chargerState = vo.getChargerState();

        // Only changes that involve state 1 change in-car status; for example, 4 to 2 just records
        // the new state. Going from 1 to 4 stops driving and starts parking now.
        if(lastChargerState==1||chargerState==1){
            isInCar=chargerState==1;

            changeLastTime();
           refreshLastTime();
            if(isInCar) {
                File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                // Entering the car deletes the parking photo, and the view is told so that it can
                // update the photo display.
                if (captureImageFile != null) {
                    FileUtils.deleteFiles(captureImageFile);
                }
                view.onPhotoExistChange();
            }
        }
        lastChargerState=chargerState;
        view.onChargerStateChange(chargerState);
    }

    /**
     * For example, entering the car at time T sets driving to T and parking to 0; leaving does the
     * reverse. Only the fields change, not the stored preferences.
     */
    private void changeLastTime() {
        long currTime=System.currentTimeMillis();
        startDrivingTime=isInCar?currTime:0;
        startParkingTime=isInCar?0:currTime;
    }

    @Override
    public void onDestroy() {
        cancelTime();
        EventBus.getDefault().unregister(this);
        // This repeats the removal done by cancelTime, and isDestroy then covers a run that is
        // already executing.
        handler.removeCallbacks(timeTask);
        isDestroy=true;

    }

    @Override
    public void onVisible() {
        startTime();
        // State 4 on the first visible call loads the last known location once, so the distance
        // appears before any location event.
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            refreshLocation( LocationManagerWrapper.getLastLocaton(context));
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
