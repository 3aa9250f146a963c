/*
 * Shows a map for finding a parked car: a Google map hosted in a MapViewFragment, a marker for the
 * parked spot, and a marker for the phone's position that turns with the compass and switches to a
 * 24-frame breathing animation when within NEARBY_DISTANCE of the car. The parked spot comes from
 * FindCarConfigManager or from stored jump coordinates when the map becomes ready, and later from
 * ParkLatLngChangeVo events. Positions arrive as LocationChangeVo events on the main thread. Both
 * feed refreshMapScale, which frames the camera on their midpoint at a zoom derived from their
 * distance, and refreshPositionAnimate, which starts or stops the animation. Location permission
 * and settings prompts run after the map is requested and again each time the app returns to the
 * foreground, gated by a shared flag during the first 5 seconds. onInvisible, onDestroyView and
 * onDestroy stop the animation executor and the orientation-sensor listener.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvaria.app.roav.bt.MapViewFragment;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.AppOpenShowDialogManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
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
 * Takes callbacks from three sources: the map, the orientation sensor and the app's
 * foreground/background switch. Location and parked-spot updates come through the EventBus
 * subscriptions registered in onCreate.
 */
public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback, SensorEventListener, FindCarForeground.Listener {

    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";
    /**
     * Marker z-index for the current position; since it is above PARKET_LOCATION_INDEX (1), this
     * marker draws over the parked-car marker where the two overlap.
     */
    private static final float CURRENT_POSTION_INDEX = 2f;
    private static final float PARKET_LOCATION_INDEX = 1f;
    private Context mContext;

    /**
     * Bounds for getZoom. Computed zooms are clamped into 4..16.5, and MOST_ZOOM is also used
     * whenever only one of the two points is known.
     */
    private static final float MIN_ZOOM = 4;
    protected static final float MOST_ZOOM = 16.5f;

    private MapViewFragment mapFragment;
    private View view;
    boolean isSatelite = false;

    ImageView locationView;
    ImageView mapTypeChangeView;
    FrameLayout mapContainer;

    private GoogleMap baseMap;
    /**
     * True once refreshMapScale has moved the camera; together with initLatLng and initMapTime it
     * decides whether later calls may move the camera again.
     */
    private boolean hasInitMapScale;
    private boolean hasInitIcons;
    private LatLng initLatLng;
    private long initMapTime;
    private Location lastLocation;
    private Marker positionMarker;
    private Marker parkedPositionMarker;

    private BluetoothTransferUtils bluetoothTransferUtils;
    private BitmapDescriptor[] nearByIcons; //24个定位图标
    private Sensor gSensor;
    private MarkerOptions markerOptions;
    private LatLng parkLatLang;
    private ScheduledExecutorService animateRefreshEngine;
    private RefreshRunnable refreshRunnable;

    /**
     * Current breathing-frame index into nearByIcons; RefreshRunnable cycles it through 1..24.
     */
    private int animateState;

    /**
     * Vertical anchor of the static position icon: 0.595 with a compass, 0.5 without. It is
     * restored whenever the breathing animation stops.
     */
    private float cicleHeightCenter;
    private boolean hasCompass;
    private SensorManager sensorManager;

    private long createTime;//启动UI创建的时间
    private ExecutorService mapInitExecutor;//初始化线程池，只允许一个线程

    private FindCarForeground.Binding listenerBinding;//监听App前后台的切换


    @Override
    protected int getLayout() {
        return R.layout.f2_fragment_google_map_contianer;
    }

    //在后台线程加载呼吸动画的所有图标，加载完成后刷新动画
    private void initNearByIcons() {
        // A new single-thread executor is made on each call. The icons decode off the main thread,
        // and the handler hands control back so refreshPositionAnimate runs on the main thread.
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            // Slot 0 is left empty; RefreshRunnable reads only slots 1 to 24.
            nearByIcons = new BitmapDescriptor[25];
            nearByIcons[1] = getBitmapDescriptor(R.mipmap.f2_position_1);
            nearByIcons[2] = getBitmapDescriptor(R.mipmap.f2_position_2);
            nearByIcons[3] = getBitmapDescriptor(R.mipmap.f2_position_3);
            nearByIcons[4] = getBitmapDescriptor(R.mipmap.f2_position_4);
            nearByIcons[5] = getBitmapDescriptor(R.mipmap.f2_position_5);
            nearByIcons[6] = getBitmapDescriptor(R.mipmap.f2_position_6);
            nearByIcons[7] = getBitmapDescriptor(R.mipmap.f2_position_7);
            nearByIcons[8] = getBitmapDescriptor(R.mipmap.f2_position_8);
            nearByIcons[9] = getBitmapDescriptor(R.mipmap.f2_position_9);
            nearByIcons[10] = getBitmapDescriptor(R.mipmap.f2_position_10);
            nearByIcons[11] = getBitmapDescriptor(R.mipmap.f2_position_11);
            nearByIcons[12] = getBitmapDescriptor(R.mipmap.f2_position_12);
            nearByIcons[13] = getBitmapDescriptor(R.mipmap.f2_position_13);
            nearByIcons[14] = getBitmapDescriptor(R.mipmap.f2_position_14);
            nearByIcons[15] = getBitmapDescriptor(R.mipmap.f2_position_15);
            nearByIcons[16] = getBitmapDescriptor(R.mipmap.f2_position_16);
            nearByIcons[17] = getBitmapDescriptor(R.mipmap.f2_position_17);
            nearByIcons[18] = getBitmapDescriptor(R.mipmap.f2_position_18);
            nearByIcons[19] = getBitmapDescriptor(R.mipmap.f2_position_19);
            nearByIcons[20] = getBitmapDescriptor(R.mipmap.f2_position_20);
            nearByIcons[21] = getBitmapDescriptor(R.mipmap.f2_position_21);
            nearByIcons[22] = getBitmapDescriptor(R.mipmap.f2_position_22);
            nearByIcons[23] = getBitmapDescriptor(R.mipmap.f2_position_23);
            nearByIcons[24] = getBitmapDescriptor(R.mipmap.f2_position_24);
            // The flag is set before posting, so the posted refreshPositionAnimate passes its
            // hasInitIcons check and starts the animation instead of loading again.
            hasInitIcons = true;
            handler.post(this::refreshPositionAnimate);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // On restore the fields set below stay unset, and no listeners, sensor or EventBus
        // registration are added: FindCarFragment replaces a restored instance with its own.
        if (savedInstanceState != null) {
            return;
        }
        createTime = SystemClock.elapsedRealtime();
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        // hasCompass decides whether the sensor is registered at all, which static position icon
        // is used, and the anchor set below.
        hasCompass = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        cicleHeightCenter = hasCompass ? 0.595F : 0.5F; //有指南针 或 无指南针
        //设置监听
        listenerBinding = FindCarForeground.get((Application) mContext).addListener(this);
        registerSensor();//注册传感器

        // Subscribes onParkedPlaceChange and onLocationChanged; onDestroy unregisters them.
        EventBus.getDefault().register(this);//监听位置改变
    }

    private void initViews(Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);
    }

