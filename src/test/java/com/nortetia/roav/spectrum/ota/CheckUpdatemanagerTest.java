package com.nortetia.roav.spectrum.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.FirmwareRoutes;
import standin.server.StandInServer;

/**
 * Each test starts its own server, and the upgrade URL points at it for the whole test.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatemanagerTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        // The upgrade URL is built from baseUrl(), so it can only be set after the server has
        // started.
        server = StandInServer.start(0, "test-app", "test-key");
        HttpUrls.UPGRADE_URL = server.baseUrl() + FirmwareRoutes.CHECK_PATH;
        app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().init(app);
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("ROAV SPECTRUM");
        // getDeviceHelper stores values per current device address (see DeviceSpUtilTest), so the
        // address must be written before the hardware value.
        SPHelper.get(app, "f4-app").putString("remote_device_address", "C9:3B:03:5A:10:F1").commit();
        // "H1" must match the hardware the firmware is published for below.
        DeviceSpUtil.getDeviceHelper(app).putString("deviceHardWare", "H1").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Spectrum firmware check goes through NetworkCenter to the server and stores that an update is due. */
    @Test
    public void newerFirmwareOnServerMarksUpdateNeeded() throws InterruptedException {
        // Version 1.2.0 is published as 1002000, which is above the 1001000 the device reports, so
        // the server's firmware counts as newer.
        server.firmware().publish("H1", 1002000, "1.2.0", "Fixes", false, new byte[]{1, 2, 3});
        AtomicReference<Object> answer = new AtomicReference<>();

        CheckUpdatemanager.getInstance().checkUpdatePositive(1001000, "check-1", subscriber(answer));

        Object result = await(answer);
        assertTrue(String.valueOf(result), result instanceof UpdateDataResponse);
        UpdateDataResponse response = (UpdateDataResponse) result;
        assertNotNull(response.full_package);
        assertEquals("1.2.0", response.app_version_name);
        assertTrue(CheckUpdatemanager.getInstance().getNeedUpdate());
    }

    /** A server error reaches the caller as an error and clears the update flag. */
    @Test
    public void unreachableServerClearsUpdateFlag() throws InterruptedException {
        // The flag is set first so the test can see the failed check clear it.
        CheckUpdatemanager.getInstance().saveNeedUpdate(true);
        server.stop();
        AtomicReference<Object> answer = new AtomicReference<>();

        CheckUpdatemanager.getInstance().checkUpdatePositive(1001000, "check-2", subscriber(answer));

        assertTrue(String.valueOf(await(answer)), answer.get() instanceof Throwable);
        assertTrue(!CheckUpdatemanager.getInstance().getNeedUpdate());
    }

    /**
     * onNext and onError both fill the same slot, so await returns whichever answer comes first: a
     * response or a Throwable.
     */
    private static Subscriber<UpdateDataResponse> subscriber(AtomicReference<Object> answer) {
        return new Subscriber<UpdateDataResponse>() {
            @Override
            public void onSubscribe(Subscription s) {
            }

            @Override
            public void onNext(UpdateDataResponse r) {
                answer.set(r);
            }

            @Override
            public void onError(Throwable t) {
                answer.set(t);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Polls about 5 s (250 rounds × 20 ms). Each round idles the main looper, so results posted to
     * the main thread get delivered.
     */
    private static Object await(AtomicReference<Object> answer) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (answer.get() != null) return answer.get();
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no answer from the firmware server");
        return null;
    }
}
