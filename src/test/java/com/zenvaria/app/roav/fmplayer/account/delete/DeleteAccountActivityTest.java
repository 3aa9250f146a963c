package com.zenvaria.app.roav.fmplayer.account.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.LoginResponse;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.utils.ToastShowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, "test-app", "test-key");
        // The account calls read these AppConfig values, so they are set before any screen is
        // built.
        AppConfig.DOMAIN_ACCOUNT = server.baseUrl();
        AppConfig.DOMAIN_ACCOUNT_ID = "test-app";
        AppConfig.DOMAIN_ACCOUNT_KEY = "test-key";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Deleting the signed-in account: after confirming, the server removes it, the notice shows,
     * and two seconds later the stored session is gone and the screen closes.
     */
    @Test
    public void confirmedDeleteRemovesAccountAndSession() throws Exception {
        // Registering straight on the server gives a real session. Its "data" object holds the
        // token and email.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "registrations/")
                .header("X-Application-Name", "test-app").header("X-Application-Key", "test-key")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"email\":\"ann@example.com\",\"password\":\"secret123\"}")).build()).execute();
        String body = r.body().string();
        r.close();
        LoginResponse session = new Gson().fromJson(new Gson().fromJson(body, com.google.gson.JsonObject.class)
                .get("data"), LoginResponse.class);

        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The session is stored after the screen is built. The login check happens at click time,
        // not at creation.
        SPHelper.get(activity, "account").putString("auth_token", session.auth_token)
                .putString("email", session.email).apply();
        assertTrue(AccountUtils.isLogin(activity));

        activity.findViewById(R.id.btn_delete_account).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // The delete request runs off the main thread. This polls for the notice for up to 10 s,
        // idling the main looper every 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof ToastShowDialog) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.account_delete_forever), ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(R.id.toast_show_message)).getText().toString());
        // The session is still stored while the notice shows. It is cleared only after the delay.
        assertTrue(AccountUtils.isLogin(activity));

        // Running 2 s of looper time fires the delayed step that signs out and closes the screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(AccountUtils.isLogin(activity));
        assertTrue(activity.isFinishing());
        // Signing in again with the same credentials now gets 404, which shows the server removed
        // the account.
        assertEquals(404, new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "sessions/")
                .header("X-Application-Name", "test-app").header("X-Application-Key", "test-key")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"email\":\"ann@example.com\",\"password\":\"secret123\"}")).build()).execute().code());
    }
}
