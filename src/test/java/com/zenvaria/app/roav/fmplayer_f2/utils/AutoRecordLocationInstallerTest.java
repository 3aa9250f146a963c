package com.zenvaria.app.roav.fmplayer_f2.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationChangeVo;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

/** When the F2 drops away the next fix becomes the parking spot and the app, in the background, says so. */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordLocationInstallerTest {

    @Test
    public void disconnectRecordsSpotAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("Roav F2");
        PreferenceUtil.getIntance().init(app, "Roav F2");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is marked enabled, as a device with location on would report it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The disconnect must come first. Only a fix that follows it is expected to become the
        // parking spot.
        new AutoRecordLocationInstaller(app).deviceDisconnect();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        // A small accuracy value, so the fix reads as a precise one.
        fix.setAccuracy(8);
        EventBus.getDefault().post(new LocationChangeVo(fix));

        LatLng spot = FindCarConfigManager.getInstance().getParkedLatLang();
        // A 1e-9 tolerance requires the stored spot to equal the fix exactly, not a rounded copy.
        assertEquals(52.52, spot.latitude, 1e-9);
        assertEquals(13.405, spot.longitude, 1e-9);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if nothing was posted, so a missing notification fails here before the
        // title check.
        ShadowNotification posted = shadowOf(shadowOf(nm).getAllNotifications().get(0));
        assertEquals(app.getString(com.zenvaria.app.roav.fmplayer_f2.R.string.f2_parke_mark_success), posted.getContentTitle().toString());
    }
}
