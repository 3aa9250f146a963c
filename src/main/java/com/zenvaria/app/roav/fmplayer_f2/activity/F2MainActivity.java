/*
 * Hosts the main screen: a side drawer plus a four-page ViewPager2 with swiping turned off, so
 * pages change only through a RadioGroup. mSelectedPageIndex and setTitleString keep the checked
 * tab, the shown page and the title bar in step. On creation it reads preferences, may run a
 * one-time firmware update check, builds the pages and schedules delayed work: a review check, an
 * optional camera capture and a stored-photo dialog. Bus events and onResume pass device data to
 * MainPresenter, which calls back through the MainView methods for rating, campaign links and
 * chat. Camera capture runs from the permission request through takePicture to onActivityResult
 * with request code 7.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FmFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.ReadyConnectFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.SettingFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.UserCenterFragment;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f2.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f2.utils.CurrentPictureDialog;
import com.zenvaria.app.roav.fmplayer_f2.view.MainView;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.bean.SnNumber;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.MainClassUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.utils.system.LauncherUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用程序首页
 */
public class F2MainActivity extends BaseAppCompatActivity implements MainView {
    /**
     * Page to show: 0 is the connect page, 1 find car, 2 FM, 3 settings. It starts at 1 and is
     * replaced by the "connect_jump_flag" extra or by tab clicks.
     */
    private int mSelectedPageIndex = 1;
    /**
     * Time of the last back press that showed the exit toast. At 0 the first press is always more
     * than 2000 ms later, so it only shows the toast.
     */
    private long exitTime;
    private TitleView titleView;
    private RadioGroup tabRg;
    private ViewPager2 pager;
    private List<Fragment> fragments;
    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    /**
     * Intent extra that asks for a photo capture 2000 ms after the screen opens or receives a new
     * intent.
     */
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    private CommonPreferenceUtil commonPreferenceUtil;
    private DrawerLayout drawerLayout;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private PreferenceUtil preferenceUtil;
    private String sn;
    /**
     * Request code used when the settings dialog for camera permission is opened; onActivityResult
     * matches it to retry the capture.
     */
    private static final int SETTING_CAMERA = 3006;
    private MainPresenter presenter;
    /**
     * Set when a campaign link is opened. Zero means no link was opened, and onStart then reports
     * nothing.
     */
    private long gotoAmazonTime = 0;
    private String currentCampaignName;
    private String jumpMetod;
    /**
     * Makes onStart report the return from a campaign link only once per activity instance.
     */
    private boolean hasRecordAmazon = false;

    /**
     * Holds the flag of the last capture request, so a return from the permission settings screen
     * can retry takePicture with it.
     */
    private boolean hasManualPhoto = false;


