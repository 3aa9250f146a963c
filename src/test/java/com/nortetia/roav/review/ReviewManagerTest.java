package com.nortetia.roav.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.qc.app.common.utils.ReviewTitleFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** The review prompt and the campaigns, through ReviewManager and ReviewNetCenter against the stand-in review server. */
@RunWith(RobolectricTestRunner.class)
public class ReviewManagerTest {

    private StandInServer server;
    private Context app;
    private Activity activity;
    private final ReviewCheckInfo info = new ReviewCheckInfo.Builder()
            .appType("roav").deviceType("F2").romVersion("1.0").sn("SN1").build();
    private final AtomicReference<String> asked = new AtomicReference<>();
    private final AppReviewListener listener = new AppReviewListener() {
        @Override
        public void onGotoAppRateNeed() {
            asked.set("rate");
        }

        @Override
        public void onGotoAmazonNeed(CampaignPushCheckData data) {
            asked.set("campaign " + data.campaign_name);
        }

        @Override
        public void onChatWithRoavNeed() {
            asked.set("chat");
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; baseUrl() carries the one chosen.
        server = StandInServer.start(0, "test-app", "test-key");
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the phone the same id on every request in the test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        // Set before getInstance and init are used.
        ReviewManager.setContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the server's reply has produced a value. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. Each round runs the main looper so the
        // reply's callbacks can run there.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(20);
        }
        fail("no answer from the review server");
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * getLatestAlertDialog keeps returning the last dialog shown, so the earlier one is excluded
     * by identity.
     */
    private static AlertDialog awaitDialogAfter(AlertDialog previous) throws InterruptedException {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing() ? d : null;
        });
    }

    @Test
    public void reviewPromptShownOnceThenRecorded() throws Exception {
        ReviewManager manager = ReviewManager.getInstance();
        manager.init(app, true, false, ReviewTitleFactory.getReviewTitle(app));
        manager.startReview(activity, server.baseUrl(), info, listener);

        AlertDialog enjoy = awaitDialogAfter(null);
        assertEquals("Do you enjoy using this app?", shadowOf(enjoy).getMessage().toString());
        enjoy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog rate = awaitDialogAfter(enjoy);
        assertEquals("Would you rate the app in the store?", shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the listener callback posted by the click.
        ShadowLooper.idleMainLooper();
        assertEquals("rate", asked.get());

        // The answer is kept on the phone and recorded on the server: a new start asks nothing.
        manager.startReview(activity, server.baseUrl(), info, listener);
        // There is no value to wait for here, so 25 rounds of 20 ms, about half a second, let any
        // reply arrive and be handled.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The latest dialog is still the rate dialog, so the second start showed nothing.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void campaignShownThenStoredAsRead() throws Exception {
        server.review().addCampaign("spring", "Spring offer", "A charger for two.",
                "http://127.0.0.1/spring", null, null);
        ReviewManager manager = ReviewManager.getInstance();
        manager.init(app, false, false, ReviewTitleFactory.getReviewTitle(app));
        manager.startReview(activity, server.baseUrl(), info, listener);

        AlertDialog campaign = awaitDialogAfter(null);
        assertEquals("Spring offer", shadowOf(campaign).getTitle().toString());
        campaign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("campaign spring", asked.get());

        // Closing the dialog records the campaign; the settings list then reports it read.
        await(() -> {
            AtomicReference<CampaignGetListData> item = new AtomicReference<>();
            manager.getCampaignListResult(server.baseUrl(), info, new NetListener() {
                @Override
                public void onResponse(BaseCheckResponse response) {
                    List<CampaignGetListData> list = ((CampaignGetListResponse) response).getList();
                    // Only one campaign was added, so the first item is "spring"; an empty list
                    // would throw inside the callback.
                    item.set(list.get(0));
                }

                @Override
                public void onFailed() {
                }
            });
            try {
                CampaignGetListData d = await(item::get);
                // is_read comes as a string and counts as read only when it is "true".
                return "true".equals(d.is_read) ? d : null;
            } catch (InterruptedException e) {
                // The Supplier cannot throw a checked exception, so the interruption is wrapped.
                throw new IllegalStateException(e);
            }
        });
    }
}
