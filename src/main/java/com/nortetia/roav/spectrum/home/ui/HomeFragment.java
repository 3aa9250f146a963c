/*
 * Hosts the main tabbed screen: a ViewPager of sub-fragments paired with a TabLayout of icon-only
 * custom tabs. It builds five pages, or three when the stored Bluetooth device name starts with
 * "SPECTRUMLITE". Setup order matters: initDeviceChange fills the fragments list, then initTab
 * builds the pager and the tabs from it. The icon arrays and tabTitleViews are indexed by the same
 * tab positions as the pages. EventBus events for charging, voltage, config reads and firmware
 * updates drive tab rebuilds, icon recolouring and update dialogs, and onResume also rebuilds the
 * tabs when the device family switches. The fragment implements the presenter's view callbacks for
 * app rating and campaign links, and it reports the time spent on a campaign link the next time it
 * starts.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DateTimeUtils;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.base.util.ContextUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.f3interaction.AllChargerConfigRead;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerFragment;
import com.nortetia.roav.spectrum.f3ui.connection.F3ChargerConnectionFragment;
import com.nortetia.roav.spectrum.f3ui.setting.F3SettingFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.home.presenter.IHomeFragmentView;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ota.CheckUpdateResponseEvent;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.NeedUpdateEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.LauncherUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseRoavVivaFragment implements IHomeFragmentView {

    TabLayout tabLayout;

    private Context context;

    private ViewPager viewPager;

    /**
     * Unselected icons for the five-page list, indexed by tab position. Slot 4 (settings) is
     * overwritten in place by changeSettingIcon, so these arrays are shared mutable state rather
     * than constants.
     */
    public int[] f3TabIcons = new int[]{R.drawable.icon_connect_n, R.drawable.icon_car_n, R.drawable.icon_voltage_n, R.drawable.icon_atmosphere_lights_n, R.drawable.icon_setting_n};

    /**
     * Selected counterparts of f3TabIcons at the same positions; slot 4 also switches with the
     * settings red dot.
     */
    public int[] f3TabSelectIcons = new int[]{R.drawable.icon_connect_p, R.drawable.icon_car_p, R.drawable.icon_voltage_p, R.drawable.icon_atmosphere_lights_p, R.drawable.icon_setting_p};

    /**
     * Selected icons for the three-page list; slot 2 is the settings tab, whose icon
     * changeSettingIcon swaps in place.
     */
    public int[] f1lTabSelectIcons = new int[]{R.drawable.icon_connect_p, R.drawable.icon_atmosphere_lights_p, R.drawable.icon_setting_p};

    public int[] f1lTabIcons = new int[]{R.drawable.icon_connect_n, R.drawable.icon_atmosphere_lights_n, R.drawable.icon_setting_n};


    private HomeFragmentAdapter homeFragmentAdapter;
    /**
     * Ordered pages handed to the adapter. initChildFragments or initChildF1LFragments replace it
     * with a new list rather than clearing it, so initTab must run after every replacement to
     * rebuild the adapter and tabs.
     */
    private List<HomeSubFragment> fragments = new ArrayList<>();

    /**
     * Custom tab views in tab order, filled by initTabLayout. setTabIcon looks up the view by tab
     * position here, so this list must hold an entry for every tab before any icon update.
     */
    private ArrayList<View> tabTitleViews = new ArrayList<>();

    /**
     * Read from the "f4-app" preferences in initTab and only logged there.
     */
    private String deviceName; //设备名

    private Handler handler;

    private HomeFragmentPresenter homeFragmentPresenter;

    private CommonPreferenceUtil preferenceUtil;

    /**
     * Last charging state seen from ChargingStateChangeVo. It starts false, so an initial "not
     * charging" event is ignored.
     */
    private boolean isCharging;

    /**
     * Whether the voltage tab (position 2 of the five-page list) uses the red icons. It is set in
     * initViewPager and again on each VoltageChangeVo.
     */
    private boolean isBadVoltage;

    private SPHelper f4Helper;
    /**
     * Latest firmware update response. startUpdateActivity reads its package fields, so
     * checkUpdateForResult must set it before any update dialog's positive button can run.
     */
    private UpdateDataResponse mUpdateDataResponse;
    private AlertDialog mUpdateDialog;
    /**
     * Monotonic timestamp taken in onCreate; isInAppOpenShortPeriod measures from it, unaffected
     * by wall-clock changes.
     */
    private long cureateTime;
    /**
     * Window in milliseconds after onCreate during which an update dialog already shown by the app
     * is not shown again.
     */
    private static final long SHORT_PERIOD = 5000;

    private String currentCampaignName;
    /**
     * Position of the page last told it became visible; onPageSelected uses it to tell the
     * previous page it is hidden.
     */
    private int currentPosition = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogs.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        context = ContextUtils.getInstance().getContext();
        f4Helper = SPHelper.get(getContext(), "f4-app");
        handler = new Handler();
        preferenceUtil = CommonPreferenceUtil.getIntance(context);

        // Taken before registering for events, so an update event arriving right after creation
        // already has a start time to compare against.
        cureateTime = SystemClock.elapsedRealtime();
        // Paired with the unregister in onDestroy, so the subscriber methods receive events from
        // creation until destruction.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so initViewPager can install the adapter later, during onViewCreated.
        viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        // Both banner views are needed by initListener and checkAndShowKeepAliveFailedNotify,
        // which run later from onViewCreated.
        closeKeepFailedNotify = findViewById(R.id.close_keep_failed_notify);
        keepFailedNotify = findViewById(R.id.keep_failed_notify);
    }

    /**
     * Wires the keep-alive failure banner. Tapping the banner opens the guide screen and hides the
     * banner; tapping the close icon only hides it.
     */
    private void initListener() {
        keepFailedNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), KeepAliveGuideWebActivity.class));
                keepFailedNotify.setVisibility(View.GONE);
            }
        });
        closeKeepFailedNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepFailedNotify.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onStart() {
        AppLogs.i(TAG, "onStart");
        super.onStart();
        // Forwards the start to the page currently shown, but only if that sub-fragment is
        // attached. onStop mirrors this with onInvisible.
        if (fragments != null && !fragments.isEmpty()) {
            HomeSubFragment homeSubFragment = fragments.get(viewPager.getCurrentItem());
            if (homeSubFragment.isAdded()) homeSubFragment.onVisible();
        }

        // gotoAmazonTime is non-zero once a campaign link was opened. The first start after that
        // reports the elapsed time, and hasRecordAmazon keeps it to one report per fragment
        // instance.
        if (gotoAmazonTime != 0 && !hasRecordAmazon) {
            hasRecordAmazon = true;

            // The cast applies to the millisecond difference before dividing, so 42,500 ms becomes
            // 42 seconds; integer division drops the remainder.
            int timeSpend = (int) (System.currentTimeMillis() - gotoAmazonTime) / 1000;
            ReviewManager.getInstance().reportCampaignResult(timeSpend, true, currentCampaignName, jumpMetod);

        }

    }

    /**
     * The settings tab is the last page: index 2 of the three-page list or index 4 of the
     * five-page list. The choice uses the same name-prefix test that builds the lists.
     */
    private int getSettingPosition() {
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public void onStop() {
        AppLogs.i(TAG, "onStop");
        super.onStop();
        // Mirrors onStart: the current attached page is told it is no longer visible.
        if (fragments != null && !fragments.isEmpty()) {
            HomeSubFragment homeSubFragment = fragments.get(viewPager.getCurrentItem());
            if (homeSubFragment.isAdded()) homeSubFragment.onInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.i(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogs.i(TAG, "onViewCreated");
        // Needs the banner views found in initViews.
        initListener();
        homeFragmentPresenter = new HomeFragmentPresenter(this);

        // Must run before initTab, because initViewPager hands the fragments list built here to
        // the adapter.
        initDeviceChange();

        initTab();
        // The firmware check's result is handled by checkUpdateForResult when a
        // CheckUpdateResponseEvent arrives.
        homeFragmentPresenter.checkUpdate();


        // The review check is posted 500 ms later on the handler created in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeFragmentPresenter.checkReview(getActivity());
            }
        }, 500);

        // Shows the keep-alive failure banner when the manager reports a failure.
        checkAndShowKeepAliveFailedNotify();
    }

    /**
     * Rebuilds the pager and tabs from the current fragments list, then paints the starting tab
     * (HomeActivity.initIndex) with its selected icon. Call it after every replacement of
     * fragments.
     */
    public void initTab() {
        //get remote device
        deviceName = f4Helper.getString("remote_device_name");
        AppLogs.i(TAG, " devicename" + deviceName);
        initViewPager();
        // Must run after the pager is built, so setupWithViewPager creates one tab per adapter
        // page and tabTitleViews lines up with the pages.
        initTabLayout();
        TabLayout.Tab tabAt = tabLayout.getTabAt(getInitIndex());
        if (tabAt != null) {
            setTabIcon(tabAt, true);
        }
    }

    private void initTabLayout() {

        //Please ensure that the viewPager parameter is set to null, which will cause the adapter of viewPager to change, and then execute the follwoing code
        tabLayout.setupWithViewPager(null);

        // Fixed mode keeps every tab visible at once instead of scrolling the strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        AppLogs.i(TAG, "initTabLayout");


        // Creates one tab per page of the adapter installed in initViewPager.
        tabLayout.setupWithViewPager(viewPager);

        // Cleared so a rebuilt tab set starts again at index 0; otherwise old views would occupy
        // the positions setTabIcon looks up.
        tabTitleViews.clear();

        Log.d("MISS", " initTabLayout ----- " + tabLayout.getTabCount());

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (null != tabAt) {
                View tabView = getTabView(i);
                tabTitleViews.add(tabView);
                tabAt.setCustomView(tabView);

                // Every tab view gets the same width and weight, so no tab is sized by its own
                // content.
                int screenWidth = ContextUtil.getScreenWidth(context);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.width = screenWidth;
                layoutParams1.weight = 1;

                tabView.setLayoutParams(layoutParams1);
            }
        }

        // Selecting a tab paints its selected icon and moves the pager without animation.
        // Unselecting paints the normal icon, and reselecting repaints the selected one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabIcon(tab, true);
                int position = tab.getPosition();
                viewPager.setCurrentItem(position, false); //点击tab页的时候，滑动到对应的页
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTabIcon(tab, true);
            }

        });
    }

    /**
     * Installs a new adapter over the current fragments list, selects the starting page and wires
     * page-change handling.
     */
    private void initViewPager() {

        // Sets the initial red-voltage state before any VoltageChangeVo arrives, so the first icon
        // lookup for position 2 is right.
        isBadVoltage = VoltageUtil.isBadState();

        // Clears the previous adapter before installing the one for the new list.
        viewPager.setAdapter(null);

        Log.d("MISS", " initViewPager ------ " + fragments.size());

        homeFragmentAdapter = new HomeFragmentAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(homeFragmentAdapter);

        // Starts on HomeActivity.initIndex, the same index initTab paints as selected.
        viewPager.setCurrentItem(getInitIndex());

        // Swipes keep the tab icons in step and move onVisible/onInvisible from the previous page
        // to the new one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(position);
                if (tabAt != null) {
                    setTabIcon(tabAt, true);
                }


                // After a rebuild from five to three pages, currentPosition can still hold, for
                // example, 4. Resetting it to 0 keeps fragments.get in range.
                if (currentPosition >= fragments.size()) {
                    currentPosition = 0;
                }
                HomeSubFragment homeSubFragment = fragments.get(currentPosition);
                if (homeSubFragment.isAdded()) {
                    homeSubFragment.onInvisible();
                }
                // A page that is not yet attached gets one retry 100 ms later. If it is still not
                // attached then, onVisible is skipped for this selection.
                HomeSubFragment homeSubFragment1 = fragments.get(position);

                if (homeSubFragment1.isAdded()) {
                    homeSubFragment1.onVisible();
                } else {
                    viewPager.postDelayed(() -> {

                        if (homeSubFragment1.isAdded()) {
                            homeSubFragment1.onVisible();
                        }

                    }, 100);

                }

                // Remembered so the next selection can hide this page.
                currentPosition = position;
            }
        });
        // The limit equals the page count, so the pager keeps every page alive instead of
        // destroying distant ones.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private int getInitIndex() {
        return HomeActivity.initIndex;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeVoltageTab(VoltageChangeVo voltageChangeVo) {
        VoltageEntity voltageLevel = voltageChangeVo.getVoltageLevel();
        isBadVoltage = VoltageUtil.isBadState(voltageLevel.getVoltage(), voltageLevel.getVoltageType());

        // Before the tabs exist, only the flag is updated.
        if (tabLayout == null) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                    // 不需要处理
                } else {
                    TabLayout.Tab tabAt = tabLayout.getTabAt(2);
                    if (tabAt == null) return;
                    setTabIcon(tabAt, tabAt.isSelected());
                }
            }
        }, 500);


    }


    /**
     * Inflates one custom tab showing its unselected icon from the array that matches the device
     * prefix. position must be within that array: 0–2 or 0–4.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_custome_tab, null);


        ImageView home_tab_iv = view.findViewById(R.id.home_custom_tab_icon);


        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            home_tab_iv.setImageResource(f1lTabIcons[position]);

        } else {
            home_tab_iv.setImageResource(f3TabIcons[position]);
        }


        return view;
    }

    /**
     * Swaps the icon on the custom view stored at the tab's position in tabTitleViews, using
     * getF3Icon to choose it.
     */
    private void setTabIcon(TabLayout.Tab tab, boolean isSelect) {

        int position = tab.getPosition();

        View view = tabTitleViews.get(position);
        if (view == null) return;
        ImageView home_tab_iv = view.findViewById(R.id.home_custom_tab_icon);
        if (home_tab_iv == null) return;
        home_tab_iv.setImageResource(getF3Icon(position, isSelect));
    }

    /**
     * Picks the icon for a position and selected state from the arrays of the current device
     * family, reflecting any in-place red-dot changes.
     */
    private int getF3Icon(int position, boolean isSelect) {
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            //[0-2]
            if (position > 2) {
                // Clamps to the last index of the three-entry arrays, so any position above 2 gets
                // the settings icon.
                position = 2;
            }
            return isSelect ? f1lTabSelectIcons[position] : f1lTabIcons[position];

        } else {
            //亏电时电压tab变红
            if (position == 2 && isBadVoltage) {
                // Only the five-page list's position 2 turns red; for example, position 2 with
                // isSelect false and bad voltage returns icon_voltage_red_n.
                return isSelect ? R.drawable.icon_voltage_red_p : R.drawable.icon_voltage_red_n;
            } else {
                return isSelect ? f3TabSelectIcons[position] : f3TabIcons[position];
            }
        }

    }


    private void startUpdateActivity() {
        // Passes the currently reported firmware version, plus the response's target version and
        // full-package file details, to the update screen.
        int currentVersion = CheckUpdatemanager.getInstance().getCurrentVersion();

        UpdateDeviceActivity.startThisActivity(getActivity(), false, true, currentVersion,
                mUpdateDataResponse.app_version, mUpdateDataResponse.full_package.file_md5, mUpdateDataResponse.full_package.file_name, mUpdateDataResponse.full_package.file_path, mUpdateDataResponse.full_package.file_size);
    }


    /**
     * 设备响应更新信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(CheckUpdateResponseEvent updateEvent) {
        AppLogs.d(TAG, "checkUpdateForResult");
        if (updateEvent == null || updateEvent.getUpdateDataResponse() == null) return;
        mUpdateDataResponse = updateEvent.getUpdateDataResponse();
        AppLogs.d(TAG, "mUpdateDataResponse" + mUpdateDataResponse);
        // Only responses with a full package count as an update. The settings tab gets its red dot
        // from this point even without a BLE connection, but the dialog needs a live connection.
        if (mUpdateDataResponse.full_package == null) return;
        changeSettingIcon(true);
        if (!BLEConnManager.getInstance().isConnected()) return;
        // 弹出更新提示
        final String showUpdateDialogKey = "has_show_firm_need_update" + mUpdateDataResponse.current_version;
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(getContext());
        boolean hasShowUpdateDialogBefore = spHelper.getBoolean(showUpdateDialogKey, false);
        // The day of the last "later" tap, defaulting to today when none was saved.
        // getDaysBetween's result against today, together with the shown flag, decides whether the
        // optional dialog appears again.
        String updateDate = spHelper.getString("current_time", getCurrentTime());
        boolean foOurDayLater = DateTimeUtils.getDaysBetween(updateDate, getCurrentTime());
        // Forced upgrades always try to show the dialog and store the flag as false, so the
        // optional dialog is not held back for this version later.
        if (mUpdateDataResponse.force_upgrade) {
            // 设备强制升级
            showForceUpdateDialog();
            spHelper.putBoolean(showUpdateDialogKey, false).commit();
        } else if (!hasShowUpdateDialogBefore || foOurDayLater) {
            // 用户手动升级
            showGeneralUpdateDialog();
            // The optional dialog is marked as shown, so it returns only when the day check
            // passes.
            spHelper.putBoolean(showUpdateDialogKey, true).commit();
        }
    }

    /**
     * 充电状态变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo stateChangeVo) {
        boolean charging = stateChangeVo.isCharging();
        // XOR is true only when the old and new states differ, so repeated events with the same
        // state do nothing.
        if (!(isCharging ^ charging)) {
            //没有变化
            return;
        }
        isCharging = charging;
        // Only a change to charging does further work; a change to not charging just updates the
        // flag.
        if (isCharging) {
            // Reset because the page list may be rebuilt below with fewer pages.
            currentPosition = 0;
            //充电了
            //更新设置tab图标


            // 切换不同的设备 要及时更新tab

            String currentDeviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
            String lastDeviceName = preferenceUtil.getLastBluetoothDeviceName().toUpperCase();

            Log.d("MISS", " onChargingStateChange ----- " + currentDeviceName + " --- " + lastDeviceName);


            // True when exactly one of the current and last names starts with the prefix, meaning
            // the device switched between the three-page and five-page families. For example, last
            // "SPECTRUMLITE…" and current "X…" rebuilds to five pages.
            if (!currentDeviceName.startsWith("SPECTRUMLITE") && lastDeviceName.startsWith("SPECTRUMLITE")


                    || currentDeviceName.startsWith("SPECTRUMLITE") && !lastDeviceName.startsWith("SPECTRUMLITE")) {

                initDeviceChange();
                initTab();
                // Saving the current name makes the rebuild happen only once per family switch.
                preferenceUtil.setLastBluetoothDeviceName(currentDeviceName);
            }
            // Reapplies the red dot, since a rebuild brings back fresh tab views painted from the
            // arrays.
            changeSettingIcon(CheckUpdatemanager.getInstance().getNeedUpdate());
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogs.i(TAG, "onResume");

        // 切换不同的设备 要及时更新tab

        String currentDeviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        String lastDeviceName = preferenceUtil.getLastBluetoothDeviceName().toUpperCase();

        Log.d("MISS", " onResume ----- " + currentDeviceName + " --- " + lastDeviceName);


        if (!currentDeviceName.startsWith("SPECTRUMLITE") && lastDeviceName.startsWith("SPECTRUMLITE")

                ||

                currentDeviceName.startsWith("SPECTRUMLITE") && !lastDeviceName.startsWith("SPECTRUMLITE")
        ) {

            initDeviceChange();
            initTab();
            // Saving the name prevents a rebuild on every later resume.
            preferenceUtil.setLastBluetoothDeviceName(currentDeviceName);
        }


        // With no pages there are no tabs to repaint.
        if (fragments == null || fragments.isEmpty()) return;
        changeSettingIcon(CheckUpdatemanager.getInstance().getNeedUpdate());
        // The flag is consumed here and only logged.
        if (AppConfig.isComeFromConnectionActivity) {
            AppConfig.isComeFromConnectionActivity = false;
            AppLogs.i("home fragment onResume switch page to voice ");
        }


    }

    /**
     * Chooses which page list to build from the stored device name. The SPECTRUMLITE prefix gives
     * three pages; any other name gives five.
     */
    private void initDeviceChange() {

        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();

        Log.d("MISS", " initDeviceChange ---- " + deviceName);

        if (deviceName.startsWith("SPECTRUMLITE")) {

            initChildF1LFragments();

        } else {
            initChildFragments();
        }

    }

    /**
     * Page instances referenced by the lists; each rebuild assigns new instances.
     */
    F3ChargerConnectionFragment connectionFragment = null;
    FindCarFragment findCarFragment = null;
    VoltageFragment voltageFragment = null;
    ColorPickerFragment colorPickerFragment = null;
    F3SettingFragment f3SettingFragment = null;

    /**
     * Five pages in tab order: connection, find car, voltage, color picker, settings. The order
     * must match f3TabIcons, voltage index 2 in getF3Icon and settings index 4 in
     * getSettingPosition.
     */
    private void initChildFragments() {
        connectionFragment = new F3ChargerConnectionFragment();
        findCarFragment = new FindCarFragment();
        voltageFragment = new VoltageFragment();
        colorPickerFragment = new ColorPickerFragment();
        f3SettingFragment = new F3SettingFragment();

        fragments = new ArrayList<>();

        fragments.add(connectionFragment);
        fragments.add(findCarFragment);
        fragments.add(voltageFragment);
        fragments.add(colorPickerFragment);
        fragments.add(f3SettingFragment);
    }


    //这里只有３个tab
    private void initChildF1LFragments() {
        connectionFragment = new F3ChargerConnectionFragment();
        colorPickerFragment = new ColorPickerFragment();
        f3SettingFragment = new F3SettingFragment();


        fragments = new ArrayList<>();

        fragments.add(connectionFragment);
        fragments.add(colorPickerFragment);
        fragments.add(f3SettingFragment);

    }


    /**
     * 固件需要更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needUpdateFirmware(NeedUpdateEvent event) {
        AppLogs.i("needUpdateFirmware: " + event.isNeedUpdate());
        // Sets or clears the settings tab's red dot according to the event.
        changeSettingIcon(event.isNeedUpdate());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllChargerConfigRead(AllChargerConfigRead allChargerConfigRead) {
        AppLogs.d(TAG, "onAllChargerConfigRead");
        // Runs the firmware check again once every charger configuration value has been read.
        homeFragmentPresenter.checkUpdate();
    }

    private void showForceUpdateDialog() {
        //已弹过窗且在短时间重建内不弹窗
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInAppOpenShortPeriod())
            return;
        // Skips when the app-wide manager says a dialog was already shown and this fragment was
        // created under 5 seconds ago (for example, rebuilt 2 s after onCreate). Otherwise it
        // marks a dialog as shown and builds one with only a positive button, which tapping
        // outside cannot dismiss.
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
        new MaterialDialog.Builder(getActivity())
                .positiveText(getString(R.string.update_device_negative_alert_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        final SPHelper spHelper = SPHelper.get(mActivity, "f4-app");
                        // Both storage permissions are requested together and reported as one
                        // combined Permission result.
                        new RxPermissions(mActivity).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        if (permission.granted) { // 权限申请通过
                                            startUpdateActivity();
                                            spHelper.putBoolean("file_permission", false).apply();
                                        } else if (!permission.shouldShowRequestPermissionRationale) { // 权限申请被拒绝
                                            boolean permissionIsReject = spHelper.getBoolean("file_permission", false);
                                            if (permissionIsReject) {
                                                showNeedSDCard();
                                            }
                                            spHelper.putBoolean("file_permission", true).apply();
                                        } else {
                                            // Denied but still askable: resetting the flag means
                                            // the guide waits for two such permanent denials in a
                                            // row.
                                            spHelper.putBoolean("file_permission", false).apply();
                                        }
                                    }
                                });

                    }
                })
                .canceledOnTouchOutside(false)
                .content(String.format(getString(R.string.update_device_negative_alert_content), VersionUtils.translateFirmwareVersion(mUpdateDataResponse.app_version)))
                .title(getString(R.string.update_device_negative_alert_title))
                .show();
    }

    /**
     * 弹出引导窗口
     */
    private void showNeedSDCard() {
        // Opens the shared dialog that guides the user to the permission settings.
        UiUtils.showGoPermissionSettingDialog(mActivity, getString(R.string.sd_card_permission_need),
                getString(R.string.update_device_setting_alert_content));
    }

    /**
     * 首页弹窗
     */
    private void showGeneralUpdateDialog() {
        //已弹过窗且在短时间重建内不弹窗
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInAppOpenShortPeriod())
            return;
        // Same gating as the forced dialog, but this one adds a "later" button and stores that
        // day.
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
        new MaterialDialog.Builder(getActivity())
                .positiveText(getString(R.string.update_device_negative_alert_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        final SPHelper spHelper = SPHelper.get(mActivity, "f4-app");
                        new RxPermissions(mActivity).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        if (permission.granted) { // 权限申请通过
                                            startUpdateActivity();
                                            spHelper.putBoolean("file_permission", false).apply();
                                        } else if (!permission.shouldShowRequestPermissionRationale) { // 权限申请被拒绝
                                            boolean permissionIsReject = spHelper.getBoolean("file_permission", false);
                                            if (permissionIsReject) {
                                                showNeedSDCard();
                                            }
                                            spHelper.putBoolean("file_permission", true).apply();
                                        } else {
                                            spHelper.putBoolean("file_permission", false).apply();
                                        }
                                    }
                                });
                    }
                })
                .negativeText(getString(R.string.later_l))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mUpdateDialog != null) {
                            mUpdateDialog.dismiss();
                        }
                        // Records today as the "later" day; checkUpdateForResult compares it with
                        // the current day before showing the optional dialog again.
                        DeviceSpUtil.getDeviceHelper(getContext()).putString("current_time", getCurrentTime()).apply();
                    }
                })
                .canceledOnTouchOutside(false)
                .content(String.format(getString(R.string.update_device_negative_alert_content), VersionUtils.translateFirmwareVersion(mUpdateDataResponse.app_version)))
                .title(getString(R.string.update_device_negative_alert_title))
                .show();
    }


    /**
     * Is within the first 5 seconds to start the page
     */
    private boolean isInAppOpenShortPeriod() {
        // For example, created at 10,000 ms of elapsed time and checked at 13,000 ms gives 3,000,
        // which is under 5,000, so true.
        return SystemClock.elapsedRealtime() - cureateTime < SHORT_PERIOD;
    }

    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        // A day-only string in the default locale and time zone, so two calls on the same day
        // return equal values.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Date date = new Date();
        return df.format(date);
    }

    @Override
    public void goToAppRate() {
        // Opens the Play Store listing for this package. If that throws, it opens the web listing
        // in the app's web view, and if that also throws, it shows a toast.
        String packageName = getContext().getPackageName();

        try {
            // Restricting the package means a device without the Play Store app throws here and
            // falls back to the web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");   //强制跳转到google play 去评分
            startActivity(intent);
        } catch (Exception e) {
            try {


                String marketAppUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                RoavVivaWebViewActivity.startActivity(getActivity(), marketAppUrl, null);

            } catch (Exception a) {
                Toast.makeText(getActivity(), getString(R.string.google_play_not_found), Toast.LENGTH_SHORT).show();
                AppLogs.d(TAG, "start google play failed!");
            }

        }
    }

    private long gotoAmazonTime = 0;
    private boolean hasRecordAmazon = false;
    private String jumpMetod; //跳转到amazon的方式


    @Override
    public void gotoAmazon(CampaignPushCheckData campaignPushCheckData) {


        // The campaign name and launch time are recorded so onStart can report how long the user
        // stayed away.
        currentCampaignName = campaignPushCheckData.campaign_name;
        gotoAmazonTime = System.currentTimeMillis();

        Log.d("MISS", " gotoAmazon ---------- " + campaignPushCheckData.url_ex + " --- " + campaignPushCheckData.url);

        try {
            // Tries url_ex first and falls back to url in the browser. Each successful launch is
            // reported at once with 0 seconds and the method used, and onStart later reports the
            // elapsed time.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaignPushCheckData.url_ex)));
            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(getContext(), campaignPushCheckData.url);
                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception a) {
                AppLogs.d(TAG, "start amazon play failed!");
            }
        }


    }

    @Override
    public void chatWithRoav() {
        RoavVivaWebViewActivity.startChatWithRoav(getActivity());
    }


    ImageView closeKeepFailedNotify;
    RelativeLayout keepFailedNotify;

    /**
     * Makes the banner visible only when the keep-alive manager both supports optimisation and
     * reports a failure. Only the banner's own listeners hide it again.
     */
    public void checkAndShowKeepAliveFailedNotify() {

        if (KeepAliveManager.getInstance().isSupportOptimize() && KeepAliveManager.getInstance().isKeepAliveFailed()) {
            keepFailedNotify.setVisibility(View.VISIBLE);

        }

    }

    private boolean mHasRedDot;

    public void changeSettingIcon(boolean hasRedDot) {

        // Returns early when nothing changed. mHasRedDot starts false, so a first call with false
        // leaves the default icons alone.
        if (mHasRedDot == hasRedDot) return;

        mHasRedDot = hasRedDot;
        // Only the arrays of the current device family change, at their last slot, which is the
        // settings tab: index 2 of 3 or index 4 of 5.
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            int[] tabIcons = f1lTabIcons;

            int length = tabIcons.length;
            if (hasRedDot) {
                length = length - 1;
                f1lTabIcons[length] = R.drawable.icon_setting_red_n;
                f1lTabSelectIcons[length] = R.drawable.icon_setting_red_p;
            } else {
                length = length - 1;
                f1lTabIcons[length] = R.drawable.icon_setting_n;
                f1lTabSelectIcons[length] = R.drawable.icon_setting_p;

            }
        } else {
            int[] tabIcons = f3TabIcons;
            int length = tabIcons.length;
            if (hasRedDot) {
                length = length - 1;
                f3TabIcons[length] = R.drawable.icon_setting_red_n;
                f3TabSelectIcons[length] = R.drawable.icon_setting_red_p;
            } else {
                length = length - 1;
                f3TabIcons[length] = R.drawable.icon_setting_n;
                f3TabSelectIcons[length] = R.drawable.icon_setting_p;

            }
        }

        int currentItem = viewPager.getCurrentItem();

        // Repaints only the settings tab, as selected when it is the current page. For example,
        // the five-page list on page 4 with a red dot shows icon_setting_red_p.
        setTabIcon(tabLayout.getTabAt(getSettingPosition()), currentItem == getSettingPosition());


    }

    /***
     * 切换到指定页面
     */
    public void setViewPageIndex(int pageIndex) {
        // Posted to the UI thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indexes past the last page are ignored; for example, with three pages an index
                // of 4 is dropped.
                if (viewPager != null && viewPager.getAdapter() != null && pageIndex <= viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(pageIndex, false);
                    TabLayout.Tab tabAt = tabLayout.getTabAt(pageIndex);
                    setTabIcon(tabAt, true);
                }
            }
        });
    }
}
