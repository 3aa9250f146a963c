package com.nortetia.roav.spectrum.home.ui;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetia.roav.spectrum.R;
import com.qc.app.common.config.AppConfig;

/**
 * Guide page telling the user how to keep the phone's battery optimiser from stopping the app
 * (opened when keep-alive failed). The page for this phone's maker is served under the Roav
 * domain at /&lt;maker&gt;/guide.html.
 */
public class KeepAliveGuideWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_alive_guide);
        findViewById(R.id.keep_alive_guide_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.keep_alive_guide_web);
        // A plain WebViewClient keeps page links inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The maker "xiaomi" maps to the folder "miui". Every other maker uses its lower-cased
        // name as the folder.
        String maker = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? "miui" : Build.MANUFACTURER.toLowerCase();
        webView.loadUrl(AppConfig.DOMAIN_ROAV + String.format("/%s/guide.html", maker));
    }
}
