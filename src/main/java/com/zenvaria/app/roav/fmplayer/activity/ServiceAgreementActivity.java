package com.zenvaria.app.roav.fmplayer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvaria.app.roav.fmplayer.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * Shows the service agreement until it is accepted. Accepting records it and hands back to the
 * splash screen, whose rules pick the next screen; declining leaves the app.
 */
public class ServiceAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        findViewById(R.id.agreement_accept).setOnClickListener(v -> {
            // Stored before SplashActivity starts, so its rules already see the agreement as
            // accepted.
            CommonPreferenceUtil.getIntance(this).setServiceAgreement(true);
            startActivity(new Intent(this, SplashActivity.class));
            // Finished so that back from the next screen does not return to the agreement.
            finish();
        });
        // Declining stores nothing, so the agreement stays unaccepted.
        findViewById(R.id.agreement_decline).setOnClickListener(v -> finish());
    }
}
