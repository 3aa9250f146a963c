package com.zenvaria.app.roav.fmplayer_f2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.qc.app.common.config.AppConfig;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Job 45 (campaigns): the F2 settings tab lists the campaigns the review server holds. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private StandInServer server;
    private String domain;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, "test-app", "test-key");
        domain = AppConfig.DOMAIN_ROAV;
        AppConfig.DOMAIN_ROAV = server.baseUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void tearDown() {
        AppConfig.DOMAIN_ROAV = domain;
        server.stop();
    }

    @Test
    public void settingsTabShowsTheServersCampaign() throws Exception {
        server.review().addCampaign("spring", "Spring offer", "A charger for two.", server.baseUrl() + "campaign/spring.html", null, null);
        F2MainActivity home = Robolectric.buildActivity(F2MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tab_setting_rb).performClick();
        TextView first = home.findViewById(R.id.tv_campaign_first);
        for (int i = 0; i < 250 && !first.isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.isShown());
        assertEquals("Spring offer", first.getText().toString());
    }
}