/***
 * 获取图标
 */
    private BitmapDescriptor getBitmapDescriptor(int iconId) {
        return BitmapDescriptorFactory.fromResource(iconId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogs.d(TAG, "onCreateView");
        view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews needs view assigned first, because the private findViewById reads it, and
        // initListener needs mapTypeChangeView from initViews.
        initViews(savedInstanceState);
        initListener();
        return view;
    }

    //显示地图类型, 可以查看卫星模式，普通模式
    private void initListener() {
        // Toggles between satellite and normal map types. Clicks before onMapReady has set baseMap
        // do nothing, and onMapReady hides this button.
        mapTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseMap == null) return;
                isSatelite = !isSatelite;
                if (isSatelite) {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    baseMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                mapTypeChangeView.setImageResource(isSatelite ? R.mipmap.f2_ic_satellite_switch : R.mipmap.f2_ic_map_switch);
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");
            }
        });

    }

    private View findViewById(int viewId) {
        return view.findViewById(viewId);
    }//获取View


    boolean isVisible = true;//是否可见


    /**
     * Marks the fragment visible first so refreshPositionAnimate may run. Then, once the map
     * exists and reports a camera, it re-frames the camera, restarts the breathing animation if
     * near the car, and re-registers the compass listener.
     */
    public void onVisible() {
        isVisible = true;//标志可见
        if (baseMap == null) return;
        AppLogs.d(TAG, "cameraPosition");
        CameraPosition cameraPosition = baseMap.getCameraPosition();
        if (cameraPosition == null) return;
        AppLogs.d(TAG, "zoom" + cameraPosition.zoom);
        refreshMapScale(null);
        refreshPositionAnimate();
        registerSensor();
    }

    /**
     * Guards registerSensor and unRegisterSensor, so the listener is added at most once and
     * removed only if it was added.
     */
    private boolean hasRegisterSensor = false;
    /**
     * Set only when a result for request code 99 comes back. Until then the location button and
     * checkStartRequest ask the system directly instead of sending the user to the app's settings.
     */
    private boolean hasRequestedLocationPermission = false;

    private void registerSensor() {
        if (hasCompass && !hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // TYPE_ORIENTATION reports azimuth in degrees in values[0], which onSensorChanged
            // reads.
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;
        }

    }


    private void unRegisterSensor() {
        if (hasCompass && hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) return;
            sensorManager.unregisterListener(this);
            hasRegisterSensor = false;
        }
    }

    /**
     * Stops the breathing executor and the compass listener while hidden. isVisible=false also
     * keeps refreshPositionAnimate from starting a new animation.
     */
    public void onInvisible() {
        isVisible = false;
        cancelRefresh();
        unRegisterSensor();
    }

    private float mDirection;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float direction = event.values[0];
        // Changes of 1 degree or less are ignored. For example, 90.0 to 90.8 leaves the marker
        // alone, while 90.0 to 91.5 rotates it and stores 91.5 as the new reference.
        if (Math.abs(direction - mDirection) > 1) { //1度
            mDirection = direction;
            if (positionMarker != null) {
                positionMarker.setRotation(direction);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return from location settings. A request starts only if location was actually
        // switched on.
        if (requestCode == UiUtils.REQUEST_LOCATION_SETTINGS) {
            if (LocationManagerWrapper.isLocalLocationEnable(getContext())) {
                LocationManagerWrapper.startLocationRequest(getContext());
            }
        }
    }

    /**
     * Delivered on the main thread. Clearing hasInitMapScale first lets refreshMapScale move the
     * camera to the new parked spot regardless of its 5 second and 500 distance limits.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo parkLatLngChangeVo) {

        hasInitMapScale = false;
        parkLatLang = parkLatLngChangeVo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();
        refreshPositionAnimate();
        bluetoothTransferUtils.setTimeJump(false);
    }

//显示图标定位停车点
    private void refreshParkedPlace() {
        // The old marker is removed first, so only the newest parked marker stays on the map. With
        // no map or no parked spot, nothing new is added.
        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap != null && parkLatLang != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f2_ic_mapcar);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            MarkerOptions parkMarkerOptions = new MarkerOptions();
            parkMarkerOptions.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
            parkMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            parkMarkerOptions.anchor(0.5f, 0.5f);
            parkMarkerOptions.flat(true);//是否平贴地面，是一种图层的覆盖物
            parkMarkerOptions.zIndex(PARKET_LOCATION_INDEX);
            parkedPositionMarker = baseMap.addMarker(parkMarkerOptions);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) return;
        hasInitMapScale = false;
        // The MapViewFragment is added through the activity's fragment manager into this
        // fragment's fragment_google_map container, and onDestroyView removes it the same way. A
        // restored instance skips this, matching onCreate.
        FragmentManager childFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (mapFragment == null) {
            mapFragment = new MapViewFragment();
        }
        transaction.add(R.id.fragment_google_map, mapFragment);
        transaction.commitAllowingStateLoss();//提交数据
        // getMapAsync and the permission/location checks run 500 ms after the transaction is
        // committed; onMapReady then fills baseMap.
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
        // The foreground listener added in onCreate is released with the view, so
        // onBecameForeground no longer reruns checkStartRequest.
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            try {
                FragmentManager childFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.remove(mapFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // With baseMap null, refreshMapScale, refreshCurrentPosition and reLocateMap return early,
        // and refreshParkedPlace adds no marker, until a new map is ready.
        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        cancelRefresh();
    }

    private BitmapDescriptor positionBitmap;
    private BitmapDescriptor normalPositionBitmap;
    private BitmapDescriptor noSensorPositionBitmap;

    //加载定位图标，初始化地图设置、停车点、地图缩放和当前位置
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both static icons are loaded before refreshCurrentPosition below, which picks one of
        // them by hasCompass.
        normalPositionBitmap = getBitmapDescriptor(R.mipmap.f2_ic_location_marker_google);
        noSensorPositionBitmap = getBitmapDescriptor(R.mipmap.f2_ic_location_marker_nosersor);
        baseMap = googleMap;
        baseMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);//是否支持室内地图
        initMyLocationEnable(baseMap);
        initLocation();
        mapTypeChangeView.setVisibility(View.GONE);
        if (bluetoothTransferUtils != null) {
            // If the app was opened by a jump, the parked spot comes from the stored
            // jump_device_lat and jump_device_lang strings; otherwise it comes from
            // FindCarConfigManager. parkLatLang must be set before refreshParkedPlace and
            // refreshMapScale, which both read it.
            if (bluetoothTransferUtils.isCurrentJumpApp()) {
                String jumpLat = DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lat", "0");
                String jumpLang = DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lang", "0");
                parkLatLang = new LatLng(Double.parseDouble(jumpLat), Double.parseDouble(jumpLang));
            } else {
                parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
            }
        } else {
            parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        }
        refreshParkedPlace();
        // The last known location seeds lastLocation, so the camera and position marker show
        // before the first LocationChangeVo arrives.
        lastLocation = LocationManagerWrapper.getLastLocaton(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);
    }

    private void initMyLocationEnable(GoogleMap map) {
        // Returns early without either location permission. With one, it turns the map's own
        // location layer off; positionMarker shows the position instead.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the request code used by every requestPermissions call here. Any result other than
        // 0 (PERMISSION_GRANTED) ends handling, so location starts only when every requested
        // permission was granted, including background location on Android 10 and newer.
        if (requestCode == 99) {
            hasRequestedLocationPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    Log.d("MISS", " onRequestPermissionsResult ------ 权限拒绝 ");
                    return;
                }
            }
            checkLocationEnableAndStartRequest();
        }
    }

    private boolean isInOpenAppShortPeriod() {
        // True within 5000 ms of createTime, which onCreate sets. It is used with the shared
        // dialog flag so prompts are not repeated right after opening.
        return (SystemClock.elapsedRealtime() - createTime) < 5 * 1000;
    }


    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        // A location request starts when GPS or network is on. With network on, the method ends
        // here without a prompt; otherwise it goes on to the settings dialog.
        if (locationManager.isProviderEnabled(GSP_PROVIDER)
                || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
            //开始定位请求
            LocationManagerWrapper.startLocationRequest(getContext());
            if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                return;
            }
        }

        // The flag lives in the AppOpenShowDialogManager singleton, so once it is set, prompts in
        // the first 5 seconds are skipped. After that they show again, and the flag is set for the
        // next check.
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
            return;
        }
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
        // The providers are read again after the request above. With both off, the dialog asks to
        // turn location on; with only GPS on, it asks for better accuracy.
        boolean isGpsOk = locationManager.isProviderEnabled(GSP_PROVIDER);
        boolean isNetWorkOk = locationManager.isProviderEnabled(NETWORK_PROVIDER);

        //没有任何定位信号，要求打开定位共享
        if (!isGpsOk && !isNetWorkOk) {
            //提示应用共享位置信息
            UiUtils.showLocationSettingDialog(this, getString(R.string.f2_enable_location_to_find_car), null);
        } else if (!isNetWorkOk) {
            //提示更精确定位
            UiUtils.showLocationSettingDialog(this, getString(com.qc.app.library.R.string.improve_location_accuracy),
                    getString(com.qc.app.library.R.string.improve_location_accuracy_content), null);
        } else {
            //提示更精确定位
            UiUtils.showLocationSettingDialog(this, getString(R.string.f2_improve_car_find_accurate), getString(R.string.f2_switch_mode),
                    getString(R.string.f2_enable_high_accurate_location_to_find_car), null);
        }
    }

    private void initLocation() {
        //显示当前位置按钮
        locationView.setVisibility(View.VISIBLE);
        // With fine and coarse permission, or background permission, a click recenters via
        // reLocateMap if location is on, and shows the settings dialog if not. Without permission
        // it asks the system if no result has come back yet or a rationale is due; otherwise it
        // sends the user to the app's permission settings.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                        PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (!LocationManagerWrapper.isLocalLocationEnable(mContext)) {//根据定位信息是否打开
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this, getString(R.string.f2_enable_location_to_find_car), null);
                    } else {
                        reLocateMap();
                    }
                } else {
                    if (!hasRequestedLocationPermission
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Android 10 and newer also ask for background location, which
                        // checkStartRequest requires there before it starts a request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                        }
                    } else {
                        UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f2_location_permission_need), getString(R.string.f2_this_app_need_location_permission_car_find));
                    }
                }
            }
        });
    }

    /**
     * Runs after the map is requested and on each return to the foreground. With permission it
     * goes on to checkLocationEnableAndStartRequest, except on Android 10+ without background
     * location, where the user is sent to settings. Without permission it asks or points to
     * settings, skipped while the shared flag is set in the first 5 seconds.
     */
    private void checkStartRequest() {
        //Android 6.0需要动态检查权限
        if (mContext != null && (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            //获取定位Location
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //如果拥有后台定位权限
                if (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    checkLocationEnableAndStartRequest();
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(com.qc.app.library.R.string.location_always_need_title), getString(com.qc.app.library.R.string.location_always_need_message));
                }
            } else {
                checkLocationEnableAndStartRequest();
            }
        } else {
            //如果显示过权限请求框,时长小于5s,则不重复检查
            if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInOpenAppShortPeriod()) {
                return;
            }

            // The flag is set before asking, so a foreground switch in the first 5 seconds does
            // not ask again.
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            //动态申请权限
            if (!hasRequestedLocationPermission
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                }
            } else {
                //引导用户打开权限
                UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f2_location_permission_need), getString(R.string.f2_this_app_need_location_permission_car_find));
            }
        }
    }

    /**
     * Recenters on the current position, or on the parked spot if no location is known yet. If
     * that point is more than 10 pixels (x plus y distance) from the container's center, the
     * camera only pans; once the point is centered, another tap also applies getZoom. For example,
     * with the center at (540, 960), a point at (540, 900) is 60 away and only pans.
     */
    private void reLocateMap() {
        if (baseMap == null) return;
        LatLng animateLatLng;
        if (lastLocation == null) {
            animateLatLng = parkLatLang;
        } else {
            animateLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
        if (animateLatLng == null) return;
        int screenCenterX = mapContainer.getWidth() / 2;
        int screenCenterY = mapContainer.getHeight() / 2;
        Point point = baseMap.getProjection().toScreenLocation(animateLatLng);
        //已在屏幕中心时才改变地图缩放比例
        if (Math.abs(point.x - screenCenterX) + Math.abs(point.y - screenCenterY) > 10) {
            baseMap.animateCamera(CameraUpdateFactory.newLatLng(animateLatLng));
        } else {
            baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(animateLatLng, getZoom()));
        }
    }

    //获取中心点
    private LatLng getAnimateLatLng() {
        // With both points known, the center is the plain average of the latitudes and of the
        // longitudes; for example, (10.0, 20.0) and (10.2, 20.4) give (10.1, 20.2). With one point
        // known it is used alone, and with none the result is null.
        LatLng animateLatLng = null;
        if (parkLatLang == null && lastLocation == null) {
            return null;
        } else if (parkLatLang == null) {
            animateLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (lastLocation == null) {
            animateLatLng = parkLatLang;
        } else {
            animateLatLng = new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
        }
        return animateLatLng;
    }

    /**
     * Worked values: a distance of 1024 gives 24 - 10 = 14. A distance of 100 gives about 17.4,
     * clamped to 16.5, and 2,000,000 gives about 3.1, clamped to 4.
     */
    private float getZoom() {
        if (parkLatLang == null || lastLocation == null) {
            return MOST_ZOOM;
        } else {
            // The cast truncates. A distance that becomes 0 makes log return negative infinity, so
            // zoom becomes infinity and is clamped to MOST_ZOOM.
            int distance = (int) LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
            // 级别为 level = 24 - log2(meter)
            float  zoom = (float) (24 - (Math.log(distance) / Math.log(2)));
            AppLogs.d(TAG, "distance" + distance + "zoom" + zoom);
            if (zoom > MOST_ZOOM) {
                return MOST_ZOOM;
            } else if (zoom < MIN_ZOOM) {
                return MIN_ZOOM;
            } else {
                return zoom;
            }
        }
    }

    /**
     * Moves the camera to latLng, or to getAnimateLatLng when null, at getZoom. After a first
     * move, it moves again only within SHORT_PERIOD of the last move and when the center has
     * shifted by at least 500. A camera below MIN_ZOOM or a cleared hasInitMapScale allows a fresh
     * move. For example, an update 2 s after framing that shifts the midpoint by 800 re-frames;
     * one 10 s later does not.
     */
    protected void refreshMapScale(LatLng latLng) {
        if (baseMap == null) return;
        if (latLng == null) {//地图中心位置
            latLng = getAnimateLatLng();
        }

        float zoom = getZoom();//计算缩放

        if (latLng == null) {
            return;
        }

        AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + latLng);
        if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
            hasInitMapScale = false;
        }
        if (hasInitMapScale && ((System.currentTimeMillis() - initMapTime) > SHORT_PERIOD
                || LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, latLng.latitude, latLng.longitude) < 500)) {
            return;
        }

        // Records the center, flag and time of this move, which the check above compares against
        // on the next call.
        baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));//直接显示对应的位置，以及缩放
        initLatLng = latLng;
        hasInitMapScale = true;
        initMapTime = System.currentTimeMillis();
    }

    protected void refreshCurrentPosition(Location location) {

        AppLogs.d(TAG, "refreshCurrentPosition");
        if (location == null || baseMap == null) {
            return;
        }
        LatLng positionLatLng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        // An existing marker is only moved. The icon choice and options below run once, for the
        // first location after the marker is made.
        if (positionMarker != null) {
            refreshPositionAnimate();
            positionMarker.setPosition(positionLatLng);
            return;
        }
        //初始化位置
        if (hasCompass) {
            positionBitmap = normalPositionBitmap;
        } else {
            positionBitmap = noSensorPositionBitmap;
        }
        markerOptions = new MarkerOptions();
        markerOptions.position(positionLatLng);
        markerOptions.icon(positionBitmap);
        markerOptions.anchor(0.5f, cicleHeightCenter);
        markerOptions.flat(true);//是否平贴地面，是一种图层的覆盖物
        markerOptions.rotation(-mDirection);
        markerOptions.zIndex(CURRENT_POSTION_INDEX);
        positionMarker = baseMap.addMarker(markerOptions);
        refreshPositionAnimate();

    }
