/*
 * Launch screen that waits 500 ms, picks the first screen the user should see from stored flags
 * and the remembered Bluetooth device, then starts that screen and closes itself. The delay runs
 * as a Runnable on a Handler. A Home key event arriving over EventBus turns that delayed route
 * into a no-op, and onStart runs the route instead when the user comes back. Routing walks a chain
 * of helpers that each set the intent's target class. When the target is a device screen, the
 * Bluetooth scan and connect permissions are requested before launching.
 */
package com.zenvaria.app.roav.fmplayer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.zenvaria.app.roav.fmplayer.bean.HomeKeyEvent;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.permissionx.guolindev.PermissionX;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity{

    private Handler handler;
    private CommonPreferenceUtil commonPreferenceUtil;

    private Context context;

    /**
     * Set by the Home key event; while true, the delayed route is skipped and onStart does the
     * routing instead.
     */
    private boolean    isPressHome   = false;
    /**
     * Set only by showDeviceApp, telling jumpActivity that the destination is a device screen that
     * needs Bluetooth permissions.
     */
    private boolean    isDeviceIntent = false;

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (!isPressHome) {
                jumpActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early exits so that the unregister in onDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);

        //解决从系统桌面(HOME)回到应用起动界面的问题
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A true app run state also closes the splash without routing or scheduling the delayed
        // jump.
        if (AppConfig.appRunState) {
            finish();
            return;
        }
        BaseAppManager.getInstance().addActivity(this);
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        context = this;
        handler = new Handler();
        handler.postDelayed(run,500);
    }

    private void jumpActivity() {
        Intent intent  =  new Intent();
        // Service agreement -> login (unless skipped) -> device connect -> guide -> device home
        if (!commonPreferenceUtil.isServiceAgreement()){
            intent.setClass(context, ServiceAgreementActivity.class);
        }else{
            intent = showLevelActivity(intent);
        }
        // Permissions are requested only when routing reached a device screen and the connect
        // permission is missing; otherwise the target starts at once.
        if (isDeviceIntent && !CheckPermission.checkBlueConnectPermission()){
            checkBluetoothPermission(intent);
        }else{
            startActivity(intent);
            finish();
        }
    }

    private Intent showLevelActivity(Intent intent) {
        // The skip flag bypasses the login check. A logged-in user is auto-logged in and then
        // follows the same path as a user who skipped.
        if (commonPreferenceUtil.isSkip()) {
            intent = showHasSkip(intent);
        } else {
            if (!AccountUtils.isLogin(context)) {
                intent.setClass(context, LoginActivity.class);
            } else {
                AccountUtils.autoLogin(this);
                intent = showHasSkip(intent);
            }
        }
        return intent;
    }

    private Intent showHasSkip(Intent intent) {
        // An empty stored MAC means no device has been remembered, so the user is sent to connect
        // one.
        if (commonPreferenceUtil.getMacAddress().equals("")){
            intent.setClass(context, DeviceConnectActivity.class);
        }else{
            if (!commonPreferenceUtil.isGuidePage()){
                intent = showGuide(intent);
            }else{
                intent = showDeviceApp(intent);
            }
        }
        return intent;
    }

    private Intent showGuide(Intent intent) {
        // If neither check matches, there is no guide for this device, so the device screen is
        // chosen directly.
        if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))){
            intent.setClass(context, GuideActivity.class);
        }else if (BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())){
            intent.setClass(context, F1GuideActivity.class);
        }else{
            intent = showDeviceApp(intent);
        }
        return intent;
    }

    private Intent showDeviceApp(Intent intent) {
        this.isDeviceIntent = true;
        // The stored device name picks the screen by prefix. A name with the F2 prefix opens
        // F2MainActivity and one with the F3 prefix opens F3MainActivity, each after initialising
        // PreferenceUtil with that name. Any other name opens HomeActivity after saving the name
        // and MAC in the "f4-app" store.
        if (commonPreferenceUtil.getBluetoothDeviceName().startsWith("Roav F2")){
            intent.setClass(context, F2MainActivity.class);
            PreferenceUtil.getIntance().init(context, commonPreferenceUtil.getBluetoothDeviceName());
        }else if (commonPreferenceUtil.getBluetoothDeviceName().startsWith("Roav F3")){
            intent.setClass(context, F3MainActivity.class);
            PreferenceUtil.getIntance().init(context, commonPreferenceUtil.getBluetoothDeviceName());
        }else{
            intent.setClass(context, HomeActivity.class);
            SPHelper sp = SPHelper.get(this, "f4-app");
            sp.putString("remote_device_name", commonPreferenceUtil.getBluetoothDeviceName()).apply();
            sp.putString("remote_device_address", commonPreferenceUtil.getMacAddress()).apply();
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Removing the pending Runnable stops the delayed route from starting a screen after the
        // user has backed out.
        handler.removeCallbacks(run);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeKeyEvent(HomeKeyEvent event){
        isPressHome = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When Home interrupted the delay, routing resumes here on return. On the first start the
        // flag is false, and the Handler route runs instead.
        if (isPressHome){
            jumpActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BaseAppManager.getInstance().removeActivity(this);
    }

    private void checkBluetoothPermission(Intent intent) {
        PermissionX.init(this)
                .permissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, getString(R.string.this_app_need_location_and_bluetooth_permission_scan), getString(R.string.grant_permission), getString(R.string.later)))
                .request((allGranted, grantedList, deniedList) -> {
                    // Both outcomes launch the chosen screen and finish. Only a full grant
                    // notifies the application, and a denial also shows a toast explaining why the
                    // permissions are needed.
                    if (allGranted) {
                        CustomApplication.getInstance().onGetPermission();
                        startActivity(intent);
                        finish();
                    } else{
                        Toast.makeText(this, getString(R.string.this_app_need_location_and_bluetooth_permission_scan), Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                        finish();
                    }
                });
    }

}
