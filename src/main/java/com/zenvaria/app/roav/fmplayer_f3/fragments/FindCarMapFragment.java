/*
 * Shows a Google map with two markers: the parked car, and the user's current position turned by
 * the compass. When the user is within NEARBY_DISTANCE of the car, the position marker cycles
 * through 24 icon frames. onCreate records the creation time and registers the foreground
 * listener, the orientation sensor and EventBus. onViewCreated adds a MapViewFragment, then 500 ms
 * later asks for the map and checks location permission. onMapReady loads the parked position and
 * the last known fix, and EventBus location and parked-place events then move the markers and
 * camera. baseMap is null before the map is ready and after onDestroyView, so most methods return
 * early without it. The frame animation is timed on a background scheduler, but each frame is
 * applied through handler on the main thread.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zenvaria.app.roav.bt.MapViewFragment;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.AppOpenShowDialogManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.FindCarForeground;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.presenter.IPresenter;
import com.nortetia.roav.base.ui.BaseFragment;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.utils.system.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the map as OnMapReadyCallback, compass readings as SensorEventListener, and app
 * foreground and background switches as FindCarForeground.Listener.
 */
public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback, SensorEventListener,
        FindCarForeground.Listener {

    /**
     * Parked car position; null when none is known. It is set in onMapReady and
     * onParkedPlaceChange and read by the camera, zoom and nearby logic.
     */
    private LatLng parkLatLang;
    /**
     * Position icons built in onMapReady; hasCompass decides which one the current-position marker
     * uses while the user is not near the car.
     */
    private BitmapDescriptor normalPositionBitmap;
    private BitmapDescriptor noSensorPositionBitmap;
    /**
     * The parked car marker; refreshParkedPlace removes it and adds a new one on every call.
     */
    private Marker parkedPositionMarker;
    /**
     * elapsedRealtime at onCreate, the start of the SHORT_PERIOD window checked by
     * isInOpenAppShortPeriod.
     */
    private long createTime;

    @Override
    protected int getLayout() {
        return R.layout.f3_fragment_google_map_contianer;
    }

    /**
     * The z-index of the current position (2) is above that of the parked car (1), so the user's
     * marker draws on top where the two overlap.
     */
    private static final float CURRENT_POSTION_INDEX = 2.0f;
    private final static float PARKET_LOCATION_INDEX = 1f;
    ImageView locationView;
    private Marker positionMarker;
    /**
     * Most recent fix, taken from the last known location in onMapReady and from each EventBus
     * location event; null until one arrives. refreshPositionAnimate checks it before isNearBy
     * reads it.
     */
    private Location lastLocation;
    /**
     * initLatLng, hasInitMapScale and initMapTime record the last camera move made by
     * refreshMapScale and decide whether another automatic move is allowed.
     */
    private LatLng initLatLng;
    private boolean hasInitMapScale;
    private long initMapTime;
    /**
     * Last compass heading, in degrees, applied to the marker; onSensorChanged updates it only
     * when the heading moves by more than one degree.
     */
    private float mDirection;

    private static final double MIN_REFRESH_DISTANCE = 0.5;
    /**
     * Vertical anchor fraction of the static position icon: 0.595 with a compass, 0.5 without, set
     * once in onCreate.
     */
    private float cicleHeightCenter;

    private static final int NEARBY_DISTANCE = 25;

    /**
     * Length in milliseconds of the window after onCreate during which a location dialog already
     * shown is not shown again.
     */
    private static final long SHORT_PERIOD = 5000;
    private boolean hasInitIcons;
    /**
     * Non-null only while a frame animation is scheduled. refreshPositionAnimate uses it to avoid
     * starting a second schedule, and cancelRefresh sets it back to null.
     */
    private ScheduledExecutorService animateRefreshEngine;
    private BitmapDescriptor positionBitmap;
    private RefreshRunnable refreshRunnable;
    /**
     * 25 slots; initNearByIcons fills indexes 1 to 24, and RefreshRunnable reads only those
     * because it increments the frame index before reading.
     */
    private BitmapDescriptor[] nearByIcons;
    private MarkerOptions markerOptions;
    /**
     * Index into nearByIcons of the frame now shown; RefreshRunnable keeps it in 1..24 once
     * running.
     */
    private int animateState;
    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";
    private static final String GSP_PROVIDER = "gps";
    private static final String NETWORK_PROVIDER = "network";
    private static final float MIN_ZOOM = 4.0f;

    FrameLayout mapContainer;
    private ExecutorService mapInitExecutor;

    /**
     * Decodes the 24 frame descriptors on a new single-thread executor so the main thread is not
     * blocked. The icon flag is set only after every slot is filled, and refreshPositionAnimate is
     * then posted back to the main thread to start the animation that was deferred while icons
     * were missing.
     */
    private void initNearByIcons() {
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            nearByIcons = new BitmapDescriptor[25];
            nearByIcons[1] = getBitmapDescriptor(R.mipmap.f3_position_1);
            nearByIcons[2] = getBitmapDescriptor(R.mipmap.f3_position_2);
            nearByIcons[3] = getBitmapDescriptor(R.mipmap.f3_position_3);
            nearByIcons[4] = getBitmapDescriptor(R.mipmap.f3_position_4);
            nearByIcons[5] = getBitmapDescriptor(R.mipmap.f3_position_5);
            nearByIcons[6] = getBitmapDescriptor(R.mipmap.f3_position_6);
            nearByIcons[7] = getBitmapDescriptor(R.mipmap.f3_position_7);
            nearByIcons[8] = getBitmapDescriptor(R.mipmap.f3_position_8);
            nearByIcons[9] = getBitmapDescriptor(R.mipmap.f3_position_9);
            nearByIcons[10] = getBitmapDescriptor(R.mipmap.f3_position_10);

            nearByIcons[11] = getBitmapDescriptor(R.mipmap.f3_position_11);
            nearByIcons[12] = getBitmapDescriptor(R.mipmap.f3_position_12);
            nearByIcons[13] = getBitmapDescriptor(R.mipmap.f3_position_13);
            nearByIcons[14] = getBitmapDescriptor(R.mipmap.f3_position_14);
            nearByIcons[15] = getBitmapDescriptor(R.mipmap.f3_position_15);
            nearByIcons[16] = getBitmapDescriptor(R.mipmap.f3_position_16);
            nearByIcons[17] = getBitmapDescriptor(R.mipmap.f3_position_17);
            nearByIcons[18] = getBitmapDescriptor(R.mipmap.f3_position_18);
            nearByIcons[19] = getBitmapDescriptor(R.mipmap.f3_position_19);
            nearByIcons[20] = getBitmapDescriptor(R.mipmap.f3_position_20);

            nearByIcons[21] = getBitmapDescriptor(R.mipmap.f3_position_21);
            nearByIcons[22] = getBitmapDescriptor(R.mipmap.f3_position_22);
            nearByIcons[23] = getBitmapDescriptor(R.mipmap.f3_position_23);
            nearByIcons[24] = getBitmapDescriptor(R.mipmap.f3_position_24);

            hasInitIcons = true;
            // Markers are changed on the main thread, so the restart is posted through handler
            // rather than called from the executor thread.
            handler.post(FindCarMapFragment.this::refreshPositionAnimate);
        });
    }

    private GoogleMap baseMap;
    private MapViewFragment mapFragment;
    private Context mContext;

    ImageView mapTypeChangeView;
    boolean isSatelite = false;
    private boolean hasRegisterSensor = false;
    private boolean hasRequestedLocationPermission = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // On a restore, the fields below, sensor registration and the EventBus subscription are
        // all skipped: FindCarFragment replaces a restored instance with its own.
        if (savedInstanceState != null) {
            return;
        }
        // Creation time and the compass flag are set before registerSensor, which depends on
        // hasCompass.
        createTime = SystemClock.elapsedRealtime();
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        // Without a compass feature, no sensor is registered, the no-sensor icon is used and the
        // icon anchor stays at the centre.
        hasCompass = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        cicleHeightCenter = hasCompass ? 0.595f : 0.5f;
        Foreground foreground = FindCarForeground.get((Application) mContext);
        // The binding is kept so onDestroyView can unbind this listener.
        listenerBinding = foreground.addListener(this);
        registerSensor();

        // Delivers ParkLatLngChangeVo and LocationChangeVo on the main thread to the two
        // subscriber methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    private BluetoothTransferUtils bluetoothTransferUtils;

    private View view;

    private void initViews(@Nullable Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);
    }


    private BitmapDescriptor getBitmapDescriptor(int res) {
        return BitmapDescriptorFactory.fromResource(res);
    }


    /**
     * The root view is stored before initViews because the private findViewById searches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogs.d(TAG, "onCreateView");

        view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(savedInstanceState);
        initListener();

        return view;
    }


    /**
     * The click toggles between satellite and normal map types and swaps the button image to
     * match; clicks before the map is ready are ignored. onMapReady hides this button.
     */
    private void initListener() {
        mapTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseMap == null) {
                    return;
                }
                isSatelite = !isSatelite;
                if (isSatelite) {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                mapTypeChangeView.setImageResource(isSatelite ? R.mipmap.f3_ic_satellite_switch : R.mipmap.f3_ic_map_switch);
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");
            }
        });
    }

    /**
     * Searches the stored root view, so it is valid only after onCreateView has set it.
     */
    private View findViewById(int resourceId) {
        return view.findViewById(resourceId);
    }

    /**
     * Starts true; the host calls onVisible and onInvisible. When false, refreshPositionAnimate
     * does nothing.
     */
    boolean isVisible = true;

    /**
     * Re-centres the camera, restarts the nearby animation and re-registers the compass. If the
     * map or its camera position is missing, it returns before any of these, including the sensor
     * registration.
     */
    public void onVisible() {
        isVisible = true;
        if (baseMap == null) {
            return;
        }
        AppLogs.d(TAG, "cameraPosition");
        CameraPosition cameraPosition = baseMap.getCameraPosition();
        if (cameraPosition == null) {
            return;
        }
        AppLogs.d(TAG, "zoom" + cameraPosition.zoom);
        refreshMapScale(null);

        refreshPositionAnimate();

        registerSensor();
    }


    private boolean hasCompass;

    /**
     * Registers the orientation sensor at game rate, at most once; hasRegisterSensor blocks a
     * second registration until unRegisterSensor clears it. getActivity must be non-null when this
     * is called.
     */
    private void registerSensor() {
        if (hasCompass && !hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            //注册监听
            sensorManager.registerListener(this, gSensor,
                    SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;

        }
    }

    private void unRegisterSensor() {
        if (hasCompass && hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            //取消注册
            sensorManager.unregisterListener(this);
            hasRegisterSensor = false;
        }
    }

    private SensorManager sensorManager;
    private android.hardware.Sensor gSensor;

    /**
     * Stops the frame animation and compass updates while the fragment is hidden; onVisible starts
     * them again.
     */
    public void onInvisible() {
        isVisible = false;
        cancelRefresh();
        unRegisterSensor();

    }


    /**
     * For the orientation sensor, values[DATA_X] is the azimuth in degrees. A change of one degree
     * or less is ignored. For example, with mDirection at 90, a reading of 90.6 leaves the marker
     * alone, while 91.5 rotates it. A wrap from 359.5 to 0.2 counts as a change of 359.3 and is
     * applied.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float direction_now = event.values[SensorManager.DATA_X];
        float direction_Change = Math.abs(direction_now - mDirection);
        if (direction_Change > 1.0) {
            mDirection = direction_now;
            if (positionMarker != null) {
                positionMarker.setRotation(direction_now);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return from location settings; when location is enabled on return, location updates
        // start.
        if (requestCode == UiUtils.REQUEST_LOCATION_SETTINGS) {
            boolean isLocationEnable = LocationManagerWrapper.isLocalLocationEnable(getContext());
            if (isLocationEnable) {
                LocationManagerWrapper.startLocationRequest(getContext());
            }
        }
    }

    /**
     * Clearing hasInitMapScale lets refreshMapScale move the camera even if its five-second or
     * 500-unit gate would block it. The parked marker and the nearby animation are then rebuilt
     * around the new spot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo parkLatLangVo) {
        hasInitMapScale = false;
        parkLatLang = parkLatLangVo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();

        //泊车位置变化后，刷新一下附近的动画
        refreshPositionAnimate();

        bluetoothTransferUtils.setTimeJump(false);
    }


    /**
     * The old marker is removed even when the map or parked position is missing, so no stale car
     * marker stays behind. The icon is a mutable ARGB_8888 copy of the resource. It is centred on
     * the position and drawn flat, so it turns with the map.
     */
    private void refreshParkedPlace() {
        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap == null || parkLatLang == null) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f3_ic_mapcar).copy(Bitmap.Config.ARGB_8888, true);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.flat(true);
        markerOptions.zIndex(PARKET_LOCATION_INDEX);
        parkedPositionMarker = baseMap.addMarker(markerOptions);
    }


    /**
     * Adds the map fragment through the activity's fragment manager. Commits run later rather than
     * at once, so the map is requested after a 500 ms delay on handler. A restored state skips
     * this, matching onCreate.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        hasInitMapScale = false;
        FragmentTransaction fragmentTran = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (mapFragment == null) {
            mapFragment = new MapViewFragment();
        }
        fragmentTran.add(R.id.fragment_google_map, mapFragment);
        fragmentTran.commitAllowingStateLoss();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mapFragment.getMapAsync(FindCarMapFragment.this);
                checkStartRequest();
            }
        }, 500);

    }


    /**
     * Unbinds the foreground listener, stops the compass, and destroys and removes the map
     * fragment. An exception from the removal, for example when the activity is no longer
     * available, is printed and does not stop the cleanup. baseMap is cleared and nulled so later
     * events return early, and any running animation is cancelled.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            try {
                FragmentTransaction fragmentTran = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                fragmentTran.remove(mapFragment);
                fragmentTran.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        cancelRefresh();
    }

    /**
     * Order matters here: both position icons and baseMap must be set before
     * refreshCurrentPosition builds a marker from them. The parked marker is added first, then the
     * camera is fitted to the parked spot and the last known fix, and then the position marker is
     * added.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        normalPositionBitmap = getBitmapDescriptor(R.mipmap.f3_ic_location_marker_google);
        noSensorPositionBitmap = getBitmapDescriptor(R.mipmap.f3_ic_location_marker_nosersor);
        baseMap = googleMap;
        baseMap.getUiSettings().setZoomControlsEnabled(false);
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        initMyLocationEnable(baseMap);

        initLocation();
        mapTypeChangeView.setVisibility(View.GONE);

        if (bluetoothTransferUtils != null) {
            // When isCurrentJumpApp is true, the parked position is parsed from two stored
            // strings, and a missing value gives 0; otherwise FindCarConfigManager supplies it. A
            // stored value that is not a number makes Double.parseDouble throw.
            if (bluetoothTransferUtils.isCurrentJumpApp()) {
                double lat = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lat", "0"));
                double lang = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lang", "0"));
                parkLatLang = new LatLng(lat, lang);
            } else {
                parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
            }
        } else {
            parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        }

        refreshParkedPlace();
        lastLocation = LocationManagerWrapper.getLastLocaton(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);

    }


    /**
     * Returns when neither fine nor coarse location is granted. Otherwise it turns the built-in
     * my-location layer off, since the fragment draws its own position marker.
     */
    private void initMyLocationEnable(GoogleMap googleMap) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(false);
    }

    /**
     * Handles only request code 99, the code used by both permission requests. Recording the
     * request makes later attempts consult the rationale check before asking again. One denied
     * entry stops here; only full approval goes on to start location updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            hasRequestedLocationPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.d("MISS", " onRequestPermissionsResult ------ 权限拒绝 ");
                    return;
                }
            }
            checkLocationEnableAndStartRequest();

        }
    }

    /**
     * 判断是否在打开app的一段时间内
     */
    private boolean isInOpenAppShortPeriod() {
        return SystemClock.elapsedRealtime() - createTime < SHORT_PERIOD;
    }

    /**
     * Starts location updates when GPS or network is enabled, and stops there when network is on.
     * Otherwise a dialog follows: "enable location" when both providers are off, or "improve
     * accuracy" when only GPS is on. The dialog is skipped only if the shared flag says one was
     * already shown and this fragment is still within SHORT_PERIOD of creation. After that window
     * it can appear again.
     */
    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager)
                getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        if (locationManager.isProviderEnabled(GSP_PROVIDER) || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {

            LocationManagerWrapper.startLocationRequest(getContext());
            if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                return;
            }
        }
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
            return;
        }
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);

        if (!locationManager.isProviderEnabled(GSP_PROVIDER) && !locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            UiUtils.showLocationSettingDialog(this, getString(R.string.f3_enable_location_to_find_car), null);
        } else if (!locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            UiUtils.showLocationSettingDialog(this,
                    getString(com.qc.app.library.R.string.improve_location_accuracy),
                    getString(com.qc.app.library.R.string.improve_location_accuracy_content), null);

        } else {
            UiUtils.showLocationSettingDialog(this, getString(R.string.f3_improve_car_find_accurate), getString(R.string.f3_switch_mode), getString(R.string.f3_enable_high_accurate_location_to_find_car), null);
        }

    }


    /**
     * Shows the re-locate button. With permission and location services on, it re-centres the map.
     * With permission but services off, it opens the location settings dialog.
     */
    private void initLocation() {
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // && binds tighter than ||, so permission counts as held when both fine and coarse
                // are granted, or when background alone is granted.
                if (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {//拥有权限
                    boolean listenLocalLocationEnable = LocationManagerWrapper.isLocalLocationEnable(mContext);//拥有系统定位服务

                    if (!listenLocalLocationEnable) {
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this, getString(R.string.f3_enable_location_to_find_car), null);
                    } else {
                        reLocateMap();
                    }
                } else {
                    // A request is made if none has been made yet or a rationale is due for coarse
                    // or fine location; otherwise the user is sent to the settings screen.
                    if (!hasRequestedLocationPermission
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {//需要再弹窗申请权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);

                        }
                    } else {//需要去设置里面打开权限
                        UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f3_location_permission_need), getString(R.string.f3_this_app_need_location_permission_car_find));
                    }
                }
            }
        });
    }

    /**
     * Runs after the map request and whenever the app returns to the foreground. The grouping is
     * the same as in initLocation: fine and coarse together, or background alone. From Android 10
     * (Q), background location must also be granted before updates start; otherwise the settings
     * dialog is shown. Without permission, the request or settings dialog is under the same
     * once-per-SHORT_PERIOD rule as checkLocationEnableAndStartRequest.
     */
    private void checkStartRequest() {
        if (mContext != null && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {//拥有权限

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10.0需要后台定位权限的
                if (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    checkLocationEnableAndStartRequest();
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(com.qc.app.library.R.string.location_always_need_title), getString(com.qc.app.library.R.string.location_always_need_message));
                }
            } else {
                checkLocationEnableAndStartRequest();
            }

        } else {
            if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
                return;
            }
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            if (!hasRequestedLocationPermission
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {//需要再弹窗申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10.0 需要后台定位权限
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                }
            } else {//需要去设置里面打开权限
                UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f3_location_permission_need), getString(R.string.f3_this_app_need_location_permission_car_find));
            }
        }
    }


    /**
     * Targets the current fix, or the parked spot when there is no fix, and measures the Manhattan
     * pixel distance from that point to the centre of the map container. With the container centre
     * at (540, 960), a point at (560, 400) is 20 + 560 = 580 px away, so the camera only pans. A
     * point at (545, 962) is 7 px away, so the map is already centred and the camera also zooms to
     * getZoom.
     */
    private void reLocateMap() {
        if (baseMap == null) {
            return;
        }
        LatLng animateLatLng;
        if (lastLocation == null) {
            animateLatLng = parkLatLang;
        } else {
            animateLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
        // The tracker event is sent before this check, so it is sent even when there is no
        // position to move to.
        if (animateLatLng == null) {
            return;
        }
        int halfWidth = mapContainer.getWidth() / 2;
        int halfHeight = mapContainer.getHeight() / 2;
        Point centerPoint = new Point(halfWidth, halfHeight);

        //将经纬度转换成屏幕像素坐标
        Projection projection = baseMap.getProjection();
        Point locationPositionPoint = projection.toScreenLocation(animateLatLng);

        int realDistance = Math.abs(locationPositionPoint.x - centerPoint.x) + Math.abs(locationPositionPoint.y - centerPoint.y);

        if (realDistance > 10) {
            CameraUpdate cameraUpdate;
            cameraUpdate = CameraUpdateFactory.newLatLng(animateLatLng);
            baseMap.animateCamera(cameraUpdate);

        } else {
            CameraUpdate cameraUpdate;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(animateLatLng, getZoom());
            baseMap.animateCamera(cameraUpdate);
        }

    }


    /**
     * Centres on whichever of the two points exists, or on their midpoint found by averaging. For
     * example, the fix (10.000, 20.000) and the parked spot (10.002, 20.004) give (10.001,
     * 20.002); with neither point it returns null.
     */
    private LatLng getAnimateLatLng() {
        if (parkLatLang == null && lastLocation == null) {
            return null;
        } else if (parkLatLang == null) {
            //只有目前的位置
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (lastLocation == null) {
            //只有泊车的经纬度
            return parkLatLang;
        } else {
            //泊车和目前位置的中点
            return new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
        }

    }

    protected static final float MOST_ZOOM = 16.5f;

    /**
     * Zoom is 24 minus log2 of the truncated distance between car and fix, clamped to [MIN_ZOOM,
     * MOST_ZOOM]. A distance of 1000 gives 24 − 9.97 ≈ 14.03. A distance of 50 gives 18.36,
     * clamped to 16.5. A distance below 1 truncates to 0, log gives −∞, the zoom becomes +∞, and
     * it clamps to 16.5. Above about 2^20 it clamps to 4. With either point missing, it returns
     * MOST_ZOOM.
     */
    private float getZoom() {
        if (parkLatLang == null || lastLocation == null) {
            return MOST_ZOOM;
        }
        double distance2 = LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
        int distance = (int) distance2;
        float zoom = (float) (24 - (Math.log(distance) / Math.log(2)));
        AppLogs.d(TAG, "distance" + distance + "zoom" + zoom);
        if (zoom > MOST_ZOOM) {
            zoom = MOST_ZOOM;
        } else if (zoom < MIN_ZOOM) {
            zoom = MIN_ZOOM;
        }
        return zoom;
    }


    /**
     * 刷新地图中心和缩放等级
     */
    protected void refreshMapScale(LatLng animateLatLng) {
        if (baseMap == null) {
            return;
        }
        if (animateLatLng == null) {
            animateLatLng = getAnimateLatLng();
        }

        float zoom = getZoom();


        CameraUpdate cameraUpdate;
        if (animateLatLng == null) {//没有数据
            return;
        }
        AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + animateLatLng);
        if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
            hasInitMapScale = false;
        }
        if (hasInitMapScale && (System.currentTimeMillis() - initMapTime > 5000 //初始化时间超过5s不刷新
                || LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, animateLatLng.latitude, animateLatLng.longitude) < 500)) {
            return;
        }
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(animateLatLng, zoom);
        baseMap.animateCamera(cameraUpdate);

        this.initLatLng = animateLatLng;
        hasInitMapScale = true;
        initMapTime = System.currentTimeMillis();

    }

    /**
     * The marker sits 0.0000001 degrees south and west of the fix. The first call creates the
     * marker with the current compass heading negated as rotation and with z-index 2; later calls
     * only move it. Both paths then re-evaluate the nearby animation.
     */
    protected void refreshCurrentPosition(Location location) {
        AppLogs.d(TAG, "refreshCurrentPosition");
        if (location == null || baseMap == null) {
            return;
        }
        LatLng currentPositionLatLng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        if (positionMarker != null) {

            refreshPositionAnimate();
            positionMarker.setPosition(currentPositionLatLng);

        } else {
            if (hasCompass) {
                positionBitmap = normalPositionBitmap;
            } else {
                positionBitmap = noSensorPositionBitmap;
            }
            markerOptions = new MarkerOptions();
            markerOptions.position(currentPositionLatLng);
            markerOptions.icon(positionBitmap);
            markerOptions.anchor(0.5f, cicleHeightCenter);
            markerOptions.flat(true);
            markerOptions.rotation(-mDirection);
            markerOptions.zIndex(CURRENT_POSTION_INDEX);
            positionMarker = baseMap.addMarker(markerOptions);
            refreshPositionAnimate();


        }

    }

    /**
     * Runs only with a fix, while visible and while the app is in the foreground. Near the car,
     * icon loading is deferred to initNearByIcons, which calls back here when done, and a single
     * 100 ms schedule is started if none is running. Away from the car, any animation is cancelled
     * and the static compass or no-sensor icon is restored with its own anchor.
     */
    private void refreshPositionAnimate() {
        if (lastLocation == null) {
            return;
        }
        if (!isVisible) {
            return;
        }
        //未在前台运行时也不刷新动画
        Foreground foreground = Foreground.get((Application) mContext);
        if (!foreground.isForeground()) {

            return;
        }

        if (isNearBy()) {


            //已经获取到定位
            if (!hasInitIcons) {
                //1.初始化icon
                initNearByIcons();
                return;
            }

            if (animateRefreshEngine != null) {
                return;
            }
            animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();

            if (hasInitMapScale) {
                animateState = 0;
                positionBitmap = nearByIcons[0];
            }
            positionBitmap = nearByIcons[animateState];
            refreshRunnable = new RefreshRunnable();
            animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);

        } else {
            //如果上一个状态是在动画中，则取消动画
            cancelRefresh();
            BitmapDescriptor bitmapDescriptor;
            if (hasCompass) {
                bitmapDescriptor = normalPositionBitmap;
            } else {
                bitmapDescriptor = noSensorPositionBitmap;
            }
            positionBitmap = bitmapDescriptor;
            if (positionMarker != null) {
                positionMarker.setIcon(bitmapDescriptor);
                positionMarker.setAnchor(0.5f, cicleHeightCenter);
            }

        }


    }

    /**
     * Requires lastLocation to be non-null; refreshPositionAnimate checks that before calling.
     * With no parked spot, it is never near.
     */
    private boolean isNearBy() {
        if (parkLatLang == null) {
            return false;
        }
        return LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), parkLatLang.latitude, parkLatLang.longitude) < NEARBY_DISTANCE;

    }


    /**
     * Animation frames are anchored at their centre, unlike the static icon, which uses
     * cicleHeightCenter.
     */
    private void refreshAnimateMarker() {
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }


    /**
     * Each tick on the scheduler thread posts one frame change to the main thread. isCancel is
     * checked again inside the posted block, so a frame queued just before cancelRefresh is
     * dropped. The index goes 24 → 0 → 1, so frames cycle through 1 to 24. At 100 ms per tick, a
     * full cycle takes 2.4 s.
     */
    class RefreshRunnable implements Runnable {
        boolean isCancel = false;

        @Override
        public void run() {
            if (!hasInitIcons) {
                return;
            }
            if (isCancel) {
                return;
            }
            handler.post(() -> {
                if (isCancel) {
                    return;
                }
                if (animateState == 24) {
                    animateState = 0;
                }
                animateState++;
                positionBitmap = nearByIcons[animateState];
                refreshAnimateMarker();
            });
        }


        public void cancel() {
            this.isCancel = true;
        }

    }

    /**
     * shutdownNow stops further ticks, and the cancel flag drops posts already queued. The engine
     * is set to null even if shutdown throws, so refreshPositionAnimate can start a fresh
     * schedule. The runnable keeps its cancelled flag; a restart creates a new one.
     */
    private void cancelRefresh() {

        if (animateRefreshEngine != null) {

            try {
                animateRefreshEngine.shutdownNow();
            } catch (Exception exception) {
                AppLogs.e("cancelRefresh " + exception);
            }

        }
        if (refreshRunnable != null) {
            refreshRunnable.cancel();
        }
        animateRefreshEngine = null;
    }

    /**
     * A null location is ignored. lastLocation is stored before the refreshes because isNearBy,
     * getZoom and getAnimateLatLng read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {

        Location location = locationChangeVo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location == null) {
            return;
        }
        lastLocation = location;
        refreshCurrentPosition(location);
        refreshMapScale(null);
    }


    /**
     * This fragment has no presenter.
     */
    @Override
    public IPresenter createPresenter() {
        return null;
    }


    private FindCarForeground.Binding listenerBinding;

    /**
     * Each time the app returns to the foreground, permissions and location providers are checked
     * again, which may show a dialog.
     */
    @Override
    public void onBecameForeground() {
        checkStartRequest();
    }

    /**
     * A location dialog left open is dismissed when the app goes to the background, and again in
     * onStop.
     */
    @Override
    public void onBecameBackground() {
        UiUtils.dismissLocationSettingDialog();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MISS", " onResume ");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MISS", "onStop");
        UiUtils.dismissLocationSettingDialog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    /**
     * Final cleanup: stops the animation and compass and ends the EventBus subscription made in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        cancelRefresh();
        unRegisterSensor();
        EventBus.getDefault().unregister(this);
    }
}