//原地呼吸灯
    private void refreshPositionAnimate() {
        // Runs only with a known location, while visible and while the app is in the foreground.
        // Near the car it starts the 100 ms frame timer, first loading the icons in the background
        // if needed; that load then calls back here. Otherwise it stops the timer and restores the
        // static icon and its anchor.
        if (lastLocation == null || !isVisible) {
            return;
        }
        if (!Foreground.get((Application) mContext).isForeground()) return;
        if (isNearBy()) {
            if (!hasInitIcons) {
                initNearByIcons();
                return;
            }
            // An existing executor means the animation is already running; cancelRefresh sets it
            // to null so a later call can start a new one.
            if (animateRefreshEngine != null) return;
            animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();
            if (hasInitMapScale) {
                animateState = 0;
                positionBitmap = nearByIcons[0];
            }
            positionBitmap = nearByIcons[animateState];
            refreshRunnable = new RefreshRunnable();
            // The first frame comes after 100 ms and then one every 100 ms, so one pass through
            // the 24 frames takes 2.4 s.
            animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);
        } else {
            cancelRefresh();
            positionBitmap = hasCompass ? normalPositionBitmap : noSensorPositionBitmap;
            if (positionMarker != null) {
                positionMarker.setIcon(positionBitmap);
                positionMarker.setAnchor(0.5f, cicleHeightCenter);
            }
        }

    }

    private boolean isNearBy() {
        if (parkLatLang == null) {
            return false;
        } else {
            // Only refreshPositionAnimate calls this, after checking lastLocation, so lastLocation
            // is set here. Returns true when the distance is below NEARBY_DISTANCE.
            double distance = LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), parkLatLang.latitude, parkLatLang.longitude);
            return distance < NEARBY_DISTANCE;
        }
    }

    private void refreshAnimateMarker() {
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            // Breathing frames are anchored at their center, unlike the static icon, which uses
            // cicleHeightCenter.
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Each step checks for null, so this can run when nothing is scheduled. It marks the runnable
     * cancelled so frames already posted to the handler are dropped, and nulls the executor so
     * refreshPositionAnimate can start again.
     */
    private void cancelRefresh() {
        if (animateRefreshEngine != null) {
            try {
                animateRefreshEngine.shutdownNow();
            } catch (Exception e) {
                AppLogs.e("cancelRefresh " + e);
            }

        }
        if (refreshRunnable != null) {
            refreshRunnable.cancel();
        }
        animateRefreshEngine = null;
    }

    /**
     * Runs on the scheduler thread and posts each frame change to the main thread, where
     * animateState, positionBitmap and the marker are updated.
     */
    class RefreshRunnable implements Runnable {

        boolean isCancel = false;

        @Override
        public void run() {
            if (!hasInitIcons) return;
            if (isCancel) return;
            // isCancel is checked again inside the post, so a frame queued just before
            // cancelRefresh does not change the icon.
            handler.post(() -> {
                if (isCancel) return;
                // The index wraps before it is incremented, so the sequence runs 1, 2, ..., 24, 1,
                // and this step never shows slot 0.
                if (animateState == 24) {
                    animateState = 0;
                }
                animateState += 1;
                positionBitmap = nearByIcons[animateState];
                refreshAnimateMarker();
            });
        }

        public void cancel() {
            isCancel = true;
        }
    }

    /**
     * Provider names passed to LocationManager.isProviderEnabled; they equal
     * LocationManager.GPS_PROVIDER and NETWORK_PROVIDER.
     */
    private static final String GSP_PROVIDER = "gps";
    private static final String NETWORK_PROVIDER = "network";
    /**
     * Window in milliseconds after the last camera move during which refreshMapScale may re-frame.
     */
    private static final long SHORT_PERIOD = 5 * 1000;

    /**
     * Threshold that isNearBy compares against the result of LocationUtils.getDistance.
     */
    private static final int NEARBY_DISTANCE = 25;
    private static final double MIN_REFRESH_DISTANCE = 0.5;


    /**
     * Null locations are ignored. lastLocation is stored before refreshCurrentPosition and
     * refreshMapScale run, because they read it through refreshPositionAnimate, getZoom and
     * getAnimateLatLng.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {
        Location location = locationChangeVo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location == null) return;
        lastLocation = location;
        refreshCurrentPosition(location);//刷新当前位置
        refreshMapScale(null);//刷新地图中的位置
    }

    @Override
    public void onBecameForeground() {
        // Repeats the permission and location checks on each return to the foreground; going to
        // the background and onStop dismiss any location settings dialog.
        checkStartRequest();
    }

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

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops the animation and the compass listener, and removes the EventBus subscription made
        // in onCreate.
        cancelRefresh();
        unRegisterSensor();
        EventBus.getDefault().unregister(this);//注销事件监听
    }

    @Override
    public IPresenter createPresenter() {
        // No presenter is used by this fragment.
        return null;
    }
}
