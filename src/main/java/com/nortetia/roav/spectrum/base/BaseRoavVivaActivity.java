package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.qc.app.library.ui.BaseAppManager;

/**
 * Screen base of the spectrum and account screens: BaseActivity plus an action bar with a back
 * arrow that acts as the back button. Its screens are on BaseAppManager's list, which the app's
 * exit finishes.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private RoavVivaActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is made after super.onCreate and before any menu event reaches
        // onOptionsItemSelected.
        mDelegate = new RoavVivaActivityDelegate(this);
        mDelegate.onCreate(savedInstanceState);
        BaseAppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Taken off the exit list first, so the exit no longer reaches a screen already being
        // destroyed.
        BaseAppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the back arrow goes to the delegate. Other items keep the default handling.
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
