package com.nortetia.roav.spectrum.home.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.ChargeInitManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.library.utils.other.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The Spectrum home screen shows the device page for a saved charger. */
    @Test
    public void savedDeviceShowsHomeFragment() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().init(app);
        SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        SPHelper.get(app, "f4-app").putString("remote_device_name", BleChargerStandIn.SPECTRUM)
                .putString("remote_device_address", SpectrumPhone.ADDRESS).commit();

        assertTrue(shownPage() instanceof HomeFragment);
    }

    /** With no saved charger the home screen shows the no-device page. */
    @Test
    public void noDeviceShowsNoDeviceFragment() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().init(app);
        SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);

        assertTrue(shownPage() instanceof NoDeviceFragment);
    }

    /**
     * Each test builds HomeActivity here and returns the fragment in the content frame.
     */
    private Fragment shownPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The maps page (find car) needs the Play services version the manifest declares.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Existing metadata is kept and only the Play services version is added.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Installed before the activity is built.
        ChargeInitManager.getInstance().install(app);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs pending work, so the page fragment is committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
    }
}
