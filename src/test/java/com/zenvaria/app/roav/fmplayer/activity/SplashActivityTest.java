package com.zenvaria.app.roav.fmplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.utils.storage.SPHelper;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Started activities are only recorded on the application. Each test builds the next screen itself
 * from the recorded intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** Fresh install: the agreement; accepting it hands back to Splash, which then picks login. */
    @Test
    public void routesThroughAgreementToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.appRunState = false; // a fresh start: no home screen of an earlier test runs
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash picks its next screen only after a delay on the main looper. 600 ms of looper
        // time lets it pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceAgreementActivity.class.getName(), next.getComponent().getClassName());

        // The agreement screen is built from the very intent Splash sent.
        ServiceAgreementActivity agreement = Robolectric.buildActivity(ServiceAgreementActivity.class, next).setup().get();
        agreement.findViewById(R.id.agreement_accept).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        // Splash is rebuilt from the agreement's intent, so it sees what the agreement sent.
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A stored session whose expiry (ms since 1970, as the server sends it) has passed ends on the next start. */
    @Test
    public void expiredSessionIsLoggedOutOnStart() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.appRunState = false;
        // With the agreement already accepted, Splash goes straight to the session check.
        CommonPreferenceUtil.getIntance(app).setServiceAgreement(true);
        SPHelper.get(app, "account").putString("auth_token", "t-1").putString("email", "a@example.com")
                .putString("token_expires_at", String.valueOf(System.currentTimeMillis() - 1000)).apply();

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(AccountUtils.isLogin(app));
        // Logging out empties the stored e-mail and doesn't keep the old one.
        assertEquals("", SPHelper.get(app, "account").getString("email"));
        CommonPreferenceUtil.getIntance(app).setServiceAgreement(false); // the singleton outlives the test
    }

    /** A stored charger with no guide of its own (a BLE address, no known name): the start still opens a screen. */
    @Test
    public void startWithUnreadGuideOfOtherChargerOpensAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.appRunState = false;
        // Granted up front, so no permission request interrupts the start.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        CommonPreferenceUtil prefs = CommonPreferenceUtil.getIntance(app);
        prefs.setServiceAgreement(true);
        // setSkip and the stored address make Splash start with a known charger.
        prefs.setSkip(true);
        prefs.setMacAddress("D0:11:22:33:44:55");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The test checks only that some screen opens, not which one.
            assertNotNull(shadowOf(app).getNextStartedActivity().getComponent());
        } finally { // the singleton outlives the test
            prefs.setServiceAgreement(false);
            prefs.setSkip(false);
            prefs.setMacAddress("");
        }
    }
}
