/*
 * Settings screen for a connected Bluetooth device, with switches for the parking notification,
 * LED, battery saver, auto-connect and the disconnection alert, plus a firmware-update entry and
 * up to three campaign rows. Some switches write straight to the "f4-app" preference file through
 * SPHelper. Others go through F3SettingIPresenter, which answers through the IF3SettingView
 * callbacks at the bottom (setLedOpen, onFrameVersionRead, changeUpDateNotify and the progress
 * dialog). initViews looks up the views and attaches the click listeners, and onViewCreated then
 * loads the stored states and creates the presenter; the listeners use both spHelper and
 * presenter, so clicks depend on onViewCreated having run. Each time the fragment becomes visible,
 * campaign entries are fetched from the network and cached in a local database, or read from that
 * cache when offline.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.SystemUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;
import com.zenvaria.app.roav.fmplayer_f2.widget.CheckableImageView;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.LauncherUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class F3SettingFragment extends HomeSubFragment implements IF3SettingView {
    /**
     * Text alpha is a 0–1 float and image alpha is 0–255, so each state has a pair; 77 is the
     * integer counterpart of 0.3 (0.3 × 255 = 76.5, rounded up), which fades the alert button
     * image and its explanation text equally.
     */
    private static final float THIRTY_PERCENT_ALPHA_TEXT = 0.3f;
    private static final float NO_ALPHA_TEXT = 1f;
    private static final int THIRTY_PERCENT_ALPHA = 77;
    private static final int NO_ALPHA = 255;

    /**
     * 支持变更提醒功能的最低固件版本号
     */
    private static final int ALLOW_CHANGE_REMIND_VERSION = 1008000;

    /**
     * These view fields stay null until initViews assigns them with findViewById, so nothing may
     * touch them earlier in the lifecycle.
     */
    CheckableImageView parkingNotifySwitch;
    AndroidSegmentedControlView distanceUnitSelector;
    TextView settingsFirmwareVersionText;
    ImageView ivUpdateDeviceRedDot;
    CheckableImageView ledSwitch;
    CheckableImageView autoRecordSwitch;
    FrameLayout settingsAutoConnect;
    CheckableImageView alertButton;
    TextView settingsAutoConnectText;
    CheckableImageView autoConnectSwitch;
    TextView alertExplain;
    RelativeLayout otaUpdateContainer;
    FrameLayout alertFl;
    FrameLayout parkingFl;
    FrameLayout batteryFl;
    FrameLayout distanceFl;

    /**
     * Created at the end of onViewCreated; the LED, battery-saver, update and alert listeners call
     * it when clicked.
     */
    private F3SettingIPresenter presenter;
    /**
     * Mirrors the LED switch, set from device preferences in onViewCreated and from the presenter
     * through setLedOpen.
     */
    private boolean isLedOpen;
    /**
     * A new dialog is made on every showCheckProgress call and hideCheckProgress dismisses the
     * latest one, so each hide must follow a show.
     */
    private ProgressDialog mProgressDialog;
    private CommonPreferenceUtil preferenceUtil;
    /**
     * The "f4-app" preference file, assigned in onViewCreated and read by the parking,
     * auto-connect and alert handlers.
     */
    private SPHelper spHelper;
    /**
     * Starts true, is reloaded from device preferences in onViewCreated and onVisible, and changes
     * only through the alert button flow.
     */
    private boolean isOpenAlertRing = true;
    private FindCarConfigManager findCarConfigManager;
    /**
     * ButterKnife binding made in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Set in initListener, it keeps setUserVisibleHint from looking up campaign rows before the
     * views exist, because the hint can arrive before the view is created.
     */
    private boolean isViewCreated;

    @Override
    protected int getLayout() {
        return R.layout.fragment_f3_settings;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All three rows are hidden first because the loaders only ever make rows visible. If a
        // new list is shorter than the last one, a stale row would otherwise stay on screen. On
        // the network path the rows stay hidden until the response arrives.
        if (isVisibleToUser && isViewCreated) {
            findViewById(R.id.rl_campaign_first).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_second).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_third).setVisibility(View.GONE);
            if (!NetUtils.isNetworkAvailable(getContext())) {
                loadCampaignInfoNoNetwork();
            } else {
                loadCampaignInfoHaveNetwork();
            }
        }
    }

    @Override
    protected void initViews() {
        parkingNotifySwitch = findViewById(R.id.parking_notify_switch);
        distanceUnitSelector = findViewById(R.id.distance_unit_selector);
        settingsFirmwareVersionText = findViewById(R.id.settings_firmware_version_text);
        ivUpdateDeviceRedDot = findViewById(R.id.iv_update_device_red_dot);
        ledSwitch = findViewById(R.id.led_switch);
        autoRecordSwitch = findViewById(R.id.auto_record);
        settingsAutoConnect = findViewById(R.id.settings_auto_connect);
        alertButton = findViewById(R.id.alert_button);
        settingsAutoConnectText = findViewById(R.id.settings_auto_connect_text);
        autoConnectSwitch = findViewById(R.id.auto_connect_switch);
        alertExplain = findViewById(R.id.alert_explain);
        otaUpdateContainer = findViewById(R.id.ota_update_container);
        alertFl = findViewById(R.id.alert_fl);
        parkingFl = findViewById(R.id.parking_fl);
        batteryFl = findViewById(R.id.battery_fl);
        distanceFl = findViewById(R.id.distance_fl);
        initListener();
    }

    private void initListener() {
        // Marks the views as ready for setUserVisibleHint. The listeners below refer to spHelper
        // and presenter, which are assigned later in onViewCreated; they are only used when a
        // click happens.
        isViewCreated = true;
        parkingNotifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch toggles first and is read afterwards, so the stored value is the new
                // state. commit() writes synchronously, unlike the apply() calls used elsewhere.
                parkingNotifySwitch.toggle();
                boolean isChecked = parkingNotifySwitch.isChecked();
                spHelper.putBoolean("showParkingNotification", isChecked).commit();
            }
        });
        ledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledSwitch.toggle();
                // The LED state gates the alert button: turning the LED off disables the button
                // and fades it to 30%, but leaves the stored alert state unchanged.
                presenter.switchLed(ledSwitch.isChecked());
                alertButton.setEnabled(ledSwitch.isChecked());
                refreshUnConnectedView(ledSwitch.isChecked());
            }
        });
        autoRecordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked switch means this click would turn battery saving on, which needs
                // confirmation first; turning it off happens at once. Cancel leaves the switch as
                // it was, because switchBatterySave is never called.
                if (!autoRecordSwitch.isChecked()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.notice))
                            .content(getString(R.string.battert_save_notice))
                            .positiveText(getString(R.string.turn_on))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    switchBatterySave();
                                }
                            })
                            .negativeText(getString(R.string.cancel))
                            .show();
                } else {
                    switchBatterySave();
                }
            }
        });
        otaUpdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local helper shadows the field; it opens the same "f4-app" file but through
                // mActivity.
                final SPHelper spHelper = SPHelper.get(mActivity, "f4-app");
                Tracker.sendEvent("Settings", "Settings_Upgrade_Click");
                // requestEachCombined emits one combined Permission for both storage permissions,
                // so granted is true only when both are granted.
                new RxPermissions(mActivity)
                        .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // "file_permission" records that the previous request was denied
                                // with "don't ask again". The settings dialog is shown only on the
                                // second consecutive permanent denial, so the first one stays
                                // silent. A grant or a normal denial resets the flag.
                                if (permission.granted) {
                                    // The update check starts only after storage access is
                                    // granted.
                                    presenter.checkUpdate();
                                    spHelper.putBoolean("file_permission", false).apply();
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    if (spHelper.getBoolean("file_permission", false)) {
                                        showNeedSDCard();
                                    }
                                    spHelper.putBoolean("file_permission", true).apply();
                                } else {
                                    spHelper.putBoolean("file_permission", false).apply();
                                }
                            }
                        });
            }
        });
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any NullPointerException raised in this handler is caught at the end and logged,
                // and the click then has no further effect.
                try {
                    String deviceName = spHelper.getString("remote_device_name").toUpperCase();
                    // The name is uppercased so the prefix match ignores case. For these two
                    // device families, firmware below ALLOW_CHANGE_REMIND_VERSION gets the update
                    // prompt and no state change. Otherwise they follow the same on/off logic as
                    // every other device below.
                    if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
                        if (notAllowedVersion()) {
                            showUpdateDialog();
                            return;
                        } else {
                            // Turning the alert off goes through the confirmation dialog, which
                            // changes state only on its positive button; turning it on applies
                            // immediately and is sent to the presenter.
                            if (isOpenAlertRing) {
                                showCloseRemindDialog();
                            } else {
                                isOpenAlertRing = true;
                                alertButton.setChecked(isOpenAlertRing);
                                presenter.changeAlertState(isOpenAlertRing);
                            }
                            return;
                        }
                    }
                    if (isOpenAlertRing) {
                        showCloseRemindDialog();
                    } else {
                        isOpenAlertRing = true;
                        alertButton.setChecked(isOpenAlertRing);
                        presenter.changeAlertState(isOpenAlertRing);
                    }
                } catch (NullPointerException e) {
                    Log.d("MISS", e.getMessage());
                }
            }
        });
    }

    private void switchBatterySave() {
        // The switch toggles first, so the presenter gets the new state. This runs either directly
        // or from the confirmation dialog's positive button.
        autoRecordSwitch.toggle();
        presenter.changeBatterySave(autoRecordSwitch.isChecked());
    }

    private void showNeedSDCard() {
        // Reached only on a second consecutive "don't ask again" denial, where the permission can
        // be granted only from system settings.
        UiUtils.showGoPermissionSettingDialog(mActivity,
                getString(R.string.sd_card_permission_need),
                getString(R.string.update_device_setting_alert_content));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a non-null savedInstanceState, none of the preference loading, listener wiring or
        // presenter creation below runs.
        if (savedInstanceState != null) {
            return;
        }
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
        spHelper = SPHelper.get(getContext(), "f4-app");
        findCarConfigManager = FindCarConfigManager.getInstance();
        distanceUnitSelector.setSelectedItem(findCarConfigManager.getDistanceUnit());
        // The selector reports the chosen label, which is compared with the first entry of
        // distance_units: the first label gives FEET_UNIT and any other label gives METER_UNIT.
        // For example, choosing the second label stores METER_UNIT.
        distanceUnitSelector.setOnSelectionChangedListener((oldValue, newValue) -> {
            String[] unitArr = getResources().getStringArray(R.array.distance_units);
            findCarConfigManager.switchDistanceUnit(unitArr[0].equals(newValue)
                    ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
        });

        // Auto-connect defaults to on. When it is on but keep-alive has failed, the switch is
        // hidden and the whole row opens the keep-alive guide page instead.
        boolean isAutoConnect = spHelper.getBoolean("IsAutoConnect", true);
        if (isAutoConnect && KeepAliveManager.getInstance().isKeepAliveFailed()) {
            settingsAutoConnectText.setVisibility(View.VISIBLE);
            autoConnectSwitch.setVisibility(View.GONE);
            settingsAutoConnect.setOnClickListener(settingsAutoConnectView -> {
                Intent intent = new Intent(getActivity(), KeepAliveGuideWebActivity.class);
                startActivity(intent);
            });
        }
        autoConnectSwitch.setChecked(isAutoConnect);
        autoConnectSwitch.setOnClickListener(autoConnectSwitchView -> {
            // Toggles and reads back the new state; setChecked reapplies that same value before it
            // is saved with apply().
            autoConnectSwitch.toggle();
            boolean isChecked = autoConnectSwitch.isChecked();
            autoConnectSwitch.setChecked(isChecked);
            spHelper.putBoolean("IsAutoConnect", isChecked)
                    .apply();
            // Enabling starts keep-alive, and it restarts auto-connect polling only if the last
            // disconnection was manual. Disabling cancels both.
            if (isChecked) {
                KeepAliveManager.getInstance().startKeepAlive();
                if (BluetoothTransferUtils.getInstance().hasManualDisconnection()) {
                    BLEConnManager.getInstance().startPollAutoConnect();
                }
                // If a device is already connected on Android 8.0 or later, the ongoing
                // "connected" notification is posted at once. It uses fixed id 101, so posting it
                // again replaces the earlier one rather than adding another.
                if (BLEConnManager.getInstance().isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // F4推送8.0样式通知
                        Context context = ContextUtils.getInstance().getContext();
                        Intent notificationIntent = new Intent(context, HomeActivity.class);
                        // These extras tell HomeActivity which page to open and that it was opened
                        // from this notification.
                        notificationIntent.putExtra("pageIndex", 1);
                        notificationIntent.putExtra("isFromSuccessNotification", true);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with
                        // request code 0, so the extras just set are the ones delivered.
                        PendingIntent pendingIntent = PendingIntentSafe.getActivity(context, 0,
                                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        NotificationManager notificationManager = (NotificationManager)
                                context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(101, getChannelNotification(pendingIntent).build());
                    }
                }
            } else {
                KeepAliveManager.getInstance().cancelKeepALive();
                BLEConnManager.getInstance().cancelPollAutoConnect();
            }
        });

        // Battery saving is stored in a separate multi-process preference file, not in "f4-app",
        // and defaults to off.
        SPHelper batterySaverSphelper = SPHelper.get(getContext(),
                "f4-app-multi-process", Context.MODE_MULTI_PROCESS);
        boolean batterySaver = batterySaverSphelper.getBoolean("batterySaver", false);
        autoRecordSwitch.setChecked(batterySaver);

        // The parking notification defaults to on.
        boolean showParkingNotification = spHelper.getBoolean("showParkingNotification", true);
        parkingNotifySwitch.setChecked(showParkingNotification);

        // LED and alert states come from the per-device preference helper, and both default to
        // true.
        isLedOpen = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isLEDOpen", true);
        ledSwitch.setChecked(isLedOpen);

        isOpenAlertRing = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isOpenAlertRing", true);
        alertButton.setChecked(isOpenAlertRing);

        // The presenter is created after the switches are restored. The alert button's enabled
        // state and alpha are then derived from the LED state, as in the LED click handler.
        presenter = new F3SettingPresenter(this);
        alertButton.setEnabled(isLedOpen);
        refreshUnConnectedView(isLedOpen);
    }

    /**
     * Only called from the Android 8.0+ branch, which setChannelId requires. The notification is
     * ongoing and not auto-cancelled, so a tap does not remove it.
     */
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {
        Context context = ContextUtils.getInstance().getContext();
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext()
                    .getResources().getColor(com.qc.app.common.R.color.orange));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }

    @Override
    public void onVisible() {
        // The next step re-runs the device-family visibility check, so the rows follow the current
        // device each time the page is shown.
        super.onVisible();
        //重新读取提醒开关状态并刷新view
        isOpenAlertRing = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isOpenAlertRing", true);
        alertButton.setChecked(isOpenAlertRing);
        //根据f1系列与f3系列显示或隐藏相应的view
        initF1lViewData();
    }

    /**
     * The stored device name picks the layout. A name starting with the lite-series prefix hides
     * the alert, parking, battery-saver and distance rows, and any other name shows all four. All
     * four are set on every call, so switching devices restores the rows.
     */
    private void initF1lViewData() {
        //区别f3（f1）系列版本
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        boolean isF1 = deviceName.startsWith("SPECTRUMLITE");
        if (isF1) {
            alertFl.setVisibility(View.GONE);
            parkingFl.setVisibility(View.GONE);
            batteryFl.setVisibility(View.GONE);
            distanceFl.setVisibility(View.GONE);
        } else {
            alertFl.setVisibility(View.VISIBLE);
            parkingFl.setVisibility(View.VISIBLE);
            batteryFl.setVisibility(View.VISIBLE);
            distanceFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 有网络的情况下，获取活动信息
     */
    private void loadCampaignInfoHaveNetwork() {
        Log.e("有网F1", "开始");

        // The values gathered here identify the device to the campaign service.
        SPHelper deviceHelper = DeviceSpUtil.getDeviceHelper(getActivity());
        // The local deviceType holds the firmware version and is sent as romVersion, while the
        // stored hardware string is sent as deviceType.
        String deviceType = CheckUpdatemanager.getInstance().getCurrentFirmVersion();

        String clientId = SystemUtil.getAndroidId(getContext());
        String minorVersion = deviceHelper.getString("deviceHardWare");
        String validSN = VersionUtils.getValidSN();
        Log.d("MISS", " checkReview --------- RoavCharger --- "
                + deviceType + " --- "
                + clientId + " --- "
                + minorVersion + " --- "
                + validSN);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo
                .Builder()
                .deviceType(minorVersion)
                .sn(validSN)
                .romVersion(deviceType)
                .appType("RoavCharger")
                .statisticsClientId(clientId)
                .build();
        // updateCampaignTerm posts its view changes through runOnUiThread, so the rows are updated
        // on the UI thread whatever thread this callback arrives on.
        ReviewManager.getInstance().getCampaignListResult(AppConfig.DOMAIN_ROAV, reviewCheckInfo, new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                // The cast expects a CampaignGetListResponse. A null response, an unsuccessful
                // one, or a null or empty list returns early, so the rows stay hidden and the
                // cached campaigns are left untouched.
                CampaignGetListResponse campaignListResponse = (CampaignGetListResponse) response;
                // 最新返回活动信息
                if (null == campaignListResponse) {
                    return;
                }
                if (!campaignListResponse.isSuccess()) {
                    return;
                }
                if (null == campaignListResponse.getList()) {
                    return;
                }
                if (campaignListResponse.getList().isEmpty()) {
                    return;
                }
                List<CampaignGetListData> campaignList = campaignListResponse.getList();
                updateCampaignTerm(campaignList);
            }

            @Override
            public void onFailed() {
                // Failure is only logged; the rows stay hidden and the cache keeps its last
                // contents.
                Log.e("F1_SettingFragment", "CampaignGetListResponse failed");
            }
        });
    }

    /**
     * 在没有网络的情况下，使用数据库数据
     */
    private void loadCampaignInfoNoNetwork() {
        Log.e("没有网F1", "开始");
        // Offline, cached campaigns are filtered to those tagged "F1", and at most the first three
        // fill the fixed rows. For example, five cached entries show only the first three. A click
        // converts the entry back to CampaignGetListData for gotoAmazon.
        List<CampaignInfo> campaignList = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();
        if (null == campaignList || 1 > campaignList.size()) {
            return;
        } else {
            List<CampaignInfo> finalCampaignInfoList = getF1CampaignInfoList(campaignList);
            if (finalCampaignInfoList.size() > 0) {
                // The click listener captures the final list and hides the unread dot in the view
                // when the row is tapped.
                LinearLayout firstCampaign = findViewById(R.id.rl_campaign_first);
                firstCampaign.setVisibility(View.VISIBLE);
                TextView firstCampaignTv = findViewById(R.id.tv_campaign_first);
                firstCampaignTv.setText(finalCampaignInfoList.get(0).getTitle());
                ImageView firstCampaignMonitor = findViewById(R.id.iv_campaign_first_monitor);
                setCampaignMonitor(firstCampaignMonitor, finalCampaignInfoList.get(0).getIs_read());
                firstCampaign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstCampaignMonitor.setVisibility(View.GONE);
                        gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));
                    }
                });
                // The second and third rows repeat the first row's setup and appear only when the
                // list has enough entries.
                if (finalCampaignInfoList.size() >= 2) {
                    LinearLayout secondCampaign = findViewById(R.id.rl_campaign_second);
                    secondCampaign.setVisibility(View.VISIBLE);
                    TextView secondCampaignTv = findViewById(R.id.tv_campaign_second);
                    secondCampaignTv.setText(finalCampaignInfoList.get(1).getTitle());
                    ImageView secondCampaignMonitor = findViewById(R.id.iv_campaign_second_monitor);
                    setCampaignMonitor(secondCampaignMonitor, finalCampaignInfoList.get(1).getIs_read());
                    secondCampaign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondCampaignMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(1)));
                        }
                    });
                }
                if (finalCampaignInfoList.size() >= 3) {
                    LinearLayout thirdCampaign = findViewById(R.id.rl_campaign_third);
                    thirdCampaign.setVisibility(View.VISIBLE);
                    TextView thirdCampaignTv = findViewById(R.id.tv_campaign_third);
                    thirdCampaignTv.setText(finalCampaignInfoList.get(2).getTitle());
                    ImageView thirdCampaignMonitor = findViewById(R.id.iv_campaign_third_monitor);
                    setCampaignMonitor(thirdCampaignMonitor, finalCampaignInfoList.get(2).getIs_read());
                    thirdCampaign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thirdCampaignMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(2)));
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the seven display and link fields into the network model used by gotoAmazon; the
     * database id and device type are not carried over.
     */
    private CampaignGetListData changeCampaignExample(CampaignInfo campaignInfo) {
        CampaignGetListData campaignGetListData = new CampaignGetListData();
        campaignGetListData.is_read = campaignInfo.getIs_read();
        campaignGetListData.url = campaignInfo.getUrl();
        campaignGetListData.title = campaignInfo.getTitle();
        campaignGetListData.campaign_name = campaignInfo.getCampaign_name();
        campaignGetListData.description = campaignInfo.getDescription();
        campaignGetListData.pic_url = campaignInfo.getPic_url();
        campaignGetListData.url_ex = campaignInfo.getUrl_ex();
        return campaignGetListData;
    }

    /**
     * 获取f1类型的活动信息
     */
    private List<CampaignInfo> getF1CampaignInfoList(List<CampaignInfo> campaignList) {
        // Only an exact, case-sensitive "F1" device type is kept. Entries written by
        // updateCampaignTerm always carry "F1", because the other changeCampaignExample overload
        // tags them that way.
        List<CampaignInfo> finalCampaignInfoList = new ArrayList<>();
        for (CampaignInfo campaignInfo : campaignList) {
            if ("F1".equals(campaignInfo.getDevice_type())) {
                finalCampaignInfoList.add(campaignInfo);
            }
        }
        return finalCampaignInfoList;
    }

    /**
     * Replaces the cache and then shows up to three rows. A null or empty list returns without
     * touching the cache, so the previous campaigns stay available offline.
     */
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList) {
        if (null == campaignList) {
            return;
        }
        if (campaignList.size() == 0) {
            return;
        }
        // The whole table is cleared before the inserts, so the cache holds exactly the latest
        // response.
        CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();
        for (int i = 0; i < campaignList.size(); i++) {
            CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(i)));
        }
        try {
            // getActivity() is null once the fragment is detached; then the cache is still written
            // but no rows are updated.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Row layout matches the offline path, but here the list is not
                            // filtered by device type and the click passes the network object
                            // directly.
                            if (campaignList.size() >= 1) {
                                LinearLayout firstCampaign = findViewById(R.id.rl_campaign_first);
                                firstCampaign.setVisibility(View.VISIBLE);
                                TextView firstCampaignTv = findViewById(R.id.tv_campaign_first);
                                firstCampaignTv.setText(campaignList.get(0).title);
                                ImageView firstCampaignMonitor = findViewById(R.id.iv_campaign_first_monitor);
                                setCampaignMonitor(firstCampaignMonitor, campaignList.get(0).is_read);
                                firstCampaign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        firstCampaignMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(0));
                                    }
                                });
                            }
                            if (campaignList.size() >= 2) {
                                LinearLayout secondCampaign = findViewById(R.id.rl_campaign_second);
                                secondCampaign.setVisibility(View.VISIBLE);
                                TextView secondCampaignTv = findViewById(R.id.tv_campaign_second);
                                secondCampaignTv.setText(campaignList.get(1).title);
                                ImageView secondCampaignMonitor = findViewById(R.id.iv_campaign_second_monitor);
                                setCampaignMonitor(secondCampaignMonitor, campaignList.get(1).is_read);
                                secondCampaign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        secondCampaignMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(1));
                                    }
                                });
                            }
                            if (campaignList.size() >= 3) {
                                LinearLayout thirdCampaign = findViewById(R.id.rl_campaign_third);
                                thirdCampaign.setVisibility(View.VISIBLE);
                                TextView thirdCampaignTv = findViewById(R.id.tv_campaign_third);
                                thirdCampaignTv.setText(campaignList.get(2).title);
                                ImageView thirdCampaignMonitor = findViewById(R.id.iv_campaign_third_monitor);
                                setCampaignMonitor(thirdCampaignMonitor, campaignList.get(2).is_read);
                                thirdCampaign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        thirdCampaignMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(2));
                                    }
                                });
                            }
                        } catch (NullPointerException e) {
                            Log.d("MISS", e.getMessage());
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            Log.d("MISS", e.getMessage());
        }
    }

    /**
     * First tries to open url_ex with an ACTION_VIEW intent. If startActivity throws, for example
     * when no installed app handles the link, it falls back to opening url in a browser. A success
     * is reported with a label naming the route taken, and if both fail only a log line is
     * written.
     */
    public void gotoAmazon(CampaignGetListData campaignGetListData) {
        String campaign_name = campaignGetListData.campaign_name;
        long currentTime = System.currentTimeMillis();
        try {
            // 尝试打开外部商城
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaignGetListData.url_ex)));
            ReviewManager.getInstance().reportCampaignResult(0, true, campaign_name, "AmazonApp");
        } catch (Exception e) {
            try {
                // 尝试打开浏览器
                LauncherUtils.launchBrowser(getContext(), campaignGetListData.url);
                ReviewManager.getInstance().reportCampaignResult(0, true, campaign_name, "ExternalWebview");
            } catch (Exception e1) {
                // 失败了
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    /**
     * Builds the database record with a null id and always tags it with device type "F1", which is
     * what getF1CampaignInfoList filters on.
     */
    private CampaignInfo changeCampaignExample(CampaignGetListData campaignGetListData) {
        CampaignInfo campaignInfo = new CampaignInfo
                (null,
                        campaignGetListData.campaign_name,
                        campaignGetListData.title,
                        campaignGetListData.description,
                        campaignGetListData.is_read,
                        campaignGetListData.pic_url,
                        campaignGetListData.url,
                        campaignGetListData.url_ex,
                        "F1");
        return campaignInfo;
    }

    /**
     * Only the exact string "false" shows the unread dot; null or any other value hides it.
     */
    private void setCampaignMonitor(ImageView imageView, String isRead) {
        if ("false".equals(isRead)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares integer firmware codes: 1007999 is below 1008000, so alert changes are refused,
     * while 1008000 and higher are allowed.
     */
    private boolean notAllowedVersion() {
        return CheckUpdatemanager.getInstance().getCurrentVersion()
                < ALLOW_CHANGE_REMIND_VERSION;
    }

    /**
     * 当前固件版本不支持变更提醒功能，弹框提示更新固件
     */
    private void showUpdateDialog() {
        // Only "update now" leads anywhere, through gotoUpdateActivity; "later" just closes the
        // dialog.
        AlertDialog alertDialog = new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.update_fime_to_change)
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //去更新界面
                        dialog.dismiss();
                        gotoUpdateActivity();
                    }
                }).show();
    }

    private void gotoUpdateActivity() {
        // Reads the cached update response stored under "checkUpdateKey" plus the remote device.
        // If there is no cache or it has no full package, nothing happens after the dialog closes.
        Type type = new TypeToken<UpdateDataResponse>() {
        }.getType();
        Object cacheInfo = ObjectStorageUtil.readObject("checkUpdateKey" + DeviceSpUtil.getRemoteDevice(ContextUtils.getInstance().getContext()), type);
        if (cacheInfo != null) {
            UpdateDataResponse cacheUpdateInfo = (UpdateDataResponse) cacheInfo;
            if (cacheUpdateInfo.full_package != null) {
                startUpdateActivity(cacheUpdateInfo);
            }
        }
    }

    private void startUpdateActivity(UpdateDataResponse cacheUpdateInfo) {
        // Passes the current firmware code together with the cached target version and the full
        // package's checksum, name, path and size.
        int currentVersionCode = CheckUpdatemanager.getInstance().getCurrentVersion();
        UpdateDeviceActivity.startThisActivity(getActivity(), false, true, currentVersionCode,
                cacheUpdateInfo.app_version, cacheUpdateInfo.full_package.file_md5, cacheUpdateInfo.full_package.file_name,
                cacheUpdateInfo.full_package.file_path, cacheUpdateInfo.full_package.file_size);
    }

    private void showCloseRemindDialog() {
        // Confirms turning the alert off. Only the positive button changes the flag, the button
        // and the presenter; cancel leaves everything on.
        AlertDialog alertDialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.un_connected_reminder)
                .setMessage(R.string.un_connected_reminder_explain)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOpenAlertRing = false;
                        alertButton.setChecked(isOpenAlertRing);
                        presenter.changeAlertState(isOpenAlertRing);
                    }
                }).show();
    }

    @Override
    public void onFrameVersionRead(String version) {
        // The presenter supplies the firmware version string shown in the settings row.
        settingsFirmwareVersionText.setText(version);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ButterKnife binding is kept so onDestroyView can release it; the view fields
        // themselves are assigned through findViewById in initViews.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null when onViewCreated returned early, hence the check.
        if (presenter != null) {
            presenter.onDestroy();
        }
        unbinder.unbind();
    }

    @Override
    public void showCheckProgress() {
        // Skipped when the activity is finishing or destroyed, because showing a dialog on a
        // finishing window can throw.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Checking...");
        mProgressDialog.show();
    }

    @Override
    public void hideCheckProgress() {
        // Uses the same guard as showCheckProgress and dismisses the dialog it created.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        mProgressDialog.dismiss();
    }

    @Override
    public void showMessage(final String message) {
        // Posted to the UI thread so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIKit.showToastLong(getActivity(), message);
            }
        });
    }

    @Override
    public void startUpdateActivity(UpdateDeviceInfo updateDeviceInfo) {
        UpdateDeviceActivity.startThisActivity(getActivity(), updateDeviceInfo);
    }

    @Override
    public void changeUpDateNotify(boolean hasNotify) {
        // The red dot marks that a firmware update is available.
        ivUpdateDeviceRedDot.setVisibility(hasNotify ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLedOpen(boolean isLedOpen) {
        // Applies a presenter-reported LED state with the same three effects as the LED click,
        // except that the switch is set directly instead of toggled.
        this.isLedOpen = isLedOpen;
        ledSwitch.setChecked(isLedOpen);
        alertButton.setEnabled(isLedOpen);
        refreshUnConnectedView(isLedOpen);
    }

    private void refreshUnConnectedView(boolean isLedOpen) {
        // Full opacity when the LED is on. Otherwise the alert button image and its explanation
        // drop to about 30%, matching the disabled state set on the button.
        if (isLedOpen) {
            alertButton.setImageAlpha(NO_ALPHA);
            alertExplain.setAlpha(NO_ALPHA_TEXT);
        } else {
            alertButton.setImageAlpha(THIRTY_PERCENT_ALPHA);
            alertExplain.setAlpha(THIRTY_PERCENT_ALPHA_TEXT);
        }
    }
}
