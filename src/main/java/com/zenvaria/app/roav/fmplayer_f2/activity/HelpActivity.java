package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.net.Uri;
import android.os.Bundle;

import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.Constants;
import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * The "common issues" page of the F2 settings: the help page (Constants.HELP) in the web view,
 * fetched from the server the app's setting names (AppConfig.DOMAIN_ROAV), not from the fixed
 * address written in Constants.
 */
public class HelpActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate because BaseWebViewActivity reads them
        // there. The keys must match its EXTRA_TITLE and EXTRA_URL.
        getIntent().putExtra("title", getString(R.string.f2_label_common_issues));
        // Only the path of helpPage(), without its leading slash, is appended, so DOMAIN_ROAV must
        // end with "/". For example, the path "/help/f2" becomes "help/f2".
        getIntent().putExtra("uri", AppConfig.DOMAIN_ROAV + Uri.parse(helpPage()).getPath().substring(1));
        super.onCreate(savedInstanceState);
    }

    /** The help page of this charger family. */
    protected String helpPage() {
        return Constants.HELP;
    }
}
