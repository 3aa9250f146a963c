package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qc.app.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help: each family's help page opens from the server the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPagesComeFromTheServerSetting() {
        // Both families' pages must sit under DOMAIN_ROAV; the F2 and F3 pages differ only in the
        // file name.
        assertEquals(AppConfig.DOMAIN_ROAV + "UpLoader/roav/NEW/roav_help.html", loaded(HelpActivity.class));
        assertEquals(AppConfig.DOMAIN_ROAV + "UpLoader/roav/NEW/roav_F3_help.html",
                loaded(com.zenvaria.app.roav.fmplayer_f3.activity.HelpActivity.class));
    }

    private static String loaded(Class<? extends Activity> page) {
        Activity help = Robolectric.buildActivity(page).setup().get();
        // The WebView is taken as the second child of the layout's root, so reordering that layout
        // breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
    }
}
