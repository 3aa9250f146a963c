/*
 * Shows a map that marks where the car was parked and where the phone is now, and keeps the camera
 * framing both. A child map fragment is added once the view exists. When the map is ready, the
 * parked point is read from stored settings, both markers are drawn, and the camera is aimed at
 * their midpoint at a zoom derived from their distance. Location fixes and parked-place changes
 * arrive as EventBus events on the main thread and re-run the same refresh steps, while the
 * compass sensor rotates the position marker. Within 25 m of the car the position marker switches
 * to a frame animation driven by a scheduled executor that posts each frame back to the main
 * thread.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvaria.app.roav.bt.MapViewFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.utils.system.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map-ready callback, the compass listener and the foreground listener; all map and
 * marker changes happen on the main thread, and the animation executor only posts work back to it.
 */
public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback, SensorEventListener, FindCarForeground.Listener {


    private static final String NETWORK_PROVIDER = "network";
    private static final String GSP_PROVIDER = "gps";
    private static final double MIN_REFRESH_DISTANCE = 0.5;
    /**
     * Serves two roles: the radius in metres within which the car counts as nearby, and the number
     * of animation frames held in nearByIcons.
     */
    private static final int NEARBY_DISTANCE = 25;
    /**
     * Lower bound returned by getZoom; a camera zoomed out below this also makes refreshMapScale
     * re-aim the camera.
     */
    private static final float MIN_ZOOM = 4;
    /**
     * Upper bound for getZoom, also used when one of the two points is unknown.
     */
    protected static final float MOST_ZOOM = 16.5f;
    private MapViewFragment mapFragment;
    private Context mContext;
    ImageView locationView;
    ImageView mapTypeChangeView;
    boolean isSatelite = false;
    FrameLayout mapContainer;
    private GoogleMap baseMap;
    private Marker positionMarker;
    private Marker parkedPositionMarker;
    private MarkerOptions markerOptions;
    private Bitmap normalPositionBitmap;
    private Bitmap noSensorPositionBitmap;
    private BitmapDescriptor positionBitmap;
    private Sensor gSensor;
    private SensorManager sensorManager;
    private BitmapDescriptor[] nearByIcons;
    /**
     * Window in milliseconds after creation during which a dialog that was already shown is not
     * shown again.
     */
    private static final long SHORT_PERIOD = 5000L;
    /**
     * The current-position marker gets a higher z index than the parked marker, so it is drawn on
     * top.
     */
    private static final float CURRENT_POSTION_INDEX = 2f;
    private static final float PARKET_LOCATION_INDEX = 1f;
    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";
    private BluetoothTransferUtils bluetoothTransferUtils;
    private View view;
    boolean isVisible = true;
    private boolean hasInitIcons;
    /**
     * Index into nearByIcons of the frame now shown; it is changed only on the main thread.
     */
    private int animateState;
    /**
     * Non-null while the nearby animation runs; refreshPositionAnimate uses this to avoid starting
     * a second schedule.
     */
    private ScheduledExecutorService animateRefreshEngine;
    private LatLng parkLatLang;
    /**
     * hasInitMapScale, initMapTime and initLatLng record the last automatic camera move, and
     * refreshMapScale uses them to decide whether to move again.
     */
    private boolean hasInitMapScale;
    private long initMapTime;
    private LatLng initLatLng;
    private ExecutorService mapInitExecutor;
    private boolean hasCompass;
    /**
     * Vertical anchor of the position marker: 0.595 for the compass icon, 0.5 for the plain one.
     */
    private float cicleHeightCenter;
    private long createTime;
    private Location lastLocation;
    private FindCarForeground.Binding listenerBinding;
    /**
     * Guards registerSensor and unRegisterSensor, so the listener is added or removed at most once
     * per pair of calls.
     */
    private boolean hasRegisterSensor = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_google_map_contianer;
    }

    /**
     * 在后台线程加载停车位附近的动画图标
     */
    private void initNearByIcons() {
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            // One frame for each index from 0 to 24; the array length reuses the 25 m radius
            // constant.
            nearByIcons = new BitmapDescriptor[NEARBY_DISTANCE];
            nearByIcons[0] = getBitmapDescriptor(R.drawable.position_0);
            nearByIcons[1] = getBitmapDescriptor(R.drawable.position_1);
            nearByIcons[2] = getBitmapDescriptor(R.drawable.position_2);
            nearByIcons[3] = getBitmapDescriptor(R.drawable.position_3);
            nearByIcons[4] = getBitmapDescriptor(R.drawable.position_4);

            nearByIcons[5] = getBitmapDescriptor(R.drawable.position_5);
            nearByIcons[6] = getBitmapDescriptor(R.drawable.position_6);
            nearByIcons[7] = getBitmapDescriptor(R.drawable.position_7);
            nearByIcons[8] = getBitmapDescriptor(R.drawable.position_8);
            nearByIcons[9] = getBitmapDescriptor(R.drawable.position_9);

            nearByIcons[10] = getBitmapDescriptor(R.drawable.position_10);
            nearByIcons[11] = getBitmapDescriptor(R.drawable.position_11);
            nearByIcons[12] = getBitmapDescriptor(R.drawable.position_12);
            nearByIcons[13] = getBitmapDescriptor(R.drawable.position_13);
            nearByIcons[14] = getBitmapDescriptor(R.drawable.position_14);


            nearByIcons[15] = getBitmapDescriptor(R.drawable.position_15);
            nearByIcons[16] = getBitmapDescriptor(R.drawable.position_16);
            nearByIcons[17] = getBitmapDescriptor(R.drawable.position_17);
            nearByIcons[18] = getBitmapDescriptor(R.drawable.position_18);
            nearByIcons[19] = getBitmapDescriptor(R.drawable.position_19);

            nearByIcons[20] = getBitmapDescriptor(R.drawable.position_20);
            nearByIcons[21] = getBitmapDescriptor(R.drawable.position_21);
            nearByIcons[22] = getBitmapDescriptor(R.drawable.position_22);
            nearByIcons[23] = getBitmapDescriptor(R.drawable.position_23);
            nearByIcons[24] = getBitmapDescriptor(R.drawable.position_24);
            // After loading, the check is re-run on the main thread, and this time it takes the
            // branch that starts the animation.
            hasInitIcons = true;
            handler.post(this::refreshPositionAnimate);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // A restored copy is replaced at once by the one FindCarFragment adds, so it sets nothing
        // up.
        if (savedInstanceState != null) {
            return;
        }
        // Start of the short-period window that holds back repeated dialogs.
        createTime = SystemClock.elapsedRealtime();
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        // Without a compass feature no sensor is registered, and the marker uses the icon that
        // shows no heading.
        hasCompass = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        normalPositionBitmap = getBitmap(R.drawable.location_marker_google);
        noSensorPositionBitmap = getBitmap(R.drawable.location_marker_nosersor);
        cicleHeightCenter = hasCompass ? 0.595f : 0.5f;
        // Foreground callbacks re-run the permission check; the binding is released in
        // onDestroyView.
        listenerBinding = FindCarForeground.get(((Application) mContext)).addListener(this);
        registerSensor();
        // Paired with the unregister in onDestroy; location and parked-place events reach the
        // Subscribe methods below.
        EventBus.getDefault().register(this);
    }

    private void initViews(@Nullable Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);
    }

    private Bitmap getBitmap(int iconId) {
        // decodeResource gives an immutable bitmap; copying it to ARGB_8888 with mutable set to
        // true gives an editable bitmap.
        return BitmapFactory.decodeResource(getResources(), iconId).copy(Bitmap.Config.ARGB_8888, true);
    }

    private BitmapDescriptor getBitmapDescriptor(int drawable) {
        return getBitmapDescriptor(getBitmap(drawable));
    }

    private BitmapDescriptor getBitmapDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogs.d(TAG,"onCreateView");
        view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(savedInstanceState);
        initListener();
        return view;
    }

    private void initListener() {
        mapTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before onMapReady there is no map to switch, so the tap is ignored.
                if(baseMap == null){
                    return;
                }
                isSatelite = !isSatelite;
                if (isSatelite) {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                // The button image shows the mode now in effect.
                mapTypeChangeView.setImageResource(isSatelite ? R.drawable.satellite_switch : R.drawable.map_switch);
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");
            }
        });
    }

    /**
     * Looks up views in the layout root kept from onCreateView, so it works only after that method
     * has run.
     */
    private View findViewById(int switchMap) {
        return view.findViewById(switchMap);
    }

    /**
     * Resumes map work when the screen becomes visible: it re-aims the camera, restarts or stops
     * the nearby animation, and re-registers the compass. It returns early until the map is ready
     * and has a camera position.
     */
    public void onVisible() {
        AppLogs.d("onVisible");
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

    private void registerSensor() {
        // Registers only once and only on devices with a compass; SENSOR_DELAY_GAME gives frequent
        // heading updates.
        if (hasCompass && !hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;
        }
    }

    private void unRegisterSensor() {
        if (hasCompass && hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            sensorManager.unregisterListener(this);
            hasRegisterSensor = false;
        }
    }

    /**
     * Stops the animation and the compass first; setting isVisible to false then keeps
     * refreshPositionAnimate from starting the animation again.
     */
    public void onInvisible() {
        cancelRefresh();
        unRegisterSensor();
        isVisible = false;
    }

    private float mDirection;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For an orientation sensor, values[0] is the azimuth in degrees.
        float degree = event.values[0];
        // Changes of one degree or less are ignored so that jitter does not redraw the marker. For
        // example, a change from 90.0 to 90.8 keeps the old rotation, while 90.0 to 91.5 applies
        // the new one.
        if (Math.abs(degree - mDirection) > 1) {
            mDirection = degree;
            if (positionMarker != null) {
                positionMarker.setRotation(degree);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location-settings screen answers here. Updates start again once location is
        // switched on there.
        if (requestCode == UiUtils.REQUEST_LOCATION_SETTINGS && LocationManagerWrapper.isLocalLocationEnable(getContext())) {
            LocationManagerWrapper.startLocationRequest(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo vo) {
        // Clearing the flag makes refreshMapScale move the camera regardless of its time and
        // distance rule.
        hasInitMapScale = false;
        parkLatLang = vo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();
        refreshPositionAnimate();
        bluetoothTransferUtils.setTimeJump(false);
    }

    private void refreshParkedPlace() {
        // The old marker is removed first so that at most one parked marker exists; this happens
        // even when the map or the point is missing.
        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap == null) {
            return;
        }
        if (parkLatLang == null) {
            return;
        }
        Bitmap positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mapcar).copy(Bitmap.Config.ARGB_8888, true);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(positionBitmap));
        // Centred on the point and flat, so it lies on the map surface and turns with it.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.flat(true);
        markerOptions.zIndex(PARKET_LOCATION_INDEX);
        parkedPositionMarker = baseMap.addMarker(markerOptions);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // As in onCreate, a restored copy adds no map.
        if (savedInstanceState != null) {
            return;
        }
        // Reset so that the first map-ready or location update aims the camera.
        hasInitMapScale = false;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (mapFragment == null) {
            mapFragment = new MapViewFragment();
        }
        ft.add(R.id.fragment_google_map, mapFragment);
        // State loss is allowed so the add does not throw if the activity has already saved its
        // state.
        ft.commitAllowingStateLoss();
        // After 500 ms the map is requested with this fragment as the callback, and permissions
        // and location settings are checked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapFragment.getMapAsync(FindCarMapFragment.this);
                checkStartRequest();
            }
        }, 500);
    }


    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Releases the foreground listener added in onCreate, so background and foreground
        // callbacks stop.
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
        // The child map is torn down and removed from the activity's fragment manager; a failure
        // there is only printed, so the rest of the cleanup still runs.
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            try {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(mapFragment);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Clearing the markers and dropping the map makes later refresh calls return early at
        // their baseMap checks.
        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        cancelRefresh();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        baseMap = googleMap;
        baseMap.getUiSettings().setZoomControlsEnabled(false);
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        initMyLocationEnable(googleMap);
        initLocation();
        mapTypeChangeView.setVisibility(View.GONE);
        // In the jump case, the parked point comes from two stored strings, each parsed as a
        // double with "0" as the default. Missing values therefore give latitude and longitude 0.
        // Otherwise the config manager supplies the point, and the later steps allow it to be
        // null.
        if(bluetoothTransferUtils!=null){
            if(bluetoothTransferUtils.isCurrentJumpApp()){
                double lat = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lat", "0"));
                double lang = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lang", "0"));
                parkLatLang = new LatLng(lat,lang);
            }else{
                parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
            }
        }else{
            parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        }


        // Order matters here: the parked point and lastLocation must be set before
        // refreshMapScale, because the camera target and zoom are derived from both.
        refreshParkedPlace();
        lastLocation = LocationManagerWrapper.getLastLocaton(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);

    }

    @SuppressLint("MissingPermission")
    private void initMyLocationEnable(GoogleMap googleMap) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the request code used by every requestPermissions call in this class.
        if (requestCode == 99) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // When the system will no longer show the prompt, the user is sent to the app
                    // settings; any denial ends the handling.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.location_permission_need), getString(R.string.this_app_need_location_permission_car_find));
                    }
                    return;
                }
            }
            // With every permission granted, the flow goes on to the location-settings check.
            checkLocationEnableAndStartRequest();
        }
    }

    private boolean isInOpenAppShortPeriod() {
        // For example, if the fragment was created at 10 000 ms and this is checked at 13 000 ms,
        // then 3 000 < 5 000, so it returns true.
        return SystemClock.elapsedRealtime() - createTime < SHORT_PERIOD;
    }

    /**
     * Starts location updates when a provider is on, and returns right after that when network
     * location is enabled. Otherwise it prompts the user, unless a dialog was already shown and
     * the fragment is less than five seconds old. It then sets the shown flag and picks the dialog
     * by which providers are off.
     */
    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            LocationManagerWrapper.startLocationRequest(getContext());
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return;
            }
        }
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
            return;
        }
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
        // If both providers are off, it asks the user to switch location on; if only GPS is on, it
        // asks the user to improve accuracy.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            UiUtils.showLocationSettingDialog(this, getString(R.string.enable_location_to_find_car), null);
        } else if (!locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            UiUtils.showLocationSettingDialog(this, getString(com.qc.app.library.R.string.improve_location_accuracy), getString(com.qc.app.library.R.string.improve_location_accuracy_content), null);
        } else {
            UiUtils.showLocationSettingDialog(this, getString(R.string.improve_car_find_accurate), getString(R.string.switch_mode), getString(R.string.enable_high_accurate_location_to_find_car), null);
        }
    }

    private void initLocation() {
        // Shows the locate button. A tap either asks for permissions, prompts the user to enable
        // location, or re-centres the map.
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permission counts as held with both fine and coarse, or with background location
                // alone.
                if ((PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))
                        || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (!LocationManagerWrapper.isLocalLocationEnable(mContext)) {
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this, getString(R.string.enable_location_to_find_car), null);
                    } else {
                        reLocateMap();
                    }
                } else {
                    // From Android 10 (Q), background location is requested together with the
                    // other two.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                    }
                }
            }
        });
    }

    private void checkStartRequest() {
        // The condition groups as (context present and fine and coarse granted) or background
        // granted.
        if (mContext != null && (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))
                || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // On Q and later, updates start only with background location; without it, the user is
            // sent to settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    checkLocationEnableAndStartRequest();
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(com.qc.app.library.R.string.location_always_need_title), getString(com.qc.app.library.R.string.location_always_need_message));
                }
            } else {
                checkLocationEnableAndStartRequest();
            }
        } else {
            // With no permission, it requests one unless a dialog was already shown within the
            // first five seconds.
            if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
                return;
            }
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
            }

        }
    }

    /**
     * Targets the current position and falls back to the parked point. It does nothing before the
     * map is ready or when neither point is known.
     */
    private void reLocateMap() {
        if (baseMap == null) {
            return;
        }
        LatLng latLng;
        if(lastLocation == null){
            latLng = parkLatLang;
        }else {
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
        if(latLng == null){
            return;
        }
        int screenMiddleX = mapContainer.getWidth() / 2;
        int screenMiddleY = mapContainer.getHeight() / 2;
        Point positionPoint = baseMap.getProjection().toScreenLocation(latLng);
        // Manhattan distance in pixels from the container centre. Over 10, the camera pans to the
        // point and keeps the zoom; otherwise it zooms to fit the distance. So the first tap
        // centres and a second tap zooms. For example, a point at (300, 400) with the centre at
        // (200, 400) gives 100, so the camera only pans.
        if (Math.abs(positionPoint.x - screenMiddleX) + Math.abs(positionPoint.y - screenMiddleY) > 10) {
            baseMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        } else {
            baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoom()));
        }
    }

    /**
     * Camera target: the midpoint of the parked and current positions when both are known,
     * otherwise whichever exists, otherwise null. The midpoint is a plain average of degrees, so
     * latitudes 10.0 and 10.2 give 10.1.
     */
    private LatLng getAnimateLatLng() {
        if (parkLatLang == null && lastLocation == null) {
            return null;
        }
        if (parkLatLang == null) {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        if (lastLocation == null) {
            return parkLatLang;
        }
        return new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
    }

    /**
     * Zoom drops one level each time the distance doubles: zoom = 24 − log2(metres). For example,
     * 1 000 m gives about 24 − 9.97 = 14.03, and 100 m gives 17.36, which is capped at 16.5.
     * Beyond about 1 048 576 m (2^20) the value falls below 4, and 4 is returned.
     */
    private float getZoom() {
        if (parkLatLang == null || lastLocation == null) {
            return MOST_ZOOM;
        }
        // Truncated to whole metres. A distance of 0 makes the log negative infinity and the zoom
        // positive infinity, so the cap returns MOST_ZOOM.
        int distance = (int) LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
        float zoom = (float) (24 - (Math.log(distance) / Math.log(2)));
        AppLogs.d(TAG, "distance" + distance + "zoom" + zoom);
        if (zoom > MOST_ZOOM) {
            return MOST_ZOOM;
        }
        if (zoom < MIN_ZOOM) {
            return 4;
        }
        return zoom;
    }

    /**
     * Moves the camera to the given point, or to the derived target when null, at getZoom. After a
     * move, later calls are skipped if more than 5 s have passed or the new target is under 500 m
     * from the last one. So within the first 5 s, only a jump of 500 m or more moves the camera
     * again.
     */
    protected void refreshMapScale(LatLng requestLatLng) {
        if (baseMap == null) {
            return;
        }
        if (requestLatLng == null) {
            requestLatLng = getAnimateLatLng();
        }
        float zoom = getZoom();
        if (requestLatLng == null) {
            return;
        }

        AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + requestLatLng);
        // A camera zoomed out below MIN_ZOOM clears the flag, so the camera is re-aimed.
        if(baseMap.getCameraPosition()!=null && baseMap.getCameraPosition().zoom < MIN_ZOOM){
            hasInitMapScale = false;
        }
        // initLatLng is non-null whenever hasInitMapScale is true, because both are set together
        // below.
        if (hasInitMapScale && (System.currentTimeMillis() - initMapTime > 5 * 1000 || LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, requestLatLng.latitude, requestLatLng.longitude) < 500)) {
            return;
        }
        baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(requestLatLng, zoom));
        initLatLng = requestLatLng;
        hasInitMapScale = true;
        initMapTime = System.currentTimeMillis();
    }

    /**
     * Creates the position marker on the first call and afterwards only moves it, re-checking the
     * nearby animation each time.
     */
    protected void refreshCurrentPosition(Location location) {
        AppLogs.d(TAG, "refreshCurrentPosition");
        if (location == null || baseMap == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        if (positionMarker != null) {
            refreshPositionAnimate();
            positionMarker.setPosition(latLng);
            return;
        }
        if (hasCompass) {
            positionBitmap = getBitmapDescriptor(normalPositionBitmap);
        } else {
            positionBitmap = getBitmapDescriptor(noSensorPositionBitmap);
        }
        markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(positionBitmap);
        markerOptions.anchor(0.5f, cicleHeightCenter);
        markerOptions.flat(true);
        markerOptions.rotation(-mDirection);
        markerOptions.zIndex(CURRENT_POSTION_INDEX);
        positionMarker = baseMap.addMarker(markerOptions);
        refreshPositionAnimate();
    }


    /**
     * Chooses between the nearby animation and the static icon. Nothing happens without a
     * location, while the screen is hidden, or while the app is in the background.
     */
    private void refreshPositionAnimate() {
        if(lastLocation == null){
            return;
        }
        if(!isVisible){
            return;
        }
        if(!Foreground.get(((Application) mContext)).isForeground()){
            return;
        }
        if (isNearBy()) {
            // Icons load in the background first, and the loader posts this method again when
            // done.
            if (!hasInitIcons) {
                initNearByIcons();
                return;
            }
            // If the animation is already running, the existing schedule is left alone.
            if (animateRefreshEngine != null) {
                return;
            }
            animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();
            // When the camera is already aimed, the first frame is shown at once instead of
            // waiting for the first tick.
            if (hasInitMapScale) {
                animateState = 0;
                positionBitmap = nearByIcons[animateState];
                refreshAnimateMarker();
            }
            positionBitmap = nearByIcons[animateState];
            refreshRunnable = new RefreshRunnable();
            // One tick every 100 ms; each tick posts the frame change to the main thread.
            animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);
        } else {
            // Outside the radius, the animation stops and the static icon and its
            // compass-dependent anchor come back.
            cancelRefresh();
            positionBitmap = getBitmapDescriptor(hasCompass ? normalPositionBitmap : noSensorPositionBitmap);
            if (positionMarker != null) {
                positionMarker.setIcon(positionBitmap);
                positionMarker.setAnchor(0.5f, cicleHeightCenter);
            }
        }
    }

    /**
     * Within 25 m of the parked point. It is reached only with lastLocation set, because
     * refreshPositionAnimate checks that first.
     */
    private boolean isNearBy() {
        if (parkLatLang == null) {
            return false;
        }
        return LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), parkLatLang.latitude, parkLatLang.longitude) < NEARBY_DISTANCE;
    }

    private void refreshAnimateMarker() {
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            // Animation frames are centred, unlike the static icon, whose anchor depends on the
            // compass.
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }

    private RefreshRunnable refreshRunnable;

    /**
     * Runs on the executor thread, but changes the marker only inside a main-thread post.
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
                // The cancel flag is checked again here, because frames already queued on the main
                // thread can run after shutdownNow.
                if (isCancel) {
                    return;
                }
                // At the last index the state wraps to 0 and is then incremented, so the loop
                // shows frames 1 to 24, and frame 0 appears only when the animation starts. At 100
                // ms per frame, one loop takes 2.4 s.
                if (animateState == NEARBY_DISTANCE - 1) {
                    animateState = 0;
                }
                animateState++;
                positionBitmap = nearByIcons[animateState];
                refreshAnimateMarker();
            });
        }

        public void cancel(){
            isCancel = true;
        }
    }

    /**
     * shutdownNow stops future ticks, the cancel flag drops frames already posted, and clearing
     * the field lets refreshPositionAnimate start a new animation later.
     */
    private void cancelRefresh() {
        if (animateRefreshEngine != null) {
            try {
                animateRefreshEngine.shutdownNow();
            }catch (Exception e){
                AppLogs.e("cancelRefresh "+e);
            }
        }
        if(refreshRunnable!=null){
            refreshRunnable.cancel();
        }
        animateRefreshEngine = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo vo) {
        Location location = vo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location == null) {
            return;
        }
        this.lastLocation = location;
        refreshCurrentPosition(location);
        // The camera follows only under refreshMapScale's time and distance rule.
        refreshMapScale(null);
    }

    @Override
    public void onBecameForeground() {
        Log.e("MISS", " onBecameForeground ");
        checkStartRequest();
    }

    @Override
    public void onBecameBackground() {
        Log.e("MISS", "onBecameBackground");
        // Any location-settings dialog is closed when the app goes to the background, and again in
        // onStop.
        UiUtils.dismissLocationSettingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MISS", "onPause");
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
     * Stops the animation and the compass, and ends the EventBus registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        cancelRefresh();
        unRegisterSensor();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IPresenter createPresenter() {
        return null;
    }
}
