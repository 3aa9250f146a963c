/*
 * Lets the user pick where the car is parked by panning the map under the screen's centre, then
 * saves that point. Confirming reads the coordinate at the centre of the map container, hands it
 * to FindCarConfigManager and closes. Camera placement relies on two fields inherited from the
 * base map screen: lastLocation, fed by location events, and parkedLatLang, loaded when the map
 * becomes ready. Both onMapReady and onLocationChanged do nothing useful until baseMap is set.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity {
    private float MIN_ZOOM = 4f;
    private LatLng retrievedLatLng;
    private View btnConfirm;
    private View contentView;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(button -> confirmAndSaveLatLang());
        contentView = findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        // Without location services the car marker, the location button and the confirm button are
        // all hidden, so nothing can be saved from this screen.
        if (!LocationManagerWrapper.getServicesAvailable(this)) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
    }


    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getLocationView() {
        return findViewById(R.id.location_view);
    }

    private void confirmAndSaveLatLang() {
        retrievedLatLng = getCurrentLatLng();
        // If the map is not ready yet, nothing is saved and the screen stays open.
        if (retrievedLatLng == null) return;
        FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
        finish();
    }

    /**
     * The picked point is the pixel centre of the map container, projected to map coordinates; for
     * example, a 1080 x 1920 container gives Point(540, 960).
     */
    private LatLng getCurrentLatLng() {

        if (baseMap == null) return null;
        int x = contentView.getWidth() / 2;
        int y = contentView.getHeight() / 2;
        return baseMap.getProjection().fromScreenLocation(new Point(x, y));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo location) {
        // Events that arrive before the map is ready are dropped, including their location.
        if (baseMap == null) return;
        lastLocation = location.getLocation();
        // The camera follows the user only while no parked location is known, so a saved spot
        // keeps the camera where onMapReady put it.
        if (parkedLatLang == null && null != lastLocation) {
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        }
        refreshCurrentPosition(lastLocation);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The camera choice below covers three cases: only the parked spot is known, only the
        // user's location is known, or both are known. If neither is known, the camera is not
        // moved.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        refreshCurrentPosition(lastLocation);
        if (parkedLatLang != null && lastLocation == null) {
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) {
            moveAndAnimateCamera(new LatLng((lastLocation.getLatitude() + parkedLatLang.latitude) / 2,
                    (lastLocation.getLongitude() + parkedLatLang.longitude) / 2), getZoom());
        }


    }

    @Override
    protected View getMapContainer() {
        return contentView;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_map_location;
    }
}
