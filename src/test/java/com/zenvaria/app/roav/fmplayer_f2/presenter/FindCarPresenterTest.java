package com.zenvaria.app.roav.fmplayer_f2.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.view.IFindCarView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car-finder tab is told how far the phone's fix is from the stored parking spot. */
@RunWith(RobolectricTestRunner.class)
public class FindCarPresenterTest {
    /**
     * Stays -1 unless onDistanceChange is called. A missing callback therefore fails the assertion
     * rather than matching.
     */
    private int distance = -1;

    @Test
    public void fixGivesDistanceToParkedSpot() {
        Application app = RuntimeEnvironment.getApplication();
        // The device name is set in both preference stores so the F2 settings are the ones read.
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("Roav F2");
        PreferenceUtil.getIntance().init(app, "Roav F2");
        // The parked spot must be stored before the presenter is created and the fix is posted.
        FindCarConfigManager.getInstance().savedLatLang(new LatLng(52.52, 13.405));
        FindCarPresenter presenter = new FindCarPresenter(new IFindCarView() {
            public void onLeftTimeChange(String timeStr) { }
            public void onParkLastTimeChange(String timeStr) { }
            public void onInCarLastTimeChange(String timeStr) { }
            public void onPhotoExistChange() { }
            public void onChargerStateChange(int chargeState) { }
            public void onDistanceChange(int level, float dis) { distance = level; }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.521);
        fix.setLongitude(13.405);
        // The fix is 0.001° of latitude north of the spot. 0.001 × 111.2 km per degree ≈ 111 m,
        // the level asserted below.
        EventBus.getDefault().post(new LocationChangeVo(fix));
        // Unregistering afterwards keeps this presenter from answering events posted by later
        // tests on the default EventBus.
        presenter.onDestroy();
        assertEquals(111, distance);
    }
}
