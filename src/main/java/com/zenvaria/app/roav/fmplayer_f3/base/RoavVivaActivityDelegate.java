/*
 * Wraps an AppCompatActivity to manage its support action bar: the title, the up indicator and the
 * home item. Each action-bar method fetches the bar again on every call and returns without effect
 * when the activity has none. The owning activity has to forward onCreate and
 * onOptionsItemSelected to this class for these methods to take effect.
 */
package com.zenvaria.app.roav.fmplayer_f3.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 这里封装了AppCompatActivity基类，方便管理ActionBar
 */
class RoavVivaActivityDelegate  {

    private AppCompatActivity mActivity;


    public RoavVivaActivityDelegate(AppCompatActivity activity) {

        mActivity = activity;
    }

    /**
     * onCreate()生命周期
     */
    public void onCreate(Bundle savedInstanceState) {
        // Runs on creation, so the up arrow is shown unless disableBackIndicator is called later.
        enableBackIndicator();
    }

    public void setTitle(CharSequence title) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setTitle(int title) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the action bar's up button, and pressing it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            mActivity.onBackPressed();
            return true;
        }
        // Any other item is handed to the activity's own handler, and its result is returned.
        if (mActivity.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    public void disableBackIndicator() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public void enableBackIndicator() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    public void setBackIndicator(int resId) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        // Also enables the up display, because a custom indicator is not shown while home-as-up is
        // off.
        actionBar.setHomeAsUpIndicator(resId);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void setBackIndicator(Drawable drawable) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        // Same as the resource version, but the indicator is given as a drawable.
        actionBar.setHomeAsUpIndicator(drawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


}
