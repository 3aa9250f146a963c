package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Screen base of the spectrum and account screens: BaseActivity plus an action bar with a back
 * arrow that acts as the back button.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private RoavVivaActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = new RoavVivaActivityDelegate(this);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return mDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the back arrow, for screens the user must not leave that way.
     */
    protected void disableBackIndicator() {
        mDelegate.disableBackIndicator();
    }
}
