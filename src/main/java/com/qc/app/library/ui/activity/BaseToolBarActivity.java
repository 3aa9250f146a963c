/*
 * Abstract activity base whose subclasses report toolbar support and can install a toolbar as
 * action bar with up navigation.
 */
package com.qc.app.library.ui.activity;

import androidx.appcompat.widget.Toolbar;

public abstract class BaseToolBarActivity extends BaseAppCompatActivity {
    public abstract boolean providesActivityToolbar();

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
