package com.zenvaria.app.roav.fmplayer.account.retrieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.qc.app.common.config.AppConfig;
import com.zenvaria.app.roav.fmplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Each test runs against its own server, started on a free port and set into AppConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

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
     * Runs main-looper tasks every 50 ms until done or 10 s have passed. It returns on timeout,
     * and the assertion after it reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** An unknown e-mail shows the server's error; a registered one gets the sent-link notice. */
    @Test
    public void errsForUnknownEmailAndConfirmsKnownOne() throws Exception {
        // The known e-mail is registered over plain HTTP, without the app. The response is only
        // closed, so its connection is released.
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "registrations/")
                .header("X-Application-Name", "test-app").header("X-Application-Key", "test-key")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"email\":\"ann@example.com\",\"password\":\"secret123\"}"))
                .build()).execute();
        r.close();
        RetrievePasswordActivity activity = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.retrieve_password_error_msg);

        activity.mEmailInput.setText("nobody@example.com");
        activity.findViewById(R.id.retrieve_password_submit).performClick();
        // The first answer must be shown before the second request goes out, so the two answers
        // can't be confused.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("No account is registered with this e-mail.", error.getText().toString());

        activity.mEmailInput.setText("ann@example.com");
        activity.findViewById(R.id.retrieve_password_submit).performClick();
        // Success shows an AlertDialog instead of the error text, so the wait is for a dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.account_retrieve_password_success),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
