package com.zenvaria.app.roav.fmplayer.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.facebook.FacebookActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Each test starts its own server on a port the system picks and points the app's static settings
 * at it, so every request the app makes goes to this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The same application name and key are put into AppConfig below, so the app's requests
        // carry what the server was started with.
        server = StandInServer.start(0, "test-app", "test-key");
        // AppConfig fields are static and outlive a test, so every test class sets them again
        // before the app sends anything.
        AppConfig.DOMAIN_ACCOUNT = server.baseUrl();
        // The Google code exchange is pointed here too; otherwise it would use whatever address
        // AppConfig held before.
        AppConfig.GOOGLE_TOKEN_URL = server.baseUrl() + "oauth2/v4/token";
        AppConfig.DOMAIN_ACCOUNT_ID = "test-app";
        AppConfig.DOMAIN_ACCOUNT_KEY = "test-key";
    }

    @After
    public void stopServer() {
        // Stopped after each test, so the next test starts with a fresh server and no accounts
        // from this one.
        server.stop();
    }

    /**
     * Google sign-in: the sign-in's server auth code is traded at the token address (a setting
     * that points at this machine, not an outside host), the access token signs in at
     * third_party_sessions/, and the session is stored as a Google account (type 1).
     */
    @Test
    public void googleSignInTradesAuthCodeAndStoresSession() throws Exception {
        // In-app position 0 means no device is known yet.
        CommonPreferenceUtil.getIntance(org.robolectric.RuntimeEnvironment.getApplication()).setInAppPosition(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_google).performClick();
        // Runs what the click posted, so the Google launch is under way before its answer is
        // broadcast.
        ShadowLooper.idleMainLooper();

        // the provider's answer, as TranslucentGoogleLaunchActivity relays it
        String code = server.account().issueGoogleAuthCode("gina@example.com");
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"gina@example.com\",\"serverAuthCode\":\""
                + code + "\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[\"email\"]}");
        // setPackage makes the broadcast explicit, so only this app's receivers get it.
        activity.sendBroadcast(new Intent(TranslucentGoogleLaunchActivity.ACTION_RESULT)
                .setPackage(activity.getPackageName()).putExtra("googleSignInAccount", account));
        assertSignedIn(activity, "gina@example.com", 1);
    }

    /**
     * Facebook sign-in through the SDK: it opens Facebook's login page in FacebookActivity, the
     * page's OAuth answer carries an access token the server issued, the SDK's login result
     * reaches the app, which signs in at third_party_sessions/ and stores a Facebook account (type 0).
     */
    @Test
    public void facebookSignInThroughTheSdkStoresSession() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A PackageInfo for com.facebook.katana is installed in the shadow package manager, so
        // lookups for the Facebook app find it.
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        facebookApp.applicationInfo = new ApplicationInfo();
        facebookApp.applicationInfo.packageName = facebookApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebookApp);
        // Granted so the SDK's login isn't stopped for lack of the network permission.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        CommonPreferenceUtil.getIntance(app).setInAppPosition(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_facebook).performClick();
        ShadowLooper.idleMainLooper();

        // The SDK starts FacebookActivity for a result. Robolectric only records that start, so
        // the test builds the activity itself from the recorded intent.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        // Set before setup, so FacebookActivity has a calling activity from the start. Its result
        // is handed back by hand below.
        shadowOf(facebook.get()).setCallingActivity(activity.getComponentName());
        facebook.setup();
        // the login page's answer: a token of this server and a signed request naming user 7
        WebView page = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token="
                + server.account().issueThirdPartyToken("facebook", "fiona@example.com")
                + "&expires_in=5184000&signed_request=c2ln.eyJ1c2VyX2lkIjoiNyJ9");
        ShadowLooper.idleMainLooper();
        // The SDK finishes FacebookActivity once it has the token. Without that, no result reaches
        // LoginActivity.
        assertTrue(facebook.get().isFinishing());
        // Robolectric doesn't pass results between activities by itself, so the result code and
        // intent are handed over by hand.
        shadowOf(activity).receiveResult(login.intent, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        assertSignedIn(activity, "fiona@example.com", 0);
    }

    /** The server's answer arrives, the login screen closes and the session is stored. */
    private static void assertSignedIn(LoginActivity activity, String email, int accountType) throws InterruptedException {
        // Polls for up to 10 s, every 50 ms, running main-looper tasks each time so answers posted
        // to the main thread are handled.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A timeout fails here, before the stored values are read.
        assertTrue(activity.isFinishing());
        SPHelper stored = SPHelper.get(activity, "account");
        assertEquals(email, stored.getString("email"));
        // Account types as these tests use them: 1 is Google, 0 is Facebook, 2 is e-mail.
        assertEquals(accountType, stored.getInt("account_type"));
    }
}
