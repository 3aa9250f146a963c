package com.nortetia.roav.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BLEConnManagerTest {

    /** Spectrum connection: the saved charger is connected after the handshake and reconnected after a drop. */
    @Test
    public void connectsWithHandshakeAndReconnectsAfterLinkLoss() {
        BleChargerStandIn charger = SpectrumPhone.start(RuntimeEnvironment.getApplication(), BleChargerStandIn.SPECTRUM);
        BLEConnManager manager = BLEConnManager.getInstance();
        // Two seconds of looper time let the connect and the handshake finish before the first
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(charger.isHandshakeDone());
        assertTrue(manager.isConnected());

        charger.dropLink();
        // Half a second shows the drop but comes before the reconnect, which the next three
        // seconds allow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(manager.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(manager.isConnected());
        // One connect at start plus one reconnect after the drop; a retry loop would raise the
        // count.
        assertEquals(2, charger.getConnectCount());
    }
}
