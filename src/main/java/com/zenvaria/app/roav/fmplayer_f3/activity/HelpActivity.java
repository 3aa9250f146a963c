package com.zenvaria.app.roav.fmplayer_f3.activity;

import com.qc.app.library.utils.other.Constants;

/** The "common issues" page of the F3 settings: the F3 help page (Constants.HELP_F3). */
public class HelpActivity extends com.zenvaria.app.roav.fmplayer_f2.activity.HelpActivity {

    /**
     * The only difference from the F2 screen it extends: which help page it opens.
     */
    @Override
    protected String helpPage() {
        return Constants.HELP_F3;
    }
}