    /**
     * The page index comes from "connect_jump_flag" and defaults to the find-car page (1).
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        mSelectedPageIndex = extras.getInt("connect_jump_flag", 1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_main;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * With AppConfig.isMONKEY() the drawer is locked closed, and initViewData then skips adding
     * its fragment. Swipe is off, so only tab clicks move the pager.
     */
    @Override
    protected void initViewsAndEvents() {
        drawerLayout = findViewById(R.id.drawer_layout);
        if (AppConfig.isMONKEY()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        titleView = findViewById(R.id.title_view);
        pager = findViewById(R.id.pager);
        pager.setUserInputEnabled(false);
        tabRg = findViewById(R.id.tab_rg);
        initViewData();
    }

    /**
     * Order matters here: titleView and tabRg must already be found. setTitleString runs before
     * initListener, so its tabRg.check does not fire the tab listener. The fragment list must
     * exist before the adapter and the offscreen limit read it.
     */
    private void initViewData() {
        AppConfig.appRunState = true;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        preferenceUtil.init(this, commonPreferenceUtil.getBluetoothDeviceName());

        // The OTA check runs here only while the F2-in-app flag is unset; the flag is set right
        // after, so later launches rely on the serial-number event (code 20) instead. An empty
        // stored serial is replaced with a fixed fallback string.
        if (!commonPreferenceUtil.isF2InApp()) {
            sn = preferenceUtil.getDeviceSn();
            if (sn == null || sn.equals("")) {
                sn = "R5111CB024";
            }
            checkOtaUpdate(sn);
            commonPreferenceUtil.setF2InApp(true);
        }

        MainClassUtils.getInstance().setActivity(F2MainActivity.class);
        presenter = new MainPresenter(this);
        setTitleString(mSelectedPageIndex);
        initTabFragments();
        if (commonPreferenceUtil.isFirstInApp()) {
            commonPreferenceUtil.setFirstInApp(false);
        }
        // After 3000 ms the presenter decides whether to show a review prompt, and the "used
        // function" flag is set once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.checkReview(F2MainActivity.this);
                if (!preferenceUtil.isUseFunction()){
                    preferenceUtil.setHasUseFunction(true);
                }
            }
        }, 3000);

        MyPagerAdapter adapter = new MyPagerAdapter(this);
        pager.setAdapter(adapter);

        // The limit equals the page count (4), so all pages stay created and keep their state
        // while the user switches tabs.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(mSelectedPageIndex, false);
        // Weak-GPS launches start the camera flow 2000 ms later, with the manual-photo flag set,
        // so the photo dialog appears on the next start.
        if (getIntent() != null) {
            boolean isWeakGps = getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false);
            if (isWeakGps) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }
        // After 1000 ms, if an earlier manual capture left both the flag and the image file, the
        // flag is cleared first so the dialog shows once, and then the current picture is
        // displayed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File imgFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                if (imgFile == null){
                    return;
                }
                if (preferenceUtil.hasManualPhoto() && imgFile.exists()) {
                    preferenceUtil.setHasManualPhoto(false);
                    CurrentPictureDialog currentPictureDialog = new CurrentPictureDialog(F2MainActivity.this, R.style.f2_Dialog);
                    currentPictureDialog.show();
                }
            }
        }, 1000);
        initListener();
        if (!AppConfig.isMONKEY()) {
            initDrawerLayout();
        }
    }

    /**
     * Puts UserCenterFragment into the left drawer container. commitAllowingStateLoss lets the
     * commit go through even if state was already saved.
     */
    private void initDrawerLayout() {
        drawerLayout.setScrimColor(getResources().getColor(R.color.f2_black_33000000));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.home_drawer_left, new UserCenterFragment());
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Opens the start-side drawer when closed and closes it when open; the fragments can call it
     * because it is public.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Maps each radio button to its page index, then updates the title and the pager. An unknown
     * id keeps the previous index. setTitleString checks the same id again, and RadioGroup ignores
     * that, so the listener does not loop.
     */
    private void initListener() {
        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tab_equipment_rb) {
                    mSelectedPageIndex = 0;

                } else if (checkedId == R.id.tab_find_car_rb) {
                    mSelectedPageIndex = 1;

                } else if (checkedId == R.id.tab_fm_rb) {
                    mSelectedPageIndex = 2;

                } else if (checkedId == R.id.tab_setting_rb) {
                    mSelectedPageIndex = 3;

                }
                setTitleString(mSelectedPageIndex);
                pager.setCurrentItem(mSelectedPageIndex, false);
                // ViewPager2 does not tell its pages they became visible: the page is told here.
                fragments.get(mSelectedPageIndex).setUserVisibleHint(true);
            }
        });
    }

    /**
     * Positions here must match the tab indices used by the listener and setTitleString. After the
     * activity is recreated, the fragments the pager restored are reused, so the list and the
     * FragmentManager hold the same instances.
     */
    private void initTabFragments() {
        fragments = new ArrayList<>();
        fragments.add(restoredOr(0, new ReadyConnectFragment()));
        fragments.add(restoredOr(1, new FindCarFragment()));
        fragments.add(restoredOr(2, new FmFragment()));
        fragments.add(restoredOr(3, new SettingFragment()));
    }

    private Fragment restoredOr(int position, Fragment created) {
        // The pager adds its pages with the tag "f" + item id, which is the position here.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + position);
        return restored != null ? restored : created;
    }

    /**
     * Sets the title text, the title icons and the checked tab for pages 0–3. Any other value
     * leaves the UI unchanged. When called from onNewIntent with a different page, tabRg.check
     * fires the tab listener, which moves the pager again.
     */
    private void setTitleString(int position) {
        switch (position) {
            case 0:
                titleView.setTitleText(R.string.f2_first_tab_title);
                displayView(true);
                tabRg.check(R.id.tab_equipment_rb);
                break;
            case 1:
                titleView.setTitleText(R.string.f2_second_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_find_car_rb);
                break;
            case 2:
                titleView.setTitleText(R.string.f2_third_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_fm_rb);
                break;
            case 3:
                titleView.setTitleText(R.string.f2_fourth_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_setting_rb);
                break;
        }
    }

    /**
     * Only page 0 shows the two title icons and enables the title text and the right area. Other
     * pages make the icons INVISIBLE, so they keep their space, and disable the clicks.
     */
    private void displayView(boolean display) {
        if (display) {
            titleView.centerRightIv.setVisibility(View.VISIBLE);
            titleView.rightIv.setVisibility(View.VISIBLE);
            titleView.centerRightIv.setImageResource(R.mipmap.f2_ic_nav_cbb);
            titleView.rightIv.setImageResource(R.mipmap.f2_ic_nav_add);
            titleView.titleTv.setEnabled(true);
            titleView.rightRl.setEnabled(true);
        } else {
            titleView.centerRightIv.setVisibility(View.INVISIBLE);
            titleView.rightIv.setVisibility(View.INVISIBLE);
            titleView.titleTv.setEnabled(false);
            titleView.rightRl.setEnabled(false);
        }
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * Event 2 carries a BluetoothState. At state 1 the device list is reloaded into the presenter
     * and isCanConnectDevice is called with the MAC address header. Event 20 carries a serial
     * number and starts an OTA check. Event 26 at state 1 saves the device name unless the
     * presenter is in its jump-app state.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState != null) {
                switch (bluetoothState.getState()) {
                    case 1:
                        List<CommonBean> commonBeans = CommonDataUtils.getInstance(this).queryAllData();
                        presenter.updateDevices(commonBeans);
                        presenter.attachView(this);
                        BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothState.getBluetoothDevice().getAddress()));
                        break;
                }
            }
        } else if (eventCenter.getEventCode() == 20) {
            SnNumber snNumber = (SnNumber) eventCenter.getData();

            if (snNumber == null) {
                return;
            }
            checkOtaUpdate(snNumber.getSn());
        } else if (eventCenter.getEventCode() == 26) {
            F1BluetoothState bluetoothState = (F1BluetoothState) eventCenter.getData();
            if (bluetoothState != null) {
                switch (bluetoothState.getState()) {
                    case 1:
                        // jumpAPP is reset to false in each onResume, so the name is saved unless
                        // the presenter set the flag since then.
                        if (!presenter.isJumpAPP()) {
                            commonPreferenceUtil.setBluetoothDeviceName(preferenceUtil.getDeviceName());
                        }
                        break;
                }
            }
        }
    }


    /**
     * Request 7 is the camera capture started by takePicture. A cancelled or failed capture
     * deletes the target file, so no partial or stale photo is kept. A successful one stores the
     * time, tells subscribers a photo now exists and opens RecordPictureActivity. Request 3006
     * retries the capture if camera permission is now granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        switch (requestCode) {
            default:
                break;
            case 7:
                if (resultCode != RESULT_OK) {
                    Log.e("MISS", "delete picture");
                    File file = FindCarConfigManager.getInstance().getCaptureImageFile();
                    // Returning here ends the whole method, which is harmless because requestCode
                    // is 7 and the later 3006 check cannot match.
                    if (file == null){
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    UIKit.showToast(this, getString(R.string.f2_success_record_photo));
                    preferenceUtil.setRecordPictureTime(System.currentTimeMillis());
                    EventBus.getDefault().post(new PhotoExistChangeVo(true));
                    Intent intent = new Intent(F2MainActivity.this, RecordPictureActivity.class);
                    startActivity(intent);
                    Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
                }
                break;
        }
        if (requestCode == SETTING_CAMERA) {
            if (isShowLocationPermission()) {
                takePicture(hasManualPhoto);
            }

        }

    }

    /**
     * Returns true only when CAMERA permission is granted, whatever the method name says; the
     * settings-return path uses it.
     */
    public boolean isShowLocationPermission() {
        String permission = Manifest.permission.CAMERA;
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, permission);
        if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Stops at once without external storage. RxPermissions reports the result asynchronously, and
     * capture starts only when it is granted. The camera-permission preference tracks permanent
     * denial. Example: on the first permanent denial the flag is false, so there is no dialog and
     * the flag becomes true. On the next attempt the flag is true, so the settings dialog opens
     * with request code 3006.
     */
    public void checkPermissionAndTakePicture(boolean hasManualPhoto) {
        if (!FileUtil.hasExternalStorage()){
            return;
        }
        this.hasManualPhoto = hasManualPhoto;
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // 用户已经同意该权限
                    commonPreferenceUtil.setCameraPermission(false);
                    takePicture(hasManualPhoto);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    commonPreferenceUtil.setCameraPermission(false);
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    if (commonPreferenceUtil.isCameraPermission()) {
                        UiUtils.showGoPermissionSettingDialog(F2MainActivity.this, getString(R.string.camer_permision_need),
                                getString(R.string.open_camera_permission_tip), null, SETTING_CAMERA);
                    }
                    commonPreferenceUtil.setCameraPermission(true);
                }
            }
        });
    }

    /**
     * Aims the camera app at the shared capture file. Below Android N it passes a file Uri. From N
     * on, an absolute path has no scheme and goes to FileProvider, whose authority is the package
     * name. A parse or provider failure, or a missing file object, ends the method silently with
     * no capture.
     */
    private void takePicture(boolean hasManualPhoto) {
        // The stored flag is set before the intent is built, so it stays set even if no camera
        // activity starts.
        if (hasManualPhoto) {
            preferenceUtil.setHasManualPhoto(true);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mCurrentPhotoFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (mCurrentPhotoFile == null){
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(mCurrentPhotoFile);
        } else {
            URI uriObj = null;
            try {
                uriObj = new URI(mCurrentPhotoFile.getAbsolutePath());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (uriObj == null){
                return;
            }
            // A path that parses with a "content" scheme is rebuilt as an Android Uri from its
            // authority and path.
            if ("content".equals(uriObj.getScheme())) {
                Uri.Builder builder = new Uri.Builder();
                uri = builder.path(uriObj.getPath()).authority(uriObj.getAuthority()).scheme("content").build();
            } else {
                try {
                    String pkgName = getApplicationContext().getPackageName();
                    uri = FileProvider.getUriForFile(getApplicationContext(), pkgName, mCurrentPhotoFile);
                } catch (Exception e) {
                    return;
                }
            }
        }
        if (uri == null){
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 7);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 7);
        }
    }

    /**
     * The activity is reused for later intents. The page is set again from "connect_jump_flag",
     * which defaults to 1, and a weak-GPS request repeats the delayed capture. A null pager means
     * the views were not set up yet, so the intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MISS", " onNewIntent ");
        if (intent == null) {
            return;
        }
        if (pager == null) {
            return;
        }
        mSelectedPageIndex = intent.getIntExtra("connect_jump_flag", 1);
        setTitleString(mSelectedPageIndex);
        pager.setCurrentItem(mSelectedPageIndex, false);

        boolean isWeakGps = intent.getBooleanExtra(IS_FROM_WEAK_GPS, false);
        if (isWeakGps) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndTakePicture(true);
                }
            }, 2000);
        }
    }

    /**
     * Each resume reloads the stored devices into the presenter, re-attaches the view and clears
     * jumpAPP. When a device manager exists and a MAC address is saved, it asks the manager to
     * connect to that remote device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<CommonBean> commonBeans = CommonDataUtils.getInstance(this).queryAllData();
        presenter.updateDevices(commonBeans);
        presenter.attachView(this);
        presenter.setJumpAPP(false);
        CommonPreferenceUtil.getIntance(this).setInAppPosition(2);
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            String macAddress = PreferenceUtil.getIntance().getMacAddress();
            if (macAddress != null && !macAddress.equals("")) {
                BluetoothDevice adp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
                bluetoothTransferUtils.getBluetoothDeviceManager().connect(adp);
            }

        }
    }

    /**
     * Runs when the user comes back from a campaign link. The elapsed time is reported in whole
     * seconds. Example: gotoAmazonTime 100000 and now 145300 gives a delay of 45300 and d = 45.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (gotoAmazonTime != 0 && !hasRecordAmazon) {
            hasRecordAmazon = true;
            long delay = System.currentTimeMillis() - gotoAmazonTime;
            int d = (int) delay / 1000;
            ReviewManager.getInstance().reportCampaignResult(d, true, currentCampaignName, jumpMetod);
        }
    }


    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public TitleView getTitleView() {
        return titleView;
    }

    /**
     * Tries the store app through a market URI restricted to the store package. If that fails it
     * opens the store web page in BaseWebViewActivity, and only if both fail it shows a toast.
     */
    @Override
    public void goToAppRate() {
        String pkg = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            try {
                BaseWebViewActivity.launch(this, null, "https://play.google.com/store/apps/details?id=" + pkg);
            } catch (Exception e1) {
                Toast.makeText(this, getString(R.string.google_play_not_found), Toast.LENGTH_SHORT).show();
                AppLogs.d("MISS", "start google play failed!");
            }
        }
    }

    /**
     * The start time is stored before trying to open the link, so onStart can measure the absence.
     * It tries url_ex with ACTION_VIEW first, then the plain url in a browser. Each success
     * reports duration 0 with its jump method name, and the method name is set only after the
     * launch succeeds.
     */
    @Override
    public void gotoAmazon(CampaignPushCheckData campaignPushCheckData) {
        currentCampaignName = campaignPushCheckData.campaign_name;
        gotoAmazonTime = System.currentTimeMillis();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignPushCheckData.url_ex));
            startActivity(intent);
            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(this, campaignPushCheckData.url);
                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception e1) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    @Override
    public void chatWithRoav() {
        BaseWebViewActivity.launch(this, getString(R.string.chat_with_roav), AppConfig.getChatUrl(this,"F2_"));
    }

    /**
     * The back key first closes an open drawer. Otherwise two presses within 2000 ms exit the app.
     * Example: a press at t=10000 shows the toast. A press at 11500 exits; a press at 12500 shows
     * the toast again and resets the timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
                return true;
            }
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShortToast(R.string.f2_press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the firmware version and device id from the current device manager and saves the id.
     * It starts a non-user-initiated update check only when the device id, the version and the
     * saved MAC address are all non-empty. Without a manager both stay empty and it returns.
     */
    private void checkOtaUpdate(String sn) {
        String currentVersion = "";
        String currentDeviceId = "";
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            currentVersion = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareVersion();
            currentDeviceId = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareDeviceID();
            preferenceUtil.setFirmwareDeviceId(currentDeviceId);
        }
        if (sn == null || sn.equals("")) {
            sn = "R5111CB024";
        }
        if (TextUtils.isEmpty(currentDeviceId)) {
            return;
        }
        if (TextUtils.isEmpty(currentVersion)) {
            return;
        }
        if (TextUtils.isEmpty(commonPreferenceUtil.getMacAddress())){
            return;
        }
        // 检查OTA升级
        CheckOtaUpdate checkOtaUpdate = new CheckOtaUpdate.Builder(F2MainActivity.this).setCheckUpdateByUser(false)
                .setVersionName(currentVersion)
                .setDeviceSn(sn)
                .setDeviceId(currentDeviceId).build();
        checkOtaUpdate.check();
    }

    /**
     * Closes the drawer so it is shut when the screen is seen again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        closeDrawer();
    }

    /**
     * Clears the run-state flag set in initViewData and detaches the presenter, which was created
     * in initViewData, so later callbacks no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.appRunState = false;
        if (presenter != null) {
            presenter.detachView();
        }
        CheckOtaUpdate checkOtaUpdate = new CheckOtaUpdate.Builder(this).build();
        checkOtaUpdate.dismissDialog();
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * Only closes the drawer; back key-downs are already handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        closeDrawer();
    }

    /**
     * Returns the instances prepared in initTabFragments instead of creating new ones. Each
     * position maps to one fixed fragment, and the item count follows the list size.
     */
    private class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }


        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

}
