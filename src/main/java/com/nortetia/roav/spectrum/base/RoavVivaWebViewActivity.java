package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.spectrum.R;
import com.qc.app.common.config.AppConfig;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;


/**
 * The web page screen of the Spectrum screens (chat with support, store page): the app's web view
 * screen, BaseWebViewActivity. Extras: "uri" (the page) and "title".
 */
public class RoavVivaWebViewActivity extends BaseWebViewActivity {

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, RoavVivaWebViewActivity.class);
        intent.putExtra("uri", url);
        intent.putExtra("title", title);
        // Starting an activity from a context that is not an Activity requires NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the support chat page for Spectrum chargers. */
    public static void startChatWithRoav(Context context) {
        startActivity(context, AppConfig.getChatUrl(context, "F1_"), context.getString(R.string.chat_with_roav));
    }
}
