package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.maps.MapsStandIn;

/** On the set-spot screen the confirm button stores the point under the map's centre as the parking spot. */
@RunWith(RobolectricTestRunner.class)
public class MapRecordLocationActivityTest {

    @Test
    public void confirmStoresPointUnderMapCentre() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen reads the chosen device name and its settings file when it opens, so both are
        // set first.
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("Roav F2");
        PreferenceUtil.getIntance().init(app, "Roav F2");
        // The map opens here, away from where the test drags it.
        FindCarConfigManager.getInstance().savedLatLang(new LatLng(40.7128, -74.006)); // where the car parked
        MapRecordLocationActivity screen = Robolectric.buildActivity(MapRecordLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The drag target lies 0.0022 degrees north and 0.004 degrees east of the parked point, so
        // a stored value equal to it shows the drag moved the centre.
        assertTrue(MapsStandIn.drag(screen.getWindow().getDecorView(), 40.7150, -74.0020));
        View confirm = screen.findViewById(R.id.btn_confirm);
        assertTrue(confirm.isShown()); // the phone has Google Play services
        confirm.performClick();
        LatLng stored = FindCarConfigManager.getInstance().getParkedLatLang();
        // 1e-5 degrees of latitude is about a metre.
        assertEquals(40.7150, stored.latitude, 1e-5); // within a pixel at the screen's zoom
        assertEquals(-74.0020, stored.longitude, 1e-5);
        // Confirming also closes the screen.
        assertTrue(screen.isFinishing());
    }
}
