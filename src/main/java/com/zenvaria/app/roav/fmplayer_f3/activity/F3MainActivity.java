/*
 * Hosts the F3 player's main screen: a four-page ViewPager2 driven by a bottom RadioGroup, a title
 * bar that changes per tab, and a left drawer holding UserCenterFragment. Bluetooth and
 * serial-number events from the EventBus trigger reconnect checks and firmware update checks. The
 * screen also reconnects the saved device on resume. It launches the system camera for a
 * car-location photo and handles the camera result. Review-campaign jumps to a store or browser
 * are timed by recording a start time, then reporting the elapsed seconds on the next onStart.
 * MainPresenter is created in initViewData, attached on every resume and detached on destroy.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.ReadyConnectFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.SettingFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.UserCenterFragment;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f3.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f3.utils.CurrentPictureDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.MainView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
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
import com.qc.app.library.utils.other.SystemUtil;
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
 * Implements MainView, so MainPresenter calls back into it for the title view, rating, campaign
 * and chat jumps. Most state is set up in initViewData, so methods that touch the pager, presenter
 * or preferences assume initViewsAndEvents has already run.
 */
public class F3MainActivity extends BaseAppCompatActivity implements MainView {
    private DrawerLayout drawerLayout;
    private ViewPager2 pager;
    private List<Fragment> fragments;
    private RadioGroup tabRg;
    private TitleView titleView;
    /**
     * Page index shared by the pager, the title and the radio group: 0 equipment, 1 find car, 2
     * FM, 3 settings. It defaults to 1 whenever no jump flag is given.
     */
    private int mSelectedPageIndex = 1;
    /**
     * Intent extra key; when true, a photo capture starts two seconds after the screen is created
     * or re-delivered.
     */
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    /**
     * Request code passed to the permission-settings dialog, so onActivityResult can tell a return
     * from system settings apart from the camera result (code 7).
     */
    private static final int SETTING_CAMERA = 3006;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing "connect_jump_flag" falls back to 1, so the find-car page opens by default.
        mSelectedPageIndex = extras.getInt("connect_jump_flag", 1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_main;
    }

    @Override
    protected void initViewsAndEvents() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // In monkey mode the drawer is locked closed, and initDrawerLayout is skipped later, so no
        // drawer fragment is ever added.
        if (AppConfig.isMONKEY()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        titleView = findViewById(R.id.title_view);
        pager = findViewById(R.id.pager);
        // Swiping is disabled, so pages change only through the radio group listener or
        // setCurrentItem calls in this class.
        pager.setUserInputEnabled(false);
        tabRg = findViewById(R.id.tab_rg);
        initViewData();
    }

    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    /**
     * Device serial used for the one-time firmware check. It is read from PreferenceUtil and
     * replaced with a fixed fallback when null or empty.
     */
    private String sn;
    private CommonPreferenceUtil commonPreferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private PreferenceUtil preferenceUtil;

