/*
 * Tip screen with its back indicator hidden. The close button and the back key both go through
 * onBackPressed, which finishes it with an exit animation to the bottom.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

/**
 * connected failed tip page
 */

public class ConnectionFailedTipActivity extends BaseRoavVivaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableBackIndicator();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_connection_failed_tip;
    }

    @Override
    protected void initViews() {
        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionFailedTipActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAction();
    }

    void finishAction() {
        finish();
        // Runs right after finish() to replace the default exit transition, using no enter
        // animation and sliding this screen out to the bottom.
        overridePendingTransition(0, R.anim.common_activity_out_to_bottom);

    }
}
