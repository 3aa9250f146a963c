package com.nortetia.roav.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nortetia.adapt.level.CheckPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BLEConnManagerTest {

    private static BLEConnConfig config() {
        String s = BleChargerStandIn.SERVICE, w = BleChargerStandIn.WRITE_CHARACTERISTIC, n = BleChargerStandIn.NOTIFY_CHARACTERISTIC;
        return new BLEConnConfig.Builder()
                .handShakeCommand(new BLECommandConfig.Builder().sendService(s).sendCharacter(w).receiveService(s).receiveCharacter(n)
                        .sendCommand(BleChargerStandIn.HANDSHAKE_COMMAND).build())
                .hearBeatCommand(new BLECommandConfig.Builder().sendService(s).sendCharacter(w).receiveService(s).receiveCharacter(n)
                        .sendCommand(BleChargerStandIn.HEARTBEAT_COMMAND).build())
                .disConnectCommand(new BLECommandConfig.Builder().sendService(s).sendCharacter(w).receiveService(s).receiveCharacter(n)
                        .sendCommand(BleChargerStandIn.DISCONNECT_COMMAND).build())
                .build();
    }

    @Test
    public void connectsWithHandshakeAndReconnectsAfterLinkLoss() {
        Application app = RuntimeEnvironment.getApplication();
        CheckPermission.setApplicationContext(app);
        BleChargerStandIn charger = BleChargerStandIn.install(app, "C9:3B:03:00:00:01", BleChargerStandIn.SPECTRUM);
        BLEConnManager manager = BLEConnManager.getInstance();
        manager.init(app, config(), "C9:3B:03:00:00:01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(charger.isHandshakeDone());
        assertTrue(manager.isConnected());

        charger.dropLink();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(manager.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(manager.isConnected());
        assertEquals(2, charger.getConnectCount());
    }
}
