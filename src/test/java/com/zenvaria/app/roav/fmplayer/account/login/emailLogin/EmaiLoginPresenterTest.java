package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Each test runs against its own server, started on a free port and set into AppConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class EmaiLoginPresenterTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, "test-app", "test-key");
        AppConfig.DOMAIN_ACCOUNT = server.baseUrl();
        AppConfig.DOMAIN_ACCOUNT_ID = "test-app";
        AppConfig.DOMAIN_ACCOUNT_KEY = "test-key";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs main-looper tasks every 50 ms until done or 10 s have passed. It returns on timeout
     * without failing, so the assertion after it reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * mEmailInput and mPasswordInput are read as fields, which needs the test to be in the
     * activity's package.
     */
    private static void submit(LoginWithEmailActivity activity, String email, String password) {
        activity.mEmailInput.setText(email);
        activity.mPasswordInput.setText(password);
        activity.findViewById(R.id.login_submit).performClick();
    }

    /**
     * Email login: a wrong password shows the server's message and stores nothing; the right one
     * stores the session under "account" and, with no device known yet (in-app position 0),
     * opens the add-device screen.
     */
    @Test
    public void logsInAgainstServerAndOpensDeviceScreen() throws Exception {
        server.account();
        // an account made through the sign-up endpoint beforehand
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "registrations/")
                .header("X-Application-Name", "test-app").header("X-Application-Key", "test-key")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"email\":\"ann@example.com\",\"password\":\"secret123\"}"))
                .build()).execute();
        // 201 means the registration was made. With any other code the later login can't succeed.
        assertEquals(201, r.code());
        r.close();

        CommonPreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).setInAppPosition(0);
        ActivityController<LoginWithEmailActivity> controller = Robolectric.buildActivity(LoginWithEmailActivity.class).setup();
        LoginWithEmailActivity activity = controller.get();
        TextView error = activity.findViewById(R.id.login_error_msg);

        submit(activity, "ann@example.com", "wrong-pass");
        // Waits for the error text instead of a fixed time. An empty error view means the server
        // hasn't answered yet.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("The password is wrong.", error.getText().toString());
        assertFalse(AccountUtils.isLogin(activity));
        // A refused login must start no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit(activity, "ann@example.com", "secret123");
        // The activity finishing is the sign that the right password was taken.
        waitFor(() -> activity.isFinishing());
        assertTrue(AccountUtils.isLogin(activity));
        SPHelper account = SPHelper.get(activity, "account");
        // Email login stores the address as recent_login_email, while the Google, Facebook and
        // sign-up tests read "email".
        assertEquals("ann@example.com", account.getString("recent_login_email"));
        assertEquals(2, account.getInt("account_type"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
    }
}
