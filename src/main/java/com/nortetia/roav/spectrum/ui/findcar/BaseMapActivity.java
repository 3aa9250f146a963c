/*
 * Abstract Google Maps screen for finding a parked car. Subclasses supply the map fragment, its
 * container view and a location button, and this class adds map setup, permission handling,
 * compass heading and camera moves. onCreate picks the marker icon by compass support and requests
 * the map asynchronously. onMapReady stores baseMap and, only with location permission, shows the
 * location button and reads the last known location. The orientation sensor, registered between
 * onStart and onStop, rotates the marker that refreshCurrentPosition redraws, while getZoom and
 * moveAndAnimateCamera size and move the camera.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.Manifest;
import android.app.Service;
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
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.utils.system.PermissionUtils;

/**
 * 停车定位地图基类
 */
public abstract class BaseMapActivity extends BaseRoavVivaActivity implements OnMapReadyCallback, SensorEventListener {

    /**
     * Upper zoom limit: getZoom clamps to it, and reLocateMap zooms to it once the location is
     * centred.
     */
    protected static final float MOST_ZOOM = 16.5f;
    private static final float MIN_ZOOM = 4f;

    protected GoogleMap baseMap;
    /**
     * Read once in onMapReady. It stays null without location permission, which disables
     * reLocateMap and makes getZoom return MOST_ZOOM.
     */
    protected Location lastLocation;
    protected LatLng parkedLatLang;

    private View locationView;
    private Marker positionMarker;
    /**
     * Last accepted heading in degrees, within [0, 360), also given to each newly created marker.
     */
    private float mDirection;
    private Bitmap positionBitmap;
    private boolean hasCompass;
    private SensorManager sensorManager;
    private Sensor gSensor;
    private float circleHeightCenter;
    private MarkerOptions markerOptions;

    /**
     * reLocateMap sets this false; while it is false, moveAndAnimateCamera skips its zoom check.
     */
    protected boolean hasInitMapScale = false;//地图bounds是否初始化完成

    private MaterialDialog needLocationPermissionDialog;
    private MaterialDialog needLedOpenDialog;

