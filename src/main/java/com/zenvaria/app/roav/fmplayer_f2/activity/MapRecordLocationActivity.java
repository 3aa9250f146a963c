/*
 * Map screen for picking the parked-car position: the point under the centre of the map container
 * is saved through FindCarConfigManager when confirm is tapped, and the screen then closes. When
 * the map is ready, the starting camera depends on which of the saved parked position and the last
 * device location are known. Location events delivered on the main thread keep the
 * current-position display updated. When location services are unavailable, the car marker, the
 * location view and the confirm button are hidden, so no position can be saved.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.Point;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseMapActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Map Activity for picking and saving the parked car position
 *
 * */
public class MapRecordLocationActivity extends BaseMapActivity {
    private float MIN_ZOOM = 4;
    private View btnConfirm;
    private View contentView;
    private LatLng retrievedLatLng;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_map_location;
    }

    @Override
    protected void initData() {
        btnConfirm = (View) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(view -> confirmAndSaveLatLang());
        contentView = findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        if (!LocationManagerWrapper.getServicesAvailable(this)) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getLocationView() {
        return findViewById(R.id.location_view);
    }

    private void confirmAndSaveLatLang() {
        // A null result means the map is not ready yet, so nothing is saved and the screen stays
        // open.
        retrievedLatLng = getCurrentLatLng();
        if (retrievedLatLng == null) {
            return;
        }
        FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
        finish();
    }

    private LatLng getCurrentLatLng() {
        if (baseMap == null) {
            return null;
        }
        // Converts the container's centre pixel to a map coordinate. Example: a 1080x1920
        // container gives the point (540, 960).
        int w = contentView.getWidth();
        int h = contentView.getHeight();
        w = w / 2;
        h = h / 2;
        return baseMap.getProjection().fromScreenLocation(new Point(w, h));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo vo) {
        if (baseMap == null) {
            return;
        }
        lastLocation = vo.getLocation();
        // The camera follows each location update only while no parked position is known, so the
        // view stays put once one exists.
        if (parkedLatLang == null && lastLocation != null) {
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        }
        refreshCurrentPosition(lastLocation);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        refreshCurrentPosition(lastLocation);
        // With both positions known, the camera goes to their midpoint at getZoom(), for example
        // (10, 20) and (12, 22) give (11, 21). If neither is known, the camera is not moved.
        if (parkedLatLang != null && lastLocation == null) {
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) {
            moveAndAnimateCamera(new LatLng((lastLocation.getLatitude() + parkedLatLang.latitude) / 2, (lastLocation.getLongitude() + parkedLatLang.longitude) / 2), getZoom());
        }
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getMapContainer() {
        return contentView;
    }
}
