package com.zenvaria.app.roav.bt.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.bt.presenter.MainPresenter;
import com.zenvaria.app.roav.bt.view.DeviceViewPager;
import com.zenvaria.app.roav.bt.view.LocationPermissionDialog;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.app.roav.bt.view.MainView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Add-a-device screen (route /roav_bt/device): scans for the chargers the app serves, shows the
 * found ones in a pager and connects the picked one (MainPresenter does the work). When the
 * device's state manager reports the connection (event 2 for F2/F3, event 26 for
 * Spectrum/Halo/Lite) the screen opens that device's guide or main screen (by route), as the
 * splash screen does.
 */
public class DeviceConnectActivity extends AppCompatActivity implements MainView {

    /**
     * Request codes for the Bluetooth prompt and the permission request; they must differ so each
     * result handler can tell its own result apart.
     */
    private static final int REQUEST_OPEN_BT = 0x11;
    private static final int REQUEST_PERMISSION = 0x12;

    private MainPresenter presenter;
    private CommonPreferenceUtil commonPreferenceUtil;

    private RelativeLayout scanBgRl;
    private TextView scanTv;
    private TextView scanFailTv;
    private ProgressBar loadingSv;
    private ImageView deviceSearchIv;
    private RelativeLayout deviceRl;
    private DeviceViewPager viewPager;
    private ImageView deviceLeftIv;
    private ImageView deviceRightIv;
    private LinearLayout indicateLl;
    /**
     * Set once the device screen has been opened; it stops a second open and any late
     * connect-failure toast.
     */
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_device_connect);
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        scanBgRl = findViewById(R.id.scan_bg_rl);
        scanTv = findViewById(R.id.scan_tv);
        scanFailTv = findViewById(R.id.scan_fail_tv);
        loadingSv = findViewById(R.id.loading_sv);
        deviceSearchIv = findViewById(R.id.device_search_iv);
        deviceRl = findViewById(R.id.device_rl);
        viewPager = findViewById(R.id.device_view_pager);
        deviceLeftIv = findViewById(R.id.device_left_iv);
        deviceRightIv = findViewById(R.id.device_right_iv);
        indicateLl = findViewById(R.id.indicate_ll);
        findViewById(R.id.device_back_iv).setOnClickListener(v -> onBackPressed());

        // The presenter is built before the EventBus registration because onEventComming reads
        // presenter.type.
        presenter = new MainPresenter(this);
        presenter.attachView(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the scan; a connection in progress is left to finish.
        if (presenter.type != MainPresenter.ConnectType.CONNECTING) {
            presenter.cancelDiscovery();
            presenter.initPause();
            showIdle();
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike onStop, this stops the scan whatever the connect state, and unregisters to match
        // the register in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.cancelDiscovery();
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back clears the jump-device flag, as a successful open does.
        commonPreferenceUtil.setJumpDevice(false);
        finish();
    }

    /**
     * Returns to the idle scan state, with the pager hidden and the scan button usable again.
     */
    private void showIdle() {
        deviceRl.setVisibility(View.GONE);
        deviceSearchIv.setVisibility(View.VISIBLE);
        loadingSv.setVisibility(View.GONE);
        scanTv.setText(R.string.scan);
        scanBgRl.setEnabled(true);
    }

    @Override
    public RelativeLayout getScanBgRl() {
        return scanBgRl;
    }

    @Override
    public TextView getScanTv() {
        return scanTv;
    }

    @Override
    public TextView getScanFailTv() {
        return scanFailTv;
    }

    @Override
    public View getLoadingSv() {
        return loadingSv;
    }

    @Override
    public ImageView getDeviceSearchIv() {
        return deviceSearchIv;
    }

    @Override
    public RelativeLayout getDeviceRl() {
        return deviceRl;
    }

    @Override
    public DeviceViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public ImageView getDeviceLeftIv() {
        return deviceLeftIv;
    }

    @Override
    public ImageView getDeviceRightIv() {
        return deviceRightIv;
    }

    @Override
    public LinearLayout getIndicateLl() {
        return indicateLl;
    }

    /**
     * The scan button is disabled while scanning, so a second tap cannot start another scan.
     */
    @Override
    public void onDeviceSearch() {
        deviceRl.setVisibility(View.GONE);
        deviceSearchIv.setVisibility(View.VISIBLE);
        scanFailTv.setVisibility(View.INVISIBLE);
        scanTv.setText(R.string.bt_scanning);
        loadingSv.setVisibility(View.VISIBLE);
        scanBgRl.setBackground(getResources().getDrawable(R.drawable.icon_connect_p));
        scanBgRl.setEnabled(false);
    }

    @Override
    public void onDeviceConnected() {
        // Clears a failure left over from an earlier attempt before this one starts.
        presenter.setConnectFail(false);
        deviceLeftIv.setVisibility(View.INVISIBLE);
        deviceRightIv.setVisibility(View.INVISIBLE);
        indicateLl.setVisibility(View.GONE);
        scanTv.setText(R.string.connecting);
        loadingSv.setVisibility(View.VISIBLE);
        scanBgRl.setBackground(getResources().getDrawable(R.drawable.icon_connect_p));
        scanBgRl.setEnabled(false);
    }

    @Override
    public void onConnectFailed() {
        // A failure reported after the device screen opened, or while finishing, is dropped so no
        // toast shows over the next screen.
        if (isFinishing() || opened) {
            return;
        }
        Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
        presenter.setConnectFail(true);
        presenter.showConnected();
    }

    @Override
    public void openBT() {
        // The answer comes back to onActivityResult under REQUEST_OPEN_BT.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_OPEN_BT);
    }

    @Override
    public void openLocationPermission() {
        LocationPermissionDialog dialog = new LocationPermissionDialog(this);
        dialog.setOnClickInterface(new LocationPermissionDialog.onClickInterface() {
            @Override
            public void onAgreen() {
                ActivityCompat.requestPermissions(DeviceConnectActivity.this, scanPermissions(), REQUEST_PERMISSION);
            }

            // Declining does nothing, so no scan starts.
            @Override
            public void onCancle() {
            }
        });
        dialog.show();
    }

    /**
     * From Android 12 (API 31), scanning and connecting also need the BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT runtime permissions; earlier versions ask for location only.
     */
    private static String[] scanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // When presenter.isShowLocationPermission() holds, the scan goes ahead.
        if (presenter.isShowLocationPermission()) {
            // On a first run the Bluetooth stack waits for these permissions (as Splash does).
            if (presenter.getBluetoothDeviceManager() == null) {
                CustomApplication.getInstance().onGetPermission();
                presenter.initBluetooth();
            }
            presenter.doSearchDevice();
            return;
        }
        // A permission refused with "don't ask again" can only be granted in the app's settings.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                // The showing check keeps a repeated result from stacking a second settings
                // dialog.
                if (!presenter.isPermissionSettingDialogShowing()) {
                    presenter.showGoPermissionSettingDialog(this, getString(R.string.bt_permission_title),
                            getString(R.string.bt_permission_content));
                }
                // Stops at the first such permission, so at most one dialog is offered per result.
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled prompt leaves the screen as it was; on success the manager is
        // built before the scan that uses it.
        if (requestCode == REQUEST_OPEN_BT && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new OpenBluetooth());
            presenter.initBluetooth();
            presenter.doSearchDevice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComming(EventCenter eventCenter) {
        // In both events, state 1 is the connected state that opens the device screen.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (state.getState() == 1) {
                openDeviceScreen();
            }
        } else if (eventCenter.getEventCode() == 26) {
            F1BluetoothState state = (F1BluetoothState) eventCenter.getData();
            if (state.getState() == 1) {
                openDeviceScreen();
            }
        }
    }

    /**
     * Opens the connected device's first-run guide when the guide was never read, else its main
     * screen, from the name and address the state manager has just stored.
     */
    private void openDeviceScreen() {
        // Runs at most once, even when several state-1 events arrive, and only for a connection
        // this screen started.
        if (opened || presenter.type != MainPresenter.ConnectType.CONNECTING) {
            return;
        }
        opened = true;
        // Read before finish(), from the values the state manager has just stored.
        String name = commonPreferenceUtil.getBluetoothDeviceName();
        String mac = commonPreferenceUtil.getMacAddress();
        commonPreferenceUtil.setJumpDevice(false);
        if (!commonPreferenceUtil.isGuidePage()) {
            // A MAC whose header passes isCanConnectDevice with 0 gets the F2/F3 guide; any other
            // gets the /f1/guide route.
            if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(mac))) {
                // The F2/F3 first-run guide has no route: it is opened by its class name.
                startActivity(new Intent().setClassName(this, "com.zenvaria.app.roav.fmplayer.activity.GuideActivity"));
            } else {
                ARouter.getInstance().build("/f1/guide").navigation();
            }
        } else if (name.startsWith("Roav F2")) {
            // PreferenceUtil is initialised with the device name before the F2/F3 main screen
            // opens.
            PreferenceUtil.getIntance().init(this, name);
            ARouter.getInstance().build("/roav_f2/main").navigation();
        } else if (name.startsWith("Roav F3")) {
            PreferenceUtil.getIntance().init(this, name);
            ARouter.getInstance().build("/roav_f3/main").navigation();
        } else {
            // Any other device is saved to the "f4-app" store; CustomApplication.onGetPermission
            // reads "remote_device_address" from there to set up BLEConnManager.
            SPHelper sp = SPHelper.get(this, "f4-app");
            sp.putString("remote_device_name", name).apply();
            sp.putString("remote_device_address", mac).apply();
            ARouter.getInstance().build("/roav_f1/main").navigation();
        }
        // Every branch finishes, so going back from the device screen does not return here.
        finish();
    }
}
