package com.zenvaria.app.roav.bt.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;

/**
 * View of the add-a-device screen, driven by bt.presenter.MainPresenter: the views it updates
 * and the screen changes it asks for.
 */
public interface MainView extends MvpView {

    /**
     * The presenter reads and changes these views directly, as well as through the callbacks
     * below, so both must agree on the view states.
     */
    RelativeLayout getScanBgRl();

    TextView getScanTv();

    TextView getScanFailTv();

    View getLoadingSv();

    ImageView getDeviceSearchIv();

    RelativeLayout getDeviceRl();

    DeviceViewPager getViewPager();

    ImageView getDeviceLeftIv();

    ImageView getDeviceRightIv();

    LinearLayout getIndicateLl();

    /** A scan has started. */
    void onDeviceSearch();

    /** A connection to the picked device has been requested. */
    void onDeviceConnected();

    /** The requested connection did not come up in time. */
    void onConnectFailed();

    /** Bluetooth is off: ask the user to turn it on. */
    void openBT();

    /** Scanning needs the location (and on Android 12+ Bluetooth) permissions. */
    void openLocationPermission();
}
