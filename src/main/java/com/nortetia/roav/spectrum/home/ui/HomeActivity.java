/*
 * Hosts the app's main screen: a drawer holding a user-center fragment, and a content frame that
 * shows either a device home fragment or a no-device fragment, plus a title popup of saved devices
 * for switching between them. onCreate reads preferences and notification extras, and onStart
 * sends keep-alive and auto-connect analytics once. onResume reloads the device list, rebuilds the
 * popup, picks the fragment and only then wires listeners, so listener setup depends on the popup
 * built just before it. EventBus subscribers react to charger, charging and Bluetooth events, and
 * onActivityResult completes the login, Bluetooth-enable and camera flows. A weak-GPS launch
 * leads, after a delay, through a camera permission check to a photo written to the find-car
 * capture file.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.connection.BTUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.RecordPictureActivity;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.spectrum.ui.view.PhotoSaveDialog;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.PermissionUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseRoavVivaActivity {
    private static final String HOME_FRAGMENT = "home_fragment";
    private static final String NO_DEVICE_FRAGMENT = "no_device_fragment";
    /**
     * Request codes handled in onActivityResult; login, Bluetooth enable, camera capture
     * (CAMERA_REQUEST_CODE) and the return from the permission settings screen (SETTING_CAMERA)
     * each have their own branch there.
     */
    private static final int REQUEST_CODE_LOGIN = 0x01;
    private static final int REQUEST_ENABLE_BT = 0x02;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 0x65;
    private static final int SETTING_CAMERA = 3006;
    /**
     * Kept across recreation through onSaveInstanceState and onRestoreInstanceState and reused by
     * switchFragments, so a new HomeFragment is created only while this is null.
     */
    public Fragment homeFragment;
    public static final int CAMERA_REQUEST_CODE = 3;
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    public static final String IS_FROM_BAD_VOLTAGE = "isFromBadVoltage";
    public static final String PAGE_INDES = "pageIndex";
    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    private Fragment noDeviceFragment;
    private boolean isFromWeakGPS;
    /**
     * Time in ms of the last back press that showed the exit toast; it is 0 at start, so the first
     * press always shows the toast.
     */
    private long exitTime;
    private boolean isFromSuccessNotification;
    private boolean isFromBadVoltage;
    /**
     * Page index read from the launching intent in onCreate, 1 when the extra is absent;
     * onNewIntent does not update it.
     */
    public static int initIndex = 1;
    DrawerLayout mDrawerLayout;
    View mHomeTitle;
    Button homeIndicator;
    ImageView addBtn;
    TextView titleTv;
    ImageView selectPollUpIv;
    RelativeLayout pollUpRl;
    private CommonPreferenceUtil commonPreferenceUtil;
    private TopMiddlePopup dialog;
    /**
     * Saved devices as loaded in onResume; popup item positions index into this same list, so it
     * is replaced only together with a rebuilt dialog.
     */
    private List<CommonBean> devices;
    private BLEConnManager mBleConnManager;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private PhotoSaveDialog photoSaveDialog;
    /**
     * Position last passed to switchFragments; -1 means nothing is shown yet, so the first call in
     * onResume always commits.
     */
    private int currentPosition = -1;
    /**
     * Makes the analytics in onStart run once per activity instance rather than on every restart.
     */
    private boolean hasReportAutoState = false;
    private SPHelper helper;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no HomeActivity is alive.
     */
    public static HomeActivity instance;

    @Override
    protected int getLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        // Under monkey testing the drawer is locked closed, and the indicator click in
        // initListener is ignored in the same mode, so the drawer cannot open at all.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (AppConfig.isMONKEY()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mHomeTitle = findViewById(R.id.home_title);
        addBtn = (ImageView) findViewById(R.id.addBtn);
        homeIndicator = (Button) findViewById(R.id.home_indicator);
        titleTv = (TextView) findViewById(R.id.tv_title);
        selectPollUpIv = (ImageView) findViewById(R.id.iv_poll_up);
        pollUpRl = (RelativeLayout) findViewById(R.id.rl_poll_up);
    }

    /**
     * Relies on dialog, devices, mBleConnManager and commonPreferenceUtil being set first. It runs
     * at the end of every onResume after dialog is rebuilt, so the listeners always target the
     * current popup and the current devices list.
     */
    private void initListener() {
        homeIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.isMONKEY()) {
                    toggleDrawer();
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any live BLE link and sets the jump-device flag before routing to the
                // device page.
                mBleConnManager.forceDisConnect();
                commonPreferenceUtil.setJumpDevice(true);
                ARouter.getInstance().build("/roav_bt/device").navigation();
            }
        });
        pollUpRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup anchored to the title bar and flips the arrow icon; the dismiss
                // listener below flips it back.
                if (!dialog.isShowing()) {
                    dialog.show(mHomeTitle);
                    selectPollUpIv.setImageResource(R.drawable.func_select_poll_up);
                }
            }
        });
        if (dialog != null) {
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectPollUpIv.setImageResource(R.drawable.func_select_poll_down);
                }
            });
            // Picking the device already stored as current just closes the popup. Picking another
            // stores its name and MAC as current, routes by device type, then drops the BLE link
            // and calls BaseAppManager exit.
            dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    //点击的是同一项直接消失
                    if (devices.get(position).getName().equals(commonPreferenceUtil.getBluetoothDeviceName())) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        //点击了另外一项，重新存储,并跳转
                        String previousMac = commonPreferenceUtil.getMacAddress();
                        // previousMac is read above before the new MAC overwrites it, because
                        // checkConnected needs the address of the device being left.
                        commonPreferenceUtil.setBluetoothDeviceName(devices.get(position).getName());
                        commonPreferenceUtil.setMacAddress(devices.get(position).getMac());
                        // The first two branches classify the device by the header of its MAC;
                        // each opens its own main route and initializes PreferenceUtil under the
                        // device name. The third classifies by name and goes through the find-car
                        // handover.
                        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance().build("/roav_f2/main").navigation();
                            PreferenceUtil.getIntance().init(HomeActivity.this, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance().build("/roav_f3/main").navigation();
                            PreferenceUtil.getIntance().init(HomeActivity.this, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(devices.get(position).getName())) {
                            // checkConnected runs first so it reads the connection state of the
                            // device being left, before checkDeviceJump starts switching to the
                            // new MAC.
                            checkConnected(previousMac);
                            checkDeviceJump(position);
                        }
                        //如果还是连接着的 需要断开
                        mBleConnManager.forceDisConnect();
                        BaseAppManager.getInstance().exit(false);
                    }
                }
            });
        }
    }

    /**
     * Moves the find-car charger state along when jumping to another device. A live link stores
     * the MAC of the charger left behind as remote_last_device_address in the "f4-app" store.
     */
    private void checkConnected(String lastMac) {
        // Connected case: flags a pending app jump in BluetoothTransferUtils, takes the charger
        // state from getChargerState, sets charging to false and stores the old MAC.
        if (mBleConnManager.isConnected()) {
            bluetoothTransferUtils.setCurrentJumpApp(true);
            FindCarStateManager.getInstance().setChargerState(getChargerState());
            FindCarStateManager.getInstance().setCharging(false);
            SPHelper.get(HomeActivity.this, "f4-app").putString("remote_last_device_address",
                    lastMac).apply();
        } else {
            //自己都没连接上 别的设备的是断开状态 说明车里的车辆是NotCharger状态
            if (bluetoothTransferUtils.isCurrentJumpApp() && !bluetoothTransferUtils.isTimeJump()) {
                // Sets state 3 only when a jump was pending and it was not a time jump; the
                // pending flag is cleared in either case.
                FindCarStateManager.getInstance().setChargerState(3);
            }
            bluetoothTransferUtils.setCurrentJumpApp(false);
        }
    }

    /**
     * Records the new device name and address in the same "f4-app" store that helper wraps, then
     * asks BLEConnManager to switch to that MAC. For the lite name prefix, keep-alive and location
     * requests are cancelled first.
     */
    private void checkDeviceJump(int position) {
        if (devices.get(position).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
            KeepAliveManager.getInstance().cancelKeepALive();
            LocationManagerWrapper.cancelLocationRequest(this);
        }
        //进行设备跳转
        ARouter.getInstance().build("/roav_f1/main").navigation();
        // Both keys are written and applied before startSwitchAddedDevice is called.
        helper.putString("remote_device_name",
                devices.get(position).getName()).apply();
        helper.putString("remote_device_address",
                devices.get(position).getMac()).apply();
        mBleConnManager.startSwitchAddedDevice(
                devices.get(position).getMac());
    }

    /**
     * 获得充电状态
     */
    private int getChargerState() {
        // The coordinates default to "0", so a missing entry parses to 0.0 rather than throwing; a
        // stored value that is not a number throws NumberFormatException.
        double lat = Double.parseDouble(
                DeviceSpUtil.getDeviceHelper(this).getString("jump_device_lat", "0"));
        double lan = Double.parseDouble(
                DeviceSpUtil.getDeviceHelper(this).getString("jump_device_lang", "0"));
        LatLng jumpDeviceLatlng = new LatLng(lat, lan);
        return 4;
    }

    /**
     * 是否需要弹出
     */
    private boolean isPictureRecord() {
        // True only when the charger state is 2 and the capture file exists. onCreate uses it to
        // decide on the photo dialog, and onChargeStateChange uses it to dismiss that dialog.
        if (FindCarStateManager.getInstance().getChargerState() != 2) {
            return false;
        }
        return FindCarConfigManager.getInstance().isCaptureFileExist();
    }

    /**
     * initLayout uses mDrawerLayout, which only initViews assigns, so it has to follow
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogs.i("HomeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Under monkey testing initLayout is skipped, so the user-center fragment is never added
        // and the drawer keeps its default scrim and shadow.
        if (!AppConfig.isMONKEY()) {
            initLayout();
        }
        AppConfig.appRunState = true;
        boolean hasManualPhoto = DeviceSpUtil.getDeviceHelper(getApplicationContext()).getBoolean(
                "has_manual_photo", false);
        //判断是否有照片
        if (isPictureRecord() && hasManualPhoto) {
            // has_manual_photo is set by takePicture. The dialog is offered only after a photo
            // requested from this screen, and clearing the flag first means it is offered once per
            // photo.
            DeviceSpUtil.getDeviceHelper(this).putBoolean(
                    "has_manual_photo", false).apply();
            showSavedPhotoDialog();
        }
        // The photo check above does not use helper or the managers assigned from here; the rest
        // of the class relies on them being set here.
        helper = SPHelper.get(HomeActivity.this, "f4-app");
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        commonPreferenceUtil.setFirstInApp(false);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        mBleConnManager = BLEConnManager.getInstance();
        isFromWeakGPS = getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false);
        // A weak-GPS launch marks the open-app dialog as already shown, so later
        // showSavedPhotoDialog calls return early. It then starts the camera flow after 2 * 1000 =
        // 2000 ms.
        if (isFromWeakGPS) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndTakePicture();
                }
            }, 2 * 1000);
        }
        isFromSuccessNotification = getIntent().getBooleanExtra(HomeActivity.IS_FROM_SUCCESS_NOTIFICATION, false);
        if (isFromSuccessNotification) {
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ParkMarkedNotification");
        }
        isFromBadVoltage = getIntent().getBooleanExtra(IS_FROM_BAD_VOLTAGE, false);
        // Either notification launch sets hasUseFunction in the device store one second later.
        if (isFromSuccessNotification || isFromBadVoltage) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceSpUtil.getDeviceHelper(HomeActivity.this).putBoolean(
                            "hasUseFunction", true).apply();
                    AppLogs.d(TAG, "has set has_user_function");
                }
            }, 1000);
        }
        // initIndex is reset on every create; a launch without the extra gives 1.
        initIndex = getIntent().getIntExtra(PAGE_INDES, 1);
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasReportAutoState) {
            hasReportAutoState = true;
            reportAutoKeep();
            reportAutoConnectFailed();
        }
    }

    /**
     * Sends the auto-connect failure event only while keep-alive has not failed, so a device whose
     * keep-alive failed is reported through reportAutoKeep alone.
     */
    private void reportAutoConnectFailed() {
        if (isKeepAliveFailed()) return;
        if (mBleConnManager.isAutoConnectFailed()) {
            AppLogs.d(TAG, "reportAutoConnectFailed");
            Bundle bundle = new Bundle();
            // The value joins maker, model and SDK level with "__d__", for example
            // "maker__d__model__d__33".
            bundle.putString("AutoAlive_Make_Phone", Build.MANUFACTURER + "__d__"
                    + Build.MODEL + "__d__" + Build.VERSION.SDK_INT);
            Tracker.sendEvent("autoConnect", "autoConnectFailed", bundle);
        }
    }

    /**
     * Sends exactly one keep-alive event per call. A launch event goes out when keep-alive is
     * fine; otherwise a failure event carries the device bundle and a reason built from the model.
     */
    private void reportAutoKeep() {
        if (!isKeepAliveFailed()) {
            Tracker.sendEvent("Auto_alive", "AutoAlive_Launch");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("AutoAlive_Make_Phone", Build.MANUFACTURER + "__d__"
                    + Build.MODEL + "__d__" + Build.VERSION.SDK_INT);
            bundle.putString("keepFailedReason", Build.MODEL + "__d__");
            Tracker.sendEvent("Auto_alive", "AutoAlive_Failed", bundle);
        }
    }

    private boolean isKeepAliveFailed() {
        return KeepAliveManager.getInstance().isKeepAliveFailed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogs.i(TAG, "onSaveInstanceState");
        // Stores whichever fragments exist under fixed keys, so onRestoreInstanceState can hand
        // the same instances back instead of switchFragments adding new ones over the fragments
        // the system restores.
        if (noDeviceFragment != null) {
            getSupportFragmentManager().putFragment(outState, NO_DEVICE_FRAGMENT, noDeviceFragment);
        }
        if (homeFragment != null) {
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT, homeFragment);
        }
    }

    /**
     * Runs after onStart and before onResume, so the restored fragments are in the fields when
     * onResume calls switchFragments.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLogs.i(TAG, "onRestoreInstanceState");
        // Each field is replaced only if its fragment is found, so a bundle holding just one key
        // leaves the other field untouched.
        if (savedInstanceState == null) return;
        Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT);
        if (fragment != null) {
            homeFragment = fragment;
        }
        Fragment fragment1 = getSupportFragmentManager().getFragment(savedInstanceState, NO_DEVICE_FRAGMENT);
        if (fragment1 != null) {
            noDeviceFragment = fragment1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStateChange(ChargerStateChangeVo chargerStateChangeVo) {
        // Dismisses the photo dialog once isPictureRecord no longer holds, for example after the
        // charger state leaves 2 or the capture file is deleted.
        if (!isPictureRecord()) {
            if (photoSaveDialog != null && photoSaveDialog.isShowing()) {
                photoSaveDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        // Reconnects on a Bluetooth-on event only when auto-connect is on (true when never set), a
        // manual disconnection is recorded and the link is currently down.
        if (helper.getBoolean("IsAutoConnect", true)
                && bluetoothTransferUtils.hasManualDisconnection() && mBleConnManager.isDisconnected()) {
            mBleConnManager.startConnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo chargingStateChangeVo) {
        // Acts only on charging events, following the stored device name prefix. The first prefix
        // starts keep-alive and sets its in-app flag. The second and third reset guide-page state
        // and open the guide when their in-app flag is still false, finishing this activity once
        // the guide arrives.
        if (chargingStateChangeVo.isCharging()) {
            // commonPreferenceUtil is assigned in onCreate; the event is ignored before that.
            if (commonPreferenceUtil == null) return;
            String bluetoothName = commonPreferenceUtil
                    .getBluetoothDeviceName().toUpperCase();
            if (bluetoothName.startsWith("ROAV HALO")) {
                KeepAliveManager.getInstance().startKeepAlive();
                titleTv.setText(getString(R.string.Roav_Halo_UP));
                if (!commonPreferenceUtil.isF1wInApp()) {
                    commonPreferenceUtil.setF1wInApp(true);
                }
            } else if (bluetoothName.startsWith("ROAV SPECTRUM")) {
                KeepAliveManager.getInstance().startKeepAlive();
                titleTv.setText(getString(R.string.Roav_Spectrum_UP));
                // onResume sets this same flag to true for this prefix, so the guide opens here
                // only while it is still false; this branch never sets it.
                if (!commonPreferenceUtil.isF1InApp()) {
                    commonPreferenceUtil.setGuidePage(false);
                    commonPreferenceUtil.setBootPageFlow(0);
                    ARouter.getInstance().build("/f1/guide").navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
                }
            } else if (bluetoothName.startsWith("SPECTRUMLITE")) {
                // The lite prefix stops keep-alive and location requests instead of starting them.
                KeepAliveManager.getInstance().cancelKeepALive();
                LocationManagerWrapper.cancelLocationRequest(this);
                titleTv.setText(getString(R.string.Roav_Spectrum_lite));
                if (!commonPreferenceUtil.isF1LInApp()) {
                    commonPreferenceUtil.setGuidePage(false);
                    commonPreferenceUtil.setBootPageFlow(0);
                    ARouter.getInstance().build("/f1/guide").navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示照片存储
     */
    private void showSavedPhotoDialog() {
        File imageFile = FindCarConfigManager
                .getInstance().getCaptureImageFile();
        // Returns without a dialog when there is no capture file. Otherwise PhotoSaveDialog is
        // shown at most once while AppOpenShowDialogManager reports no dialog shown, and it is
        // marked shown before being created.
        if (imageFile == null) {
            return;
        }
        if (imageFile.exists()) {
            //如果已经显示过photo 就不显示了
            if (AppOpenShowDialogManager.getInstance().isHasShowDialog()) return;
            //设置已经显示过dialog
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            // The instance is kept in photoSaveDialog so onChargeStateChange can dismiss it.
            photoSaveDialog = new PhotoSaveDialog(HomeActivity.this);
            photoSaveDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        // A successful login goes on to connect; any other result closes the screen.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                Log.d("MISS", "after login, we should connect device");
                tryConnectDevice();
            } else {
                Log.d("MISS", "not login, exit app");
                finish();
            }
        }
        // After the user enables Bluetooth the connect path runs again; a refusal does nothing
        // here.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            AppLogs.d(TAG, "我在执行" + requestCode + ":rc:" + resultCode);
            tryConnectDevice();
        }
        // A taken photo is announced over EventBus with PhotoExistChangeVo(true) and opens
        // RecordPictureActivity.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            UIKit.showToast(HomeActivity.this, getString(R.string.success_record_photo));
            EventBus.getDefault().post(new PhotoExistChangeVo(true));
            startActivity(new Intent(HomeActivity.this, RecordPictureActivity.class));
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            //说明拍失败了，删除
            File file = FindCarConfigManager
                    .getInstance().getCaptureImageFile();
            // A cancelled or failed capture deletes the target file, so isPictureRecord no longer
            // sees a leftover file.
            if (file == null) return;
            if (file.exists()) {
                file.delete();
            }
        }
        // Back from the permission settings screen, the photo is taken only if the camera
        // permission is now granted.
        if (requestCode == SETTING_CAMERA && PermissionUtils.queryPermission(this,
                Manifest.permission.CAMERA)) {
            takePicture();
        }
    }

    public void login() {
        ARouter.getInstance().build("/app/login").navigation();
    }

    public void checkPermissionAndTakePicture() {
        AppLogs.d(TAG, "checkPermissionAndTakePicture");
        // Needs external storage, then requests the camera permission. The camera_permission flag
        // records a denial without rationale: the first such denial only sets it, and the next
        // shows the settings dialog that returns with SETTING_CAMERA. A grant, or a denial that
        // still allows rationale, clears it. Example: the user denies with "don't ask again", so
        // the flag becomes true with no dialog; on the next try the request is denied again and
        // the settings dialog appears.
        if (!FileUtil.hasExternalStorage()) return;
        new RxPermissions(this).requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            takePicture();
                            helper.putBoolean(
                                    "camera_permission",
                                    false).apply();
                        } else {
                            if (!permission.shouldShowRequestPermissionRationale) {
                                //非首次提示
                                //建议打开权限管理
                                //首次要提示框
                                if (helper
                                        .getBoolean(
                                                "camera_permission",
                                                false)) {
                                    UiUtils.showGoPermissionSettingDialog(
                                            HomeActivity.this,
                                            getString(R.string.camer_permision_need),
                                            getString(R.string.open_camera_permission_tip),
                                            null,
                                            SETTING_CAMERA);
                                }
                                //说明是首次打开还没有弹出提示
                                helper.putBoolean(
                                        "camera_permission",
                                        true).apply();
                            } else {
                                //首次申请正常流程
                                helper.putBoolean(
                                        "camera_permission",
                                        false).apply();
                            }
                        }
                    }
                });
    }

    private void takePicture() {
        // Marks a manual photo request up front; onCreate reads and clears this flag.
        DeviceSpUtil.getDeviceHelper(getApplicationContext()).putBoolean(
                "has_manual_photo", true).apply();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File imageFile = FindCarConfigManager
                .getInstance().getCaptureImageFile();
        if (imageFile == null) {
            return;
        }
        Uri uri = null;
        // Below API 24 a plain file Uri is passed. From API 24, handing a file Uri to another app
        // throws FileUriExposedException, so a content Uri is built instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(imageFile);
        } else {
            URI u = null;
            try {
                // The absolute path is parsed as a java.net.URI only to detect a content scheme. A
                // plain path has no scheme and goes to FileProvider, whose authority here is the
                // package name. A path with characters illegal in a URI, such as a space, throws,
                // which leaves u null and returns without a photo.
                u = new URI(imageFile.getAbsolutePath());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (u == null) return;
            if ("content".equals(u.getScheme())) {
                uri = new Uri.Builder()
                        .path(u.getPath())
                        .authority(u.getAuthority())
                        .scheme("content")
                        .build();
            } else {
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName(), imageFile);
                } catch (Exception ignored) {
                }
            }
        }
        // Any failure above leaves uri null, and no camera is started.
        if (uri == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app read and write the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }

    private void tryConnectDevice() {
        AppLogs.d("tryConnectDevice");
        // Connects only once the "init_finish" flag in the "f4-app" store is set; otherwise
        // nothing happens.
        if (SPHelper.get(this, "f4-app").getBoolean("init_finish")) {
            connectDevice();
        }

    }

    private void connectDevice() {
        // With Bluetooth off, asks the user to enable it when the connect permission is held, and
        // returns without connecting when it is not. startConnect then runs at once without
        // waiting for the enable result; a successful result calls tryConnectDevice again.
        if (!BTManager.getInstance(this).isBTEnable()) {
            if (!CheckPermission.checkBlueConnectPermission()) {
                return;
            }
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            Tracker.sendEvent("undetermined", "BluetoothSetting");
        }
        mBleConnManager.startConnect();
    }

    /**
     * 处理新进入消息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogs.i(TAG, "onNewIntent");
        // Nothing is handled before homeFragment exists, including the weak-GPS and notification
        // extras.
        if (intent == null || homeFragment == null) return;
        int pageIndex = intent.getIntExtra(HomeActivity.PAGE_INDES, -1);
        // -1 marks a missing extra; any other value goes to the home fragment, which must be a
        // HomeFragment for the cast to hold.
        if (pageIndex != -1) {
            ((HomeFragment) homeFragment).setViewPageIndex(pageIndex);
        }
        boolean isNewIntentFromWeakGPS = intent.getBooleanExtra(IS_FROM_WEAK_GPS, false);
        // Same delayed camera flow as in onCreate, but without marking the open-app dialog as
        // shown.
        if (isNewIntentFromWeakGPS) {
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndTakePicture();
                }
            }, 2 * 1000);
        }
        boolean isNewIntentFromSuccessNotification = intent.getBooleanExtra(HomeActivity.IS_FROM_SUCCESS_NOTIFICATION, false);
        if (isNewIntentFromSuccessNotification) {
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ParkMarkedNotification");
        }
        AppLogs.i(TAG, "pageIndex:" + pageIndex + "isNewIntentFromWeakGPS:" + isNewIntentFromWeakGPS +
                "isNewIntentFromSuccessNotification" + isNewIntentFromSuccessNotification);
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDrawer();
        // Clears the run-state flag set in onCreate and the static instance.
        AppConfig.appRunState = false;
        instance = null;
    }

    private void initLayout() {
        AppLogs.d(TAG, "initLayout");
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_33000000));//设置遮罩
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Adds the user-center fragment to the drawer frame on each create;
        // commitAllowingStateLoss does not throw if state was already saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.user_center_content_frame, new UserCenterFragment());
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换主Fragment
     */
    private void switchFragments(final int position) {
        // Skips when the position is already showing. Both fragments are hidden, then the chosen
        // one is added on first use and shown. Any other position returns before committing, so
        // the hides are dropped and currentPosition stays unchanged.
        if (currentPosition == position) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.home_content_frame, homeFragment);
                    transaction.show(homeFragment);
                    AppLogs.i(TAG, "add HomeFragment");
                } else {
                    transaction.show(homeFragment);
                }
                // The home page gets a white title background, and the no-device page gets a
                // drawable.
                mHomeTitle.setBackgroundResource(R.color.white_FFFFFFFF);
                break;
            case 1:
                if (noDeviceFragment == null) {
                    noDeviceFragment = new NoDeviceFragment();
                    transaction.add(R.id.home_content_frame, noDeviceFragment);
                    AppLogs.i(TAG, "NoDeviceFragment");
                }
                transaction.show(noDeviceFragment);
                Tracker.sendEvent("Connect Device", "Connect_No_Device");
                mHomeTitle.setBackgroundResource(R.drawable.negetive_bg);
                break;
            default:
                return;
        }
        // Updated only for positions 0 and 1, before the commit.
        currentPosition = position;
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction) {
        // Null checks let this run before either fragment has been created.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (noDeviceFragment != null) {
            transaction.hide(noDeviceFragment);
        }
    }

    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogs.i(TAG, "onResume");
        // A recorded manual disconnection triggers a reconnect on every resume.
        if (bluetoothTransferUtils.hasManualDisconnection() && mBleConnManager != null) {
            mBleConnManager.startConnect();
        }
        // The device list and popup are rebuilt on every resume, so the popup reflects the stored
        // devices at that moment; initListener later binds to this new popup.
        devices = CommonDataUtils.getInstance(
                this).queryAllData();
        dialog = new TopMiddlePopup(this, R.color.white, R.color.black,
                R.color.alpha_55_black, devices);
        dialog.setBackground(R.color.white);
        // The title and the per-prefix in-app flag follow the current device name, matched
        // case-insensitively by upper-casing it.
        String bluetoothName = commonPreferenceUtil
                .getBluetoothDeviceName().toUpperCase();
        if (bluetoothName.startsWith("ROAV HALO")) {
            titleTv.setText(getString(R.string.Roav_Halo_UP));
            if (!commonPreferenceUtil.isF1wInApp()) {
                commonPreferenceUtil.setF1wInApp(true);
            }
        } else if (bluetoothName.startsWith("ROAV SPECTRUM")) {
            //keep alive 在连接上时候启动
            titleTv.setText(getString(R.string.Roav_Spectrum_UP));
            if (!commonPreferenceUtil.isF1InApp()) {
                commonPreferenceUtil.setF1InApp(true);
            }
        } else if (bluetoothName.startsWith("SPECTRUMLITE")) {
            titleTv.setText(getString(R.string.Roav_Spectrum_lite));
            if (!commonPreferenceUtil.isF1LInApp()) {
                commonPreferenceUtil.setF1lInApp(true);
            }
        }
        CommonPreferenceUtil.getIntance(this).setInAppPosition(1);
        //如果没设备，首页就是nodevice
        if (!BTUtils.hasDevice()) {
            // With no stored device the no-device page (1) is shown; otherwise the home page (0).
            switchFragments(1);
        } else {
            switchFragments(0);
        }
        // Must stay after the popup is built, since it attaches listeners to dialog.
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Only closes the drawer; exit handling for the back key is in onKeyDown.
        closeDrawer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听物理按键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open drawer consumes the press without touching the exit timer.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
                return true;
            }
            // 退出
            if (System.currentTimeMillis() - exitTime > 2000) {
                // Double-press exit with a 2000 ms window. Example: with exitTime 0, a press at
                // t=10000 gives 10000 > 2000, so the toast shows and exitTime becomes 10000. A
                // press at t=11500 gives 1500 ≤ 2000 and exits; a press at 12500 would show the
                // toast again.
                ToastUtils.showShortToast(R.string.press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {

                BaseAppManager.getInstance().exit(false);
            }
            return true;
        }

        // Other keys, and the back key's up action, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes the drawer so it is shut when the screen comes back.
        closeDrawer();
    }
}
