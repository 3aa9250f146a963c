package com.nortetia.roav.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.GoogleApiAvailability;

import com.nortetia.roav.location.output.notification.LocationNotificationParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiLocationServiceTest {

    private Application app;
    /**
     * Counts down on the one fix the test waits for. posted is set before the countdown, so it is
     * set once the wait ends.
     */
    private final CountDownLatch fix = new CountDownLatch(1);
    private Location posted;

    /**
     * Only called while this instance is registered on the default bus, from setUp until tearDown.
     */
    @Subscribe
    public void onLocationChange(LocationChangeVo vo) {
        posted = vo.getLocation();
        fix.countDown();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // These statics feed the service's foreground notification and must be set before the
        // service starts; they stay set for later tests.
        LocationNotificationParams.packageName = app.getPackageName();
        LocationNotificationParams.channelId = "location";
        LocationNotificationParams.channelName = "Location";
        LocationNotificationParams.notificationId = 7;
        LocationNotificationParams.notificationIcon = android.R.drawable.ic_menu_mylocation;
        LocationNotificationParams.notificationColor = android.R.color.white;
        // Gives the package a MAIN/LAUNCHER activity, so a launcher query for this package
        // resolves to one entry.
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = app.getPackageName();
        launcher.name = "Launcher";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = launcher;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), info);
        // What the manifest declares for Play services (a lead manifest entry).
        Bundle meta = new Bundle();
        meta.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Registered last and removed in tearDown, so no test instance stays on the shared default
        // bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starting a request sends the service a config (15 intervals of timeout, the fused provider
     * with the others as the phone has Play services); the service runs it and a GPS fix comes
     * back as a LocationChangeVo and as the wrapper's last location.
     */
    @Test
    public void requestRunsThroughServiceToFix() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so the service can take GPS fixes; simulated locations come in on this
        // provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationManagerWrapper.startLocationRequest(app, 2000);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MultiLocationService.class), intent.getComponent());
        LocationRequestConfig config = intent.getParcelableExtra("LOCATION_REQUEST_CONFIG");
        assertEquals(2000, config.getInterval());
        // The timeout is 15 intervals: 15 × 2000 ms = 30000 ms.
        assertEquals(30000, config.getTimeout());
        assertEquals(0, config.getStrategy());
        assertTrue(config.isRetryAfterTimeOut());

        ServiceController<MultiLocationService> service = Robolectric.buildService(MultiLocationService.class, intent)
                .create().startCommand(0, 1);
        // Creating the service makes it the instance returned by getInstance.
        assertSame(service.get(), MultiLocationService.getInstance());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(52.52);
        gps.setLongitude(13.40);
        gps.setAccuracy(8);
        gps.setTime(System.currentTimeMillis());
        // Time, accuracy and elapsed realtime make the location complete, as Android requires of a
        // reported fix.
        gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Five seconds of wall-clock time, because the library's location thread runs in real
        // time.
        long end = System.currentTimeMillis() + 5000;
        while (fix.getCount() > 0 && System.currentTimeMillis() < end) {
            // Registration runs on the library's own location thread: wait until it has happened.
            shadowOf(lm).simulateLocation(gps);
            // Runs what was posted to the main thread, where the LocationChangeVo is delivered.
            ShadowLooper.idleMainLooper();
            fix.await(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(posted);
        assertEquals(52.52, posted.getLatitude(), 1e-9);
        // The wrapper keeps the same fix as its last location.
        assertEquals(52.52, LocationManagerWrapper.getLastLocaton(app).getLatitude(), 1e-9);

        // Destroyed here so the service and its location thread do not carry into later tests.
        service.destroy();
    }

    /**
     * The phone's last fix: of a GPS fix ten minutes old and a fresh network fix, the fresh one is
     * taken.
     */
    @Test
    public void lastLocationTakesTheNewerFix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(52.52);
        // 10 × 60 × 1000 = 600,000 ms, ten minutes before now.
        gps.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(48.85);
        network.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);

        Location last = LocationUtils.getLastLocation(app);
        assertNotNull(last);
        // 48.85 is the network fix, taken for being newer even though the other fix comes from
        // GPS.
        assertEquals(48.85, last.getLatitude(), 1e-9);
    }
}