    private void initViewData() {
        Log.e("MISS", " StatusBarHeight ------- " + SystemUtil.getStatusBarHeight(this));
        // Marks the app as running; onDestroy resets it to false.
        AppConfig.appRunState = true;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        MainClassUtils.getInstance().setActivity(F3MainActivity.class);
        preferenceUtil = PreferenceUtil.getIntance();
        presenter = new MainPresenter(this);
        preferenceUtil.init(this, commonPreferenceUtil.getBluetoothDeviceName());
        // The firmware check here runs only until the F3 in-app flag is set, so it happens once.
        // Later checks come from serial-number events (code 20).
        if (!commonPreferenceUtil.isF3InApp()) {
            if (preferenceUtil != null) {
                sn = preferenceUtil.getDeviceSn();
            }
            // An empty or missing serial is replaced by the same fallback that checkOtaUpdate
            // applies itself.
            if (sn == null || sn.equals("")) {
                sn = "R5132CB024";
            }
            checkOtaUpdate(sn);
            commonPreferenceUtil.setF3InApp(true);
        }
        // Called before initListener, so the radio group's check here does not yet reach the
        // change listener.
        setTitleString(mSelectedPageIndex);
        // The fragment list must exist before the adapter is built, because createFragment,
        // getItemCount and the offscreen limit all read it.
        initTabFragments();
        if (commonPreferenceUtil.isFirstInApp()) {
            commonPreferenceUtil.setFirstInApp(false);
        }
        // Three delayed jobs run on the main thread: the photo dialog at 1000 ms, the weak-GPS
        // capture at 2000 ms, and this review check at 3000 ms. Each runs even if the user has
        // already moved on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.checkReview(F3MainActivity.this);
                if(!preferenceUtil.isUseFunction()){
                    preferenceUtil.setHasUseFunction(true);
                }
            }
        }, 3000);

        // The offscreen limit equals the page count (4), so every page stays created once the
        // pager is laid out.
        MyPagerAdapter adapter = new MyPagerAdapter(this);
        pager.setAdapter(adapter);
        //设置预加载
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(mSelectedPageIndex, false);
        // Only the weak-GPS extra of the launch intent is handled here; later intents go through
        // onNewIntent.
        if (getIntent() != null) {
            boolean isFromWeakGps = getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false);
            if (isFromWeakGps) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }

        // Shows the saved photo dialog when the flag set by takePicture is still on and the image
        // file exists. The flag is cleared first, so the dialog appears at most once per capture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File imgFie = FindCarConfigManager.getInstance().getCaptureImageFile();
                if (imgFie == null) {
                    return;
                }
                boolean hasManualPhoto = preferenceUtil.hasManualPhoto();
                if (hasManualPhoto && imgFie.exists()) {
                    preferenceUtil.setHasManualPhoto(false);
                    //显示当前照片
                    CurrentPictureDialog currentPictureDialog = new CurrentPictureDialog(F3MainActivity.this, R.style.f3_Dialog);
                    currentPictureDialog.show();
                }
            }
        }, 1000);
        // Attached after the first setTitleString, so only later radio group changes move the
        // pager.
        initListener();
        if (!AppConfig.isMONKEY()) {
            initDrawerLayout();
        }

    }

    /**
     * Places UserCenterFragment in the left drawer container. Allowing state loss lets the commit
     * go through even if state was already saved.
     */
    private void initDrawerLayout() {
        drawerLayout.setScrimColor(getResources().getColor(R.color.f3_black_33000000));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.home_drawer_left, new UserCenterFragment());
        transaction.commitAllowingStateLoss();
    }


    /**
     * Opens or closes the start-side drawer depending on its current state. It assumes the drawer
     * view was found in initViewsAndEvents.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Maps the checked radio id to a page index, then refreshes the title and moves the pager. An
     * unknown id keeps the previous index.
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
                // setTitleString checks the same id again. RadioGroup skips the callback when the
                // id is already checked, so this does not recurse.
                setTitleString(mSelectedPageIndex);
                pager.setCurrentItem(mSelectedPageIndex, false);
                // ViewPager2 does not tell its pages they became visible: the page is told here.
                fragments.get(mSelectedPageIndex).setUserVisibleHint(true);
            }
        });
    }

    /**
     * Builds the four pages in the order that matches the indices used by the radio group and
     * setTitleString.
     */
    private void initTabFragments() {
        fragments = new ArrayList<>();
        fragments.add(restoredOr(0, new ReadyConnectFragment()));
        fragments.add(restoredOr(1, new FindCarFragment()));
        fragments.add(restoredOr(2, new FmFragment()));
        fragments.add(restoredOr(3, new SettingFragment()));
    }

    /**
     * Reuses a fragment the FragmentManager restored after recreation, so the list and the pager
     * refer to the same instance. Otherwise the new instance is used.
     */
    private Fragment restoredOr(int position, Fragment created) {
        // The pager adds its pages with the tag "f" + item id, which is the position here.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + position);
        return restored != null ? restored : created;
    }

    /**
     * Sets the title text, the title icons and the checked tab for a page index. Any index outside
     * 0 to 3 changes nothing.
     */
    private void setTitleString(final int position) {
        switch (position) {
            case 0:
                titleView.setTitleText(R.string.f3_first_tab_title);
                displayView(true);
                // When this changes the checked button after the listener is attached, the
                // listener runs too and repeats the title and pager update for the same index.
                tabRg.check(R.id.tab_equipment_rb);
                break;
            case 1:
                titleView.setTitleText(R.string.f3_second_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_find_car_rb);
                break;
            case 2:
                titleView.setTitleText(R.string.f3_third_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_fm_rb);
                break;
            case 3:
                titleView.setTitleText(R.string.f3_fourth_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_setting_rb);
                break;
        }

    }

    /**
     * Only the equipment page (0) shows the two title icons and enables the title text and right
     * area. Every other page hides them with INVISIBLE, so the layout keeps their space.
     */
    private void displayView(boolean show) {
        if (show) {
            titleView.centerRightIv.setVisibility(View.VISIBLE);
            titleView.rightIv.setVisibility(View.VISIBLE);
            titleView.centerRightIv.setImageResource(R.mipmap.f3_ic_nav_cbb);
            titleView.rightIv.setImageResource(R.mipmap.f3_ic_nav_add);
            titleView.titleTv.setEnabled(true);
            titleView.rightRl.setEnabled(true);
        } else {
            titleView.centerRightIv.setVisibility(View.INVISIBLE);
            titleView.rightIv.setVisibility(View.INVISIBLE);
            titleView.titleTv.setEnabled(false);
            titleView.rightRl.setEnabled(false);
        }
    }

    /**
     * Handles EventBus events by code. Code 2 carries a BluetoothState, 20 a SnNumber and 26 an
     * F1BluetoothState. Any other code is ignored.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // For state value 1, the MAC address prefix of the reported device is passed to
        // BluetoothUtil.isCanConnectDevice with the argument 2.
        if (eventCenter.getEventCode() == 2) {
            //蓝牙连接状态
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (state != null && state.getState() == 1) {
                String header = BluetoothUtil.getMacAddressHeader(state.getBluetoothDevice().getAddress());
                BluetoothUtil.isCanConnectDevice(2, header);
            }
        } else if (eventCenter.getEventCode() == 20) {
            // A null serial event is ignored. Otherwise the update check runs, and checkOtaUpdate
            // applies the fallback serial for an empty one.
            SnNumber snNumber = (SnNumber) eventCenter.getData();
            if (snNumber == null) {
                return;
            }
            checkOtaUpdate(snNumber.getSn());
        } else if (eventCenter.getEventCode() == 26) {
            F1BluetoothState state = (F1BluetoothState) eventCenter.getData();
            if (state != null && state.getState() == 1) {
                // The device name is copied into the common preferences only when the presenter
                // has not flagged an app jump. onResume clears that flag.
                if (!presenter.isJumpAPP()) {
                    commonPreferenceUtil.setBluetoothDeviceName(preferenceUtil.getDeviceName());
                }
            }
        }
    }


    /**
     * 拍照的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.d("onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        //7 为自定义拍照请求码
        if (requestCode == 7 && resultCode == RESULT_OK) {
            // A successful capture records the time, tells other listeners that a photo now
            // exists, and opens RecordPictureActivity to show it.
            UIKit.showToast(this, getString(R.string.f3_success_record_photo));
            //记录保存照片的时间
            preferenceUtil.setRecordPictureTime(System.currentTimeMillis());
            EventBus.getDefault().post(new PhotoExistChangeVo(true));
            //查看照片
            Intent intent1 = new Intent(this,RecordPictureActivity.class);
            startActivity(intent1);
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        } else if (requestCode == 7 && resultCode != RESULT_OK) {
            Log.d("MISS", " ---------------- \u4fdd\u5b58\u5931\u8d25 ");
            // After a cancelled or failed capture, any partly written target file is deleted, so
            // the existence checks elsewhere do not pick up a stale file.
            File imgFie = FindCarConfigManager.getInstance().getCaptureImageFile();
            if (imgFie == null) {
                return;
            }
            if (imgFie.exists()) {
                imgFie.delete();
            }
        }
        // 设置相机权限,返回情况
        if (requestCode == SETTING_CAMERA && isShowLocationPermission()) {
            // Returning from settings with the camera now granted retries the capture, using the
            // manual flag saved in checkPermissionAndTakePicture.
            takePicture(hasManualPhoto);
        }
    }

    /**
     * 判断摄像头权限开关
     */
    public boolean isShowLocationPermission() {
        // Despite the name, this checks the CAMERA permission only.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera permission and captures when it is granted. The flag is kept in a field,
     * so a retry after the settings screen reuses it.
     */
    public void checkPermissionAndTakePicture(final boolean hasManualPhoto) {
        // Without external storage nothing happens, including no permission request.
        boolean hasExternalStorage = FileUtil.hasExternalStorage();
        if (!hasExternalStorage) {
            return;
        }
        this.hasManualPhoto = hasManualPhoto;
        RxPermissions rxPermissions = new RxPermissions(this);
        // The preference flag tracks "don't ask again" denials. The first such denial only sets
        // it; a second one in a row shows the go-to-settings dialog. A grant or an ordinary denial
        // clears it.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // A grant resets the flag before capturing, so a later permanent denial
                        // starts the two-step count again.
                        if (permission.granted) {
                            commonPreferenceUtil.setCameraPermission(false);
                            takePicture(hasManualPhoto);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            if (commonPreferenceUtil.isCameraPermission()) {
                                UiUtils.showGoPermissionSettingDialog(F3MainActivity.this, getString(R.string.camer_permision_need),
                                        getString(R.string.open_camera_permission_tip), null, SETTING_CAMERA);
                            }
                            commonPreferenceUtil.setCameraPermission(true);
                        } else {
                            // 若用户拒绝时,shouldShowRequestPermissionRationale变量为true
                            commonPreferenceUtil.setCameraPermission(false);
                        }
                    }
                });
    }


    /**
     * 跳转到摄像头界面进行拍照
     */
    private void takePicture(boolean hasManual) {
        // The manual flag is saved before any early return below, so it stays set even if the
        // capture never starts.
        if (hasManual) {
            preferenceUtil.setHasManualPhoto(true);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照存储位置的方式调起系统相机
        File out = FindCarConfigManager.getInstance().getCaptureImageFile();
        // With no target file from FindCarConfigManager, the camera is not launched.
        if (out == null) {
            return;
        }
        Uri imageUri;
        // Below API 24 a plain file Uri is handed to the camera. From API 24 on, a content Uri
        // from FileProvider is used, with the package name as its authority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(out);

        } else {
            URI uri = null;
            try {
                uri = new URI(out.getAbsolutePath());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (uri == null) {
                return;
            }
            // A "content" scheme path is rebuilt as a content Uri. Any other path goes through
            // FileProvider, and failures there end the capture without a message.
            if ("content".equals(uri.getScheme())) {
                imageUri = new Uri.Builder().path(uri.getPath()).authority(uri.getAuthority()).scheme("content").build();
            } else {
                try {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), out);
                } catch (Exception e) {
                    return;
                }
            }
        }
        if (imageUri == null) {
            return;
        }
        // Both branches send the output Uri with request code 7. From API 24 on, the camera is
        // also granted read and write access to that Uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 7);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 7);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MISS", " onNewIntent ");
        // A null intent, or a pager not yet set up, leaves the current page unchanged.
        if (intent == null || pager == null) {
            return;
        }

        // A re-delivered intent without the jump flag returns to page 1, the same default as
        // getBundleExtras.
        mSelectedPageIndex = intent.getIntExtra("connect_jump_flag", 1);
        setTitleString(mSelectedPageIndex);
        pager.setCurrentItem(mSelectedPageIndex, false);

        // Like the first launch, a weak-GPS intent starts the manual capture after 2000 ms.
        if (intent.getBooleanExtra(IS_FROM_WEAK_GPS, false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndTakePicture(true);
                }
            }, 2000);
        }
    }


    /**
     * Serves the prebuilt fragments from the list instead of creating new ones. The page count is
     * always the list size.
     */
    private class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }


    private MainPresenter presenter;

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the presenter's device list from the stored data and reattaches
        // the view, which onDestroy detaches.
        List<CommonBean> commondatas = CommonDataUtils.getInstance(this).queryAllData();
        presenter.updateDevices(commondatas);
        presenter.attachView(this);
        presenter.setJumpAPP(false);
        CommonPreferenceUtil.getIntance(this).setInAppPosition(3);
        // Reconnects the last saved MAC address when a device manager exists. An empty or missing
        // address skips the reconnect.
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            String address = PreferenceUtil.getIntance().getMacAddress();
            if (address != null && !address.equals("")) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                bluetoothTransferUtils.getBluetoothDeviceManager().connect(bluetoothDevice);
            }
        }

    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * Campaign timing state: gotoAmazon sets the start time and jump method, and onStart reports
     * once using hasRecordAmazon.
     */
    private long gotoAmazonTime = 0;
    private boolean hasRecordAmazon = false;
    /**
     * Manual-photo flag from the last checkPermissionAndTakePicture call, kept for the retry after
     * the settings screen.
     */
    private boolean hasManualPhoto = false;
    private String jumpMetod;
    private String currentCampaignName;

    /**
     * The first onStart after a campaign jump reports the time spent away. Nothing in this class
     * resets hasRecordAmazon, so it reports at most once per activity instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (gotoAmazonTime == 0) {
            return;
        }
        if (hasRecordAmazon) {
            return;
        }
        hasRecordAmazon = true;
        long time = System.currentTimeMillis();
        // Whole seconds by integer division: a start at 10,000 ms and a return at 55,300 ms gives
        // 45,300 ms, reported as 45.
        int duration = (int) (time - gotoAmazonTime);
        ReviewManager.getInstance().reportCampaignResult(duration / 1000, true, currentCampaignName, jumpMetod);
    }

    /**
     * Used by onStop, back handling and the back key, so leaving the screen never keeps the drawer
     * open.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeDrawer();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.appRunState = false;
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public TitleView getTitleView() {
        return titleView;
    }

    /**
     * Tries the store app through a market Uri limited to its package. If that fails, it opens the
     * store web page in the in-app WebView. If that also throws, it shows a not-found toast.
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
     * Records the campaign name and start time before launching. If the url_ex intent throws, the
     * plain url opens in a browser. Each successful path reports right away with a duration of 0
     * and its jump method.
     */
    @Override
    public void gotoAmazon(CampaignPushCheckData data) {
        currentCampaignName = data.campaign_name;
        gotoAmazonTime = System.currentTimeMillis();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url_ex)));
            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);

        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(this, data.url);
                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);

            } catch (Exception e1) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    @Override
    public void chatWithRoav() {
        // Opens the chat page in the shared WebView activity, using the chat URL built with the
        // "F3_" argument.
        BaseWebViewActivity.launch(this, getString(R.string.chat_with_roav), AppConfig.getChatUrl(this, "F3_"));

    }

    /**
     * The back button here only closes an open drawer; leaving the app is handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        closeDrawer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press closes an open drawer first. Otherwise two presses within 2000 ms exit
        // the app.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                closeDrawer();
                return true;
            }
            // Example: a press at 5,000 ms sets exitTime; a press at 6,500 ms (1,500 later) exits,
            // while one at 7,500 ms (2,500 later) shows the toast again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShortToast(R.string.f3_press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds a non-user-initiated update check from the connected device's firmware version and
     * ID. Both stay empty when no device manager exists. The device ID is saved only when a
     * manager is present.
     */
    private void checkOtaUpdate(String deviceSn) {
        String versionName = "";
        String firmwareDeviceID = "";
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            // 获取当前固件版本号
            versionName = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareVersion();

            //获取当前固件ID号
            firmwareDeviceID = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareDeviceID();
            preferenceUtil.setFirmwareDeviceId(firmwareDeviceID);

        }
        // The same fixed fallback serial as initViewData, so the check always receives a non-empty
        // serial.
        if (deviceSn == null || deviceSn.equals("")) {
            deviceSn = "R5132CB024";
        }
        CheckOtaUpdate.Builder builder = new CheckOtaUpdate.Builder(mContext)
                .setCheckUpdateByUser(false)
                .setVersionName(versionName)
                .setDeviceSn(deviceSn)
                .setDeviceId(firmwareDeviceID);
        // The result is handled entirely inside CheckOtaUpdate; this method returns nothing.
        CheckOtaUpdate checkOtaUpdate = builder.build();
        checkOtaUpdate.check();
    }

}
