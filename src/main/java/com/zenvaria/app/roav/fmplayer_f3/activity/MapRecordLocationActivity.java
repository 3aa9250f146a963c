/*
 * Lets the user mark a parking spot by panning the map until its centre sits on the spot and
 * pressing confirm. Confirm saves the LatLng at the centre of the map container through
 * FindCarConfigManager and closes the screen. When the map is ready, the camera is placed
 * according to what is known: the saved spot, the current location, or both. Location updates
 * arrive on the main thread through the event bus and refresh the current position.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.Point;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseMapActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity {
    private float MIN_ZOOM = 4f;
    private LatLng retrievedLatLng;
    private View contentView;
    private View btnConfirm;


    @Override
    protected int getLayout() {
        return R.layout.f3_activity_map_location;
    }


    @Override
    protected void initData() {
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirmAndSaveLatLang());
        contentView = findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        // Without location services the car icon, the location view and the confirm button are
        // hidden, so no spot can be saved from this screen.
        boolean servicesAvailable = LocationManagerWrapper.getServicesAvailable(this);
        if (!servicesAvailable) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }


    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected View getLocationView() {
        return findViewById(R.id.location_view);
    }


    /**
     * 确认并且保存
     */
    private void confirmAndSaveLatLang() {
        // Nothing is saved and the screen stays open while the map is not ready.
        retrievedLatLng = getCurrentLatLng();
        if (retrievedLatLng == null) {
            return;
        }
        FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
        finish();
    }


    /**
     * Converts the pixel centre of the map container through the map projection. For example, a
     * 1080x1920 container gives screen point (540, 960). Returns null until baseMap is set.
     */
    private LatLng getCurrentLatLng() {
        if (baseMap == null) {
            return null;
        }
        int w = contentView.getWidth() / 2;
        int h = contentView.getHeight() / 2;
        LatLng latLng = baseMap.getProjection().fromScreenLocation(new Point(w, h));
        return latLng;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo vo) {
        if (baseMap == null) {
            return;
        }

        lastLocation = vo.getLocation();
        if (parkedLatLang == null && lastLocation != null) {
            //进入Map时无法获得上次停车信息，直接移动到当前位置
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        }
        //刷新定位
        refreshCurrentPosition(lastLocation);
    }


    /**
     * Loads the saved spot first, because the camera choice below depends on it. With only the
     * spot or only the current location, the camera moves there at 16.5. With neither, the camera
     * is left as it is.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        refreshCurrentPosition(lastLocation);


        if (parkedLatLang != null && lastLocation == null) {
            //只有停车位置，移动到停车位置
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
            //没有停车位置，只有当前位置，移动到当前位置
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) {
            // With both known, the camera centres on their midpoint at getZoom(). For example,
            // current location 40.0,-74.0 and spot 40.2,-74.4 give the centre 40.1,-74.2.
            double centerLat = (lastLocation.getLatitude() + parkedLatLang.latitude) / 2;
            double centerLng = (lastLocation.getLongitude() + parkedLatLang.longitude) / 2;
            //有停车位置，有当前位置，移动到中心点

            moveAndAnimateCamera(new LatLng(centerLat, centerLng), getZoom());
        }
    }

    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getMapContainer() {
        return contentView;
    }
}
