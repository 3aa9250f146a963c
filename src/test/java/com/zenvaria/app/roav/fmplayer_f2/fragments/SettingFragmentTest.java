package com.zenvaria.app.roav.fmplayer_f2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The F2 settings tab: campaigns, it lists the campaigns the review server holds; the
 * answer mode picked there reaches the charger.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * A fresh server per test. Its URL goes into a global field, so setUp and tearDown must pair
     * up.
     */
    private StandInServer server;
    private String domain;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, "test-app", "test-key");
        // AppConfig.DOMAIN_ROAV is static and shared by every later test, so the old value is kept
        // for tearDown to put back.
        domain = AppConfig.DOMAIN_ROAV;
        AppConfig.DOMAIN_ROAV = server.baseUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void tearDown() {
        // Restore the domain before stopping the server, so no later test is left pointing at a
        // stopped server.
        AppConfig.DOMAIN_ROAV = domain;
        server.stop();
    }

    @Test
    public void settingsTabShowsTheServersCampaign() throws Exception {
        // The campaign must exist before the home screen is built and asks for it.
        server.review().addCampaign("spring", "Spring offer", "A charger for two.", server.baseUrl() + "campaign/spring.html", null, null);
        F2MainActivity home = Robolectric.buildActivity(F2MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tab_setting_rb).performClick();
        TextView first = home.findViewById(R.id.tv_campaign_first);
        // The campaign list arrives in real time rather than on the looper alone. This waits up to
        // 250 × 20 ms = 5 s, draining the main looper each round so the answer can reach the view.
        for (int i = 0; i < 250 && !first.isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.isShown());
        assertEquals("Spring offer", first.getText().toString());
    }

    @Test
    public void answerModePickedReachesTheCharger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth connect and scan need these runtime permissions on newer API levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        PreferenceUtil.getIntance().init(app, chargers.f2.name);
        ((CustomApplication) app).initBluetoothManager(); // as onGetPermission does, with the F2's state manager only (a singleton: an F3 one made here would keep this test's context for later tests)
        F2BluetoothStateManager.getInstance(app);
        Robolectric.buildService(BluetoothStateService.class).create();
        chargers.comeIntoRange(chargers.f2);
        // Connects through the same manager the app uses, so the settings screen drives this link.
        BluetoothTransferUtils.getInstance().getBluetoothDeviceManager().connect(chargers.device(chargers.f2));
        await("F2 linked", () -> BluetoothTransferUtils.getInstance().isLibConnected());
        ActivityController<F2MainActivity> screen = Robolectric.buildActivity(F2MainActivity.class,
                new Intent(app, F2MainActivity.class).putExtra("connect_jump_flag", 2)).setup();
        F2MainActivity home = screen.get();
        home.findViewById(R.id.tab_setting_rb).performClick();

        home.findViewById(R.id.new_setting_rl3).performClick();
        ListView modes = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The position and the child index must agree. Both are 2 here.
        modes.performItemClick(modes.getChildAt(2), 2, 2); // "Phone"
        // The dialog only queues the change, so the test waits until the charger's own description
        // shows it.
        await("answer mode Phone at the charger", () -> chargers.f2.describe().contains(" 16=[2]"));

        // The screen is torn down before the charger leaves. The final wait leaves the shared
        // Bluetooth singleton disconnected for later tests.
        screen.pause().stop().destroy();
        chargers.goAway();
        await("disconnected", () -> !BluetoothTransferUtils.getInstance().isConnected());
    }

    /** The list among a dialog's views (the F3 settings test finds its list here too). */
    public static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The instanceof test stops the loop at once for a plain View, so leaves end the
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
