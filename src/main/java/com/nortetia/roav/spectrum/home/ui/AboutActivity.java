package com.nortetia.roav.spectrum.home.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.util.VersionUtils;

/**
 * The drawer's About: the app version and the serial of the current Spectrum/Halo/Lite, as
 * F3AutoReadConfigInstaller stores it ("f3_device_sn" of the device's preferences).
 */
public class AboutActivity extends BaseRoavVivaActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.f3_about);
        ((TextView) findViewById(R.id.tv_ware_info)).setText(getVersion());
        ((TextView) findViewById(R.id.sn_tv)).setText(getString(R.string.f3_sn) + VersionUtils.getValidSN());
    }

    private String getVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: version name "1.2.3" shows as "V 1.2.3".
            return "V " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package shows a bare "0", without the "V " prefix.
            return "0";
        }
    }
}
