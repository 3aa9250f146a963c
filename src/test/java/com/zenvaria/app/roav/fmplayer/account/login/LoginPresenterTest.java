package com.zenvaria.app.roav.fmplayer.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortetia.roav.auth.google.TranslucentGoogleLaunchActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.fmplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, "test-app", "test-key");
        AppConfig.DOMAIN_ACCOUNT = server.baseUrl();
        AppConfig.GOOGLE_TOKEN_URL = server.baseUrl() + "oauth2/v4/token";
        AppConfig.DOMAIN_ACCOUNT_ID = "test-app";
        AppConfig.DOMAIN_ACCOUNT_KEY = "test-key";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Google sign-in: the sign-in's server auth code is traded at the token address (a setting
     * that points at this machine, not an outside host), the access token signs in at
     * third_party_sessions/, and the session is stored as a Google account (type 1).
     */
    @Test
    public void googleSignInTradesAuthCodeAndStoresSession() throws Exception {
        CommonPreferenceUtil.getIntance(org.robolectric.RuntimeEnvironment.getApplication()).setInAppPosition(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_google).performClick();
        ShadowLooper.idleMainLooper();

        // the provider's answer, as TranslucentGoogleLaunchActivity relays it
        String code = server.account().issueGoogleAuthCode("gina@example.com");
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"gina@example.com\",\"serverAuthCode\":\""
                + code + "\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[\"email\"]}");
        activity.sendBroadcast(new Intent(TranslucentGoogleLaunchActivity.ACTION_RESULT)
                .setPackage(activity.getPackageName()).putExtra("googleSignInAccount", account));

        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        SPHelper stored = SPHelper.get(activity, "account");
        assertEquals("gina@example.com", stored.getString("email"));
        assertEquals(1, stored.getInt("account_type"));
    }
}
