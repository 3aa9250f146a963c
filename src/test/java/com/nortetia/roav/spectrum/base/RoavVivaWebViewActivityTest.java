package com.nortetia.roav.spectrum.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qc.app.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chat with Roav: the Spectrum chat opens the chat page of the server setting. */
@RunWith(RobolectricTestRunner.class)
public class RoavVivaWebViewActivityTest {

    @Test
    public void chatWithRoavOpensTheChatPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoavVivaWebViewActivity.startChatWithRoav(host);
        // The started intent is what the page activity is built from.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RoavVivaWebViewActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is the second child of the layout's root view; a change in the layout order
        // breaks this lookup.
        assertEquals(AppConfig.DOMAIN_ROAV + "chat/F1_en.html", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }
}
