/*
 * Abstract map screen base that loads a Google map into the subclass's fragment and draws an
 * own-position marker that the compass rotates. It also recentres or zooms the camera on the last
 * known location. onCreate picks the marker bitmap and anchor from whether the device has a
 * compass, then requests the map asynchronously. onMapReady stores the map, and only when a
 * location permission is held does it show the subclass's locate button and read the last
 * location. The compass listener is active between onStart and onStop. getZoom and
 * moveAndAnimateCamera let subclasses frame the view between the user's position and
 * parkedLatLang.
 */
package com.zenvaria.app.roav.fmplayer_f3.base;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.BaseAppManager;
import com.umeng.analytics.MobclickAgent;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.utils.system.PermissionUtils;

/**
 * 添加了获取经纬度的位置，以及与地图的交互
 */
public abstract class BaseMapActivity extends BaseRoavVivaActivity
        implements OnMapReadyCallback,
        SensorEventListener {
    /**
     * Null until onMapReady runs, so every map operation below first checks it.
     */
    protected GoogleMap baseMap;
    /**
     * Filled in onMapReady from the last known location; while it is null, reLocateMap does
     * nothing and getZoom falls back to MOST_ZOOM.
     */
    protected Location lastLocation;

    /**
     * Set by subclasses; getZoom measures the distance from this point to lastLocation.
     */
    protected LatLng parkedLatLang;
    private SupportMapFragment mapFragment;
    private Marker positionMarker;
    private MarkerOptions markerOptions;

    protected static final float MOST_ZOOM = 16.5f;//地图类显示最大级别
    private static final float MIN_ZOOM = 4f;//地图类显示最小级别，即不要比4更小了

    /**
     * 方向传感器
     */
    private Sensor m_sensor;
    /**
     * Last heading applied to the marker, in degrees within [0, 360).
     */
    private float mDirection;
    private boolean hasInit = false;

    private SensorManager sensorManager;

    /**
     * The compass variant of the icon is drawn with its centre lower than the middle, which is why
     * circleHeightCenter differs between the two icons.
     */
    private Bitmap positionBitmap;
    /**
     * 地图是否已经初始化地图缩放比
     */
    protected boolean hasInitMapScale = false;

    private MaterialDialog needLedOpenDialog;
    private MaterialDialog needLocationPermissionDialog;
    private float circleHeightCenter;
    private boolean hasCompass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        BaseAppManager.getInstance().addActivity(this);
        //Map 相关的初始化
        hasCompass = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_COMPASS);
        if (hasCompass) {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f3_ic_location_marker_google);
        } else {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f3_ic_location_marker_nosersor);
        }
        // Vertical anchor fraction of the marker bitmap: 0.595 for the compass icon and 0.5 for
        // the icon without a sensor, so the marker's anchor point lies on the location.
        circleHeightCenter = hasCompass ? 0.595f : 0.5f;
        //1、设置map对象
        buildMapFragment();

        // getMapAsync calls onMapReady later, on the main thread.
        addMap();

        // Only prompts for the system location switch; permission handling happens when the locate
        // button is clicked.
        if (!LocationManagerWrapper.isLocalLocationEnable(getApplicationContext())) {
            //触发地址定位权限提示
            UiUtils.showLocationSettingDialog(this, getString(R.string.f3_enable_location_to_find_car),
                    null);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Without a compass, sensorManager stays null, and onStop and onDestroy check the same
        // flag before using it.
        if (hasCompass) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            m_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // SENSOR_DELAY_GAME delivers updates often enough for the marker to turn smoothly.
            sensorManager.registerListener(this,
                    m_sensor, SensorManager.SENSOR_DELAY_GAME);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (hasCompass) {
            // Stopping updates while the activity is not visible; onStart registers the listener
            // again.
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
        if (hasCompass) {
            sensorManager.unregisterListener(this);

        }
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {

        // The orientation sensor's values[0] is the azimuth in degrees, and it is negated here.
        // Example: values[0] = 90 gives -90, then (-90 + 720) % 360 = 270.
        final float direction = normalizeDegree(sensorEvent.values[0] * -1.0f);

        // Changes of 2 degrees or less are ignored to avoid redrawing on jitter. A wrap such as
        // 359 to 1 gives a difference of 358, so it still updates.
        if (Math.abs(direction - mDirection) > 2) {
            mDirection = direction;

            LogUtil.d(TAG, "mDirection:" + mDirection);
            if (positionMarker != null) {
                // Rotation is set on the existing marker in place; refreshCurrentPosition uses the
                // same -mDirection when it rebuilds the marker.
                positionMarker.setRotation(-mDirection);
            }

        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }

    private float normalizeDegree(float degrees) {
        // Adding 720 keeps the operand positive for any input down to -720, so Java's remainder
        // returns a value in [0, 360).
        return (degrees + 720) % 360;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult recode:" + requestCode
                + "result:" + resultCode
        );
    }

    protected abstract SupportMapFragment getMapFragment();

    private void addMap() {
        mapFragment = getMapFragment();
        // Uses the subclass's fragment, so the fragment created in buildMapFragment is replaced by
        // it.
        mapFragment.getMapAsync(this);
    }

    private void buildMapFragment() {
        mapFragment = new SupportMapFragment();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the request code used by onLocationClick. A single denied entry aborts the
        // request. An empty result array skips the loop and still starts the location request.
        if (requestCode == 99) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            //立即触发一次地址定位
            LocationManagerWrapper.startLocationRequest(getApplicationContext());

        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        baseMap = googleMap;

        baseMap.getUiSettings().setZoomControlsEnabled(true);
        // Turns off the indoor floor picker on the map.
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either location permission, the locate button is never made visible and
            // lastLocation stays null.
            return;
        }
        // The map's own location layer stays off; the position is shown only through the custom
        // marker in refreshCurrentPosition.
        baseMap.setMyLocationEnabled(false);
        initLocation();
        lastLocation = LocationManagerWrapper.getLastLocaton(getApplicationContext());
    }

    private View locationView;

    /**
     * Makes the subclass's locate view visible and routes its clicks to onLocationClick.
     */
    private void initLocation() {
        //2、添加地位按钮
        locationView = getLocationView();
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationClick();
            }
        });
    }


    protected abstract View getLocationView();


    private void onLocationClick() {


        // Either both foreground permissions or the background permission count as granted.
        if ((PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                &&
                PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) ||
                PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {


            if (!LocationManagerWrapper.isLocalLocationEnable(getApplicationContext())) {
                UiUtils.showLocationSettingDialog(this, getString(R.string.f3_enable_location_to_find_car),
                        null);
            } else {
                //显示位置
                reLocateMap();
            }

        } else {
            // 定位权限未授予：可提示时再次请求，否则引导用户到设置中去进行相关授权
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Android Q and later have a separate background location permission, so it is
                // requested together with the two foreground ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            99);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            99);
                }
                return;
            } else {
                // When no rationale can be shown, the user is sent to the settings dialog instead
                // of a new request.
                UiUtils.showGoPermissionSettingDialog(this, getString(R.string.f3_location_permission_need), getString(R.string.f3_this_app_need_location_permission_car_find));
            }
        }

    }

    private void reLocateMap() {
        if (baseMap == null || lastLocation == null) {
            return;
        }
        // Clearing this flag lets moveAndAnimateCamera animate again, even when the current zoom
        // is below MIN_ZOOM.
        hasInitMapScale = false;
        LatLng point = new LatLng(
                lastLocation.getLatitude(),
                lastLocation.getLongitude());
        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
        int sc_width = getMapContainer().getWidth();
        int sc_height = getMapContainer().getHeight();
        int screen_center_x = sc_width / 2;
        int screen_center_y = sc_height / 2;
        Point p = baseMap.getProjection().toScreenLocation(point);
        // The location is projected to pixels and compared with the centre of the map container by
        // Manhattan distance. Example: centre (540, 960) and point (545, 963) give 5 + 3 = 8,
        // which is at most 10, so the camera zooms to MOST_ZOOM. A point farther off is only
        // panned to, and the zoom is kept.
        if (Math.abs(p.x - screen_center_x) + Math.abs(p.y - screen_center_y) > 10) {
            baseMap.animateCamera(CameraUpdateFactory.newLatLng(point));
        } else {
            baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,
                    MOST_ZOOM));
        }

    }

    protected abstract View getMapContainer();

    /**
     * Each call removes the previous marker and adds a new one at the given location, using the
     * current heading; a null location or an unready map leaves the marker unchanged.
     */
    protected void refreshCurrentPosition(Location location) {

        if (location != null && baseMap != null) {
            // Both coordinates are shifted by 1e-7 degrees before the marker is placed.
            LatLng latlng = new LatLng(location.getLatitude() - 1e-7, location.getLongitude() - 1e-7);
            if (positionMarker != null) {
                positionMarker.remove();
            }
            markerOptions = new MarkerOptions();
            markerOptions.position(latlng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(positionBitmap));
            markerOptions.anchor(0.5f, circleHeightCenter);
            // A flat marker lies on the map surface, so its rotation follows the compass relative
            // to the map.
            markerOptions.flat(true);
            markerOptions.rotation(-mDirection);
            positionMarker = baseMap.addMarker(markerOptions);
        }
    }


    /**
     * 根据离车辆的距离，获得当前地图的缩放比
     */
    protected float getZoom() {

        // Without both points there is no distance, so the closest zoom is used.
        if (parkedLatLang == null || lastLocation == null) {
            return MOST_ZOOM;
        }
        //根据距离车辆的大体距离，获得zoom 的值。
        int t = (int) LocationUtils.getDistance(parkedLatLang.latitude,
                parkedLatLang.longitude,
                lastLocation.getLatitude(), lastLocation.getLongitude());

        // The zoom is 25 minus the natural log of 50 times the distance, cut to an integer.
        // Example: t = 100 gives s = 5000 and ln 5000 ≈ 8.52, so 25 - 8.52 = 16.48 and the cast
        // makes 16. When t = 0, the log of 0 is negative infinity, so the cast gives
        // Integer.MAX_VALUE and the zoom is clamped to MOST_ZOOM. If 50 * t overflows int, s turns
        // negative and the log is NaN, so the cast gives 0 and the zoom is clamped to MIN_ZOOM.
        int s = ((int) (50 * t));
        float zoom = ((int) (25 - Math.log(s)));

        if (zoom > MOST_ZOOM) {
            zoom = MOST_ZOOM;
        } else if (zoom < MIN_ZOOM) {
            zoom = MIN_ZOOM;
        }
        return zoom;

    }

    /**
     * Does nothing until the map is ready.
     */
    protected void moveAndAnimateCamera(LatLng latLng, float zoom) {
        if (baseMap == null) {
            return;//这个表示没有初始化地图
        }

        //地图已经被初始化了
        if (hasInitMapScale &&
                baseMap.getCameraPosition() != null &&
                baseMap.getCameraPosition().zoom < MIN_ZOOM) {
            return;
        }
        baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                latLng,
                zoom));

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟调用
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟调用
        MobclickAgent.onPause(this);
    }
}
