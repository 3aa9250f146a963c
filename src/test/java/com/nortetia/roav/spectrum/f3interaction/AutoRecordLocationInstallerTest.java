package com.nortetia.roav.spectrum.f3interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.ChargeInitManager;
import com.nortetia.roav.spectrum.R;
import com.qc.app.library.utils.other.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordLocationInstallerTest {

    /** When the Spectrum drops away and no fix comes within the locating time, the app, in the background, says it could not mark the spot. */
    @Test
    public void disconnectWithoutFixEndsInFailedNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised before the installer and the connection use it.
        ContextUtils.getInstance().init(app);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on, but no location is ever simulated, so no fix can arrive.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        ChargeInitManager.getInstance().install(app);
        // Three seconds for the connect and the handshake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(charger.isConnected());

        charger.setInRange(false);
        // Twenty seconds must be longer than the locating time, so that it runs out without a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failed notice is posted with id 1.
        Notification posted = shadowOf(nm).getNotification(1);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.failed_to_mark), shadowOf(posted).getContentTitle().toString());
    }
}
