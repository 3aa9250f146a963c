package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetia.roav.spectrum.R;
import com.qc.app.common.config.AppConfig;


/**
 * Shows a web page of the Spectrum screens (chat with support, store page) inside the app, under
 * an optional title. Extras: "uri" (the page) and "title".
 */
public class RoavVivaWebViewActivity extends AppCompatActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URI = "uri";

    private WebView webView;

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, RoavVivaWebViewActivity.class);
        intent.putExtra(EXTRA_URI, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the support chat page for Spectrum chargers. */
    public static void startChatWithRoav(Context context) {
        startActivity(context, AppConfig.getChatUrl(context, "F1_"), context.getString(R.string.chat_with_roav));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_webview);
        TextView titleView = findViewById(R.id.spectrum_webview_title);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        webView = findViewById(R.id.spectrum_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URI);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
