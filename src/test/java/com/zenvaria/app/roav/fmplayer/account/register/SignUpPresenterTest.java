package com.zenvaria.app.roav.fmplayer.account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Each test runs against its own server, started on a free port and set into AppConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpPresenterTest {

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
     * Each sign-up uses a fresh activity. The loop stops at the first of three: the screen
     * finishes (accepted), an error text appears (refused), or 10 s pass.
     */
    private static SignUpActivity signUp(String email, String password) throws InterruptedException {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.mEmailInput.setText(email);
        activity.mPasswordInput.setText(password);
        activity.findViewById(R.id.sign_up_submit).performClick();
        TextView error = activity.findViewById(R.id.sign_up_error_msg);
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && error.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Returns without failing on timeout, so the caller's assertions report the outcome.
        return activity;
    }

    /**
     * Sign-up stores the new session as an e-mail account and opens the add-device screen; the
     * same e-mail a second time shows the server's error.
     */
    @Test
    public void signsUpOnceAndRefusesTakenEmail() throws Exception {
        CommonPreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).setInAppPosition(0);
        SignUpActivity first = signUp("ann@example.com", "abc12345");
        assertTrue(first.isFinishing());
        SPHelper stored = SPHelper.get(first, "account");
        assertEquals("ann@example.com", stored.getString("email"));
        assertEquals(2, stored.getInt("account_type"));
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The server keeps the first account for the whole test, so a new activity with the same
        // e-mail must be refused.
        SignUpActivity second = signUp("ann@example.com", "abc12345");
        // The error text is the server's message, shown as the server sent it.
        assertEquals("This e-mail is already registered.", ((TextView) second.findViewById(R.id.sign_up_error_msg)).getText().toString());
    }
}
