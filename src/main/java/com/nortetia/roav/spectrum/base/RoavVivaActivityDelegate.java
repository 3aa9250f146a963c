/*
 * Helper that an AppCompatActivity holds to manage its support action bar. onCreate turns on the
 * Up arrow, the title and indicator setters act on the bar, and onOptionsItemSelected turns the
 * home item into onBackPressed. Every method that touches the bar does nothing when
 * getSupportActionBar returns null, as it does for an activity without an action bar.
 */
package com.nortetia.roav.spectrum.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 代理android support Library中的AppCompatActivity，能自动为activity的appBar添加返回按钮
 */
class RoavVivaActivityDelegate {

    private AppCompatActivity mActivity;

    public RoavVivaActivityDelegate(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        enableBackIndicator();
    }

    public void setTitle(CharSequence title) {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public void setTitle(int titleId) {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(titleId);
        }
    }

    /**
     * Returns true for the home item after back navigation; for any other item, the result comes
     * from the activity's own onOptionsItemSelected.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mActivity.onBackPressed();
            return true;
        }
        return mActivity.onOptionsItemSelected(item);
    }

    public void disableBackIndicator() {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void enableBackIndicator() {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);

        }
    }

    /**
     * Setting a custom indicator also turns the Up button on, so the icon shows without a separate
     * enableBackIndicator call.
     */
    public void setBackIndicator(int resId) {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(resId);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setBackIndicator(Drawable drawable) {
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
