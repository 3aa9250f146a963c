package com.zenvaria.app.roav.fmplayer_f3.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Screen base of the F2/F3 screens: BaseActivity plus an action bar whose back arrow acts as the
 * back button. A screen that returns true from isApplyStatusBarTranslucency draws under a
 * translucent status bar.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private RoavVivaActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so an override must not depend on anything set up in
        // onCreate.
        if (isApplyStatusBarTranslucency()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // The delegate exists only from here on. onOptionsItemSelected depends on it.
        mDelegate = new RoavVivaActivityDelegate(this);
        mDelegate.onCreate(savedInstanceState);
    }

    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's back arrow goes to the delegate. Every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            return mDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
