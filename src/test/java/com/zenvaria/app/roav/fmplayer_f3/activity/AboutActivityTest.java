package com.zenvaria.app.roav.fmplayer_f3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qc.app.common.utils.HttpUrls;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F3 about: terms and privacy open their pages, on this machine's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void termsAndPrivacyOpenTheirPagesInTheWebView() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // Each link is checked through to the URL the web screen actually loads.
        assertEquals(HttpUrls.TERMS_OF_SERVICE, openedUrl(about, R.id.term_of_service));
        assertEquals(HttpUrls.PRIVACY_POLICY, openedUrl(about, R.id.privacy_policy));
        // The URL doubles as the failure message. The check pins the pages to the local server
        // rather than the public one.
        assertTrue(HttpUrls.TERMS_OF_SERVICE, HttpUrls.TERMS_OF_SERVICE.startsWith("http://127.0.0.1"));
    }

    /** The title's back arrow (joined only when the layout gives one) closes the screen. */
    @Test
    public void titleArrowGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.left_tv).performClick();

        assertTrue(about.isFinishing());
    }

    private static String openedUrl(AboutActivity about, int linkId) {
        about.findViewById(linkId).performClick();
        // getNextStartedActivity removes the intent, so the second link's call sees only its own
        // start.
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The page screen is built from the started intent, so the extras it reads are the ones
        // the link sent.
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, started).setup().get();
        WebView webView = findWebView(page.getWindow().getDecorView());
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