    private SupportMapFragment mapFragment;
    private boolean hasInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (hasCompass) {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_google);
        } else {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_nosersor);
        }
        // Vertical anchor fraction of the icon's height; the icon is always centred horizontally.
        circleHeightCenter = hasCompass ? 0.595f : 0.5f;
        buildMapFragment();
        // baseMap stays null until onMapReady runs, so every camera method checks it first.
        addMap();
        if (!LocationManagerWrapper.isLocalLocationEnable(getApplicationContext())) {
            UiUtils.showLocationSettingDialog(this, getString(R.string.enable_location_to_find_car), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasCompass) {
            // The sensor manager is only obtained with a compass, which is why each unregister
            // call checks the same flag.
            sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Negates the azimuth and normalises it, e.g. azimuth 90 gives normalizeDegree(-90) = 270.
        float fromDir = normalizeDegree(event.values[0] * -1.0f);
        float diff = Math.abs(fromDir - mDirection);
        // Changes of 2 degrees or less are dropped. The difference is not wrapped, so a move from
        // 359 to 1 counts as 358 and is applied.
        if (diff > 2.0) {
            mDirection = fromDir;
            AppLogs.d(TAG, "mDirection:" + mDirection);
            if (positionMarker != null) {
                // The negated heading, e.g. 270 gives -270, points the same way as the raw azimuth
                // 90.
                positionMarker.setRotation(-1f * mDirection);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult recode:" + requestCode + "result:" + resultCode);
    }

    protected abstract SupportMapFragment getMapFragment();

    protected abstract View getMapContainer();

    protected abstract View getLocationView();


    private void addMap() {
        mapFragment = getMapFragment();
        mapFragment.getMapAsync(this);
    }

    private void buildMapFragment() {
        mapFragment = new SupportMapFragment();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the request code onLocationClick uses.
        if (requestCode == 99) {
            boolean hasNoPermission = false;
            // Stops at the first denied entry. An empty result array leaves hasNoPermission false
            // and starts location updates.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasNoPermission = true;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        UiUtils.showGoPermissionSettingDialog(this, getString(R.string.location_permission_need),
                                getString(R.string.this_app_need_location_permission_car_find));
                    }
                    break;
                }
            }
            if (!hasNoPermission) {
                LocationManagerWrapper.startLocationRequest(getApplicationContext());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        baseMap = googleMap;
        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setIndoorLevelPickerEnabled(false);
        // Without either permission the method returns right after storing baseMap, so the
        // location button stays unwired.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The built-in location layer stays off; refreshCurrentPosition draws the position
        // instead.
        googleMap.setMyLocationEnabled(false);
        initLocation();
        lastLocation = LocationManagerWrapper.getLastLocaton(getApplicationContext());
    }

    private void initLocation() {
        locationView = getLocationView();
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationClick();
            }
        });
    }

    private void onLocationClick() {
        // Both fine and coarse permission are required; if either is missing, both are requested.
        if (!PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || !PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // A permanent refusal sends the user to app settings (onRequestPermissionsResult).
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
        } else {
            //补充定位相关权限判断
            if (!LocationManagerWrapper.isLocalLocationEnable(getApplicationContext())) {
                UiUtils.showLocationSettingDialog(this, getString(R.string.enable_location_to_find_car), null);
            } else {
                reLocateMap();
            }
        }
    }

    private void reLocateMap() {
        if (baseMap != null && lastLocation != null) {
            // The next moveAndAnimateCamera call will then animate without its zoom check.
            hasInitMapScale = false;
            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");

            //地图中心坐标屏幕左边，距离原点距离
            int offsetX = getMapContainer().getWidth() / 2;
            // Half the container size gives the map centre in screen pixels.
            int offsetY = getMapContainer().getHeight() / 2;

            //当前定位点坐标屏幕坐标
            Point locationPoint = baseMap.getProjection().toScreenLocation(latlng);
            // Manhattan pixel distance to the centre, e.g. a point at (300, 420) in a 500x800
            // container gives 50 + 20 = 70.
            int pixelS = Math.abs(locationPoint.x - offsetX) + Math.abs(locationPoint.y - offsetY);
            // Over 10 pixels off centre the camera only pans; a second tap, once centred, zooms to
            // MOST_ZOOM.
            if (pixelS > 10) {
                baseMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
            } else {
                baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, MOST_ZOOM));
            }
        }
    }


    protected void refreshCurrentPosition(Location location) {
        if (location == null || baseMap == null) {
            return;
        }
        //定位点做微小偏移后显示
        LatLng desLatlng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        // Only one position marker is kept; the old one is removed before the new one is added.
        if (positionMarker != null) {
            positionMarker.remove();
        }
        markerOptions = new MarkerOptions();
        markerOptions.position(desLatlng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(positionBitmap));
        markerOptions.anchor(0.5f, circleHeightCenter);
        markerOptions.flat(true);
        // The new marker keeps the current heading until the next sensor change above 2 degrees.
        markerOptions.rotation(-1f * mDirection);
        positionMarker = baseMap.addMarker(markerOptions);
    }


    /**
     * 初始图层缩放层级
     *
     * @return
     */
    protected float getZoom() {
        float mapZoom = MOST_ZOOM;
        if (parkedLatLang != null && lastLocation != null) {
            // The distance is truncated to an int, times 50, and its natural log is taken from 25,
            // then truncated. E.g. 100 gives 25 - ln 5000 ≈ 16.48, so 16, and 1000 gives 14. A
            // distance below 1 gives log(0) = -∞, so the result clamps to MOST_ZOOM.
            mapZoom = (int) (25.0 - Math.log((int) LocationUtils.getDistance(parkedLatLang.latitude, parkedLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude()) * 50));

            // E.g. distance 10 gives 18, clamped to 16.5.
            if (mapZoom > MOST_ZOOM) {
                mapZoom = MOST_ZOOM;
            } else if (mapZoom < MIN_ZOOM) {
                mapZoom = MIN_ZOOM;
            }
        }
        return mapZoom;
    }


    protected void moveAndAnimateCamera(LatLng latLng, float zoom) {
        if (baseMap == null) {
            return;
        }
        // Once the scale is initialised, a camera zoomed out below MIN_ZOOM is left alone.
        if (hasInitMapScale) {
            if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
                return;
            }
        }


        baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    private float normalizeDegree(float degree) {

        // Adding 720 keeps inputs down to -720 positive, so the result lies in [0, 360).
        return (degree + 720) % 360;
    }


}
