/*
 * Drives a settings screen for a connected device, binding its rows and switches and handing them
 * to a SettingPresenter through the SettingView getters so the presenter can update them.
 * initViewData must run first: it creates the presenter and fetches the preference and Bluetooth
 * transfer singletons that the visibility callbacks, event handler and click handler all read.
 * Event-bus codes keep the rows current as USB, Bluetooth, mode, firmware and voltage state
 * change. Up to three campaign rows are filled from a network list, which also replaces the local
 * campaign table, or from that table when there is no network. Tapping a campaign row hides its
 * unread marker and opens its link.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarFinderActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.FmTransmitterActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f2.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f2.presenter.SettingPresenter;
import com.zenvaria.app.roav.fmplayer_f2.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f2.view.SettingView;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.switchbutton.SwitchButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.AnswerMode;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.FirmwareNeedUpdate;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.bean.OpenNewSetting;
import com.qc.app.bt.bean.PlayMode;
import com.qc.app.bt.bean.UsbState;
import com.qc.app.bt.bean.VoiceCueMode;
import com.qc.app.bt.bean.VoltageState;
import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.utils.system.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SettingView so the presenter can reach the screen's widgets, and OnClickListener for
 * the five navigation rows wired in initViewsAndEvents.
 */
public class SettingFragment extends BaseLazyFragment implements SettingView, View.OnClickListener {
    private SwitchButton playMusicModelSb;
    private SwitchButton batterySaverSb;
    private RelativeLayout musicModeRl;
    private View musicModeV;
    private RadioButton radioBt;
    private RadioButton radioUsb;
    private TextView voiceCueTv;
    private TextView answerModeTv;
    private RelativeLayout newSettingRl1;
    private RelativeLayout newSettingRl2;
    private RelativeLayout newSettingRl3;
    private RelativeLayout carFinderRl;
    private RelativeLayout carBatteryMonitorRl;
    private RelativeLayout fmTransmitterRl;

    /**
     * Built lazily by initAlertDialog on the first onDisconnect and reused after that.
     */
    private AlertDialog alertDialog;
    /**
     * Created and attached in initViewData, detached in onDestroyView, and reattached by
     * onUserVisible if it was detached.
     */
    private SettingPresenter presenter;
    private PreferenceUtil preferenceUtil;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothTransferUtils transferUtils;
    private ImageView settingMessageIv;
    private RelativeLayout hardwareVersionRl;
    private TextView hardwareVersionTv;
    /**
     * Cached by initHardwareVersion and sent as the version name in the update check; it stays
     * null until a device manager reports one.
     */
    private String firmwareVersion;
    private RelativeLayout commonIssuesRl;
    /**
     * Holds the last firmware device ID read on a version-row click; it keeps its earlier value
     * when no device manager is available.
     */
    private String deviceId;
    /**
     * Time of the last accepted version-row click, used to drop repeat taps within 1500 ms;
     * starting at 0 lets the first tap through.
     */
    private long clickTime = 0L;
    private ImageView batteryMonitorIv;
    private ImageView voiceMonitorIv;
    /**
     * Set in initViewData; until then setUserVisibleHint skips campaign loading, because the
     * campaign views cannot be looked up yet.
     */
    private boolean isViewCreated;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_setting;
    }

    @Override
    protected void onFirstUserVisible() {
        // Needs preferenceUtil and transferUtils, which initViewData assigns.
        initBatteryMonitor();
        initFirmwareUpdateIv();
    }

    @Override
    protected void onUserVisible() {
        initBatteryMonitor();
        initFirmwareUpdateIv();
        // onDestroyView detaches the presenter, so it is attached again here before the screen is
        // used.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void initViewsAndEvents() {
        playMusicModelSb = (SwitchButton) findViewById(R.id.sb_play_music_mode);
        batterySaverSb = (SwitchButton) findViewById(R.id.sb_battery_saver);
        musicModeRl = (RelativeLayout) findViewById(R.id.rl_music_mode);
        musicModeV = findViewById(R.id.view_music_mode);
        radioBt = (RadioButton) findViewById(R.id.rb_bt);
        radioUsb = (RadioButton) findViewById(R.id.rb_usb);
        voiceCueTv = (TextView) findViewById(R.id.tv_voice_cue);
        answerModeTv = (TextView) findViewById(R.id.tv_answer_mode);
        settingMessageIv = (ImageView) findViewById(R.id.iv_setting_message);
        newSettingRl1 = (RelativeLayout) findViewById(R.id.new_setting_rl1);
        newSettingRl2 = (RelativeLayout) findViewById(R.id.new_setting_rl2);
        newSettingRl3 = (RelativeLayout) findViewById(R.id.new_setting_rl3);
        hardwareVersionRl = (RelativeLayout) findViewById(R.id.rl_hardware_version);
        hardwareVersionTv = (TextView) findViewById(R.id.hardware_version_tv);
        commonIssuesRl = (RelativeLayout) findViewById(R.id.rl_common_issues);
        carFinderRl = (RelativeLayout) findViewById(R.id.car_finder_rl);
        carBatteryMonitorRl = (RelativeLayout) findViewById(R.id.car_battery_monitor_rl);
        fmTransmitterRl = (RelativeLayout) findViewById(R.id.fm_transmitter_rl);
        batteryMonitorIv = (ImageView) findViewById(R.id.iv_battery_monitor);
        voiceMonitorIv = (ImageView) findViewById(R.id.iv_voice_cue_monitor);

        // Only these five rows send clicks to onClick; the campaign rows get their own listeners
        // when they are filled.
        carBatteryMonitorRl.setOnClickListener(this);
        hardwareVersionRl.setOnClickListener(this);
        fmTransmitterRl.setOnClickListener(this);
        commonIssuesRl.setOnClickListener(this);
        carFinderRl.setOnClickListener(this);

        // Runs last, after every view field is bound, because openNewSetting and the version and
        // voice-marker steps touch those views.
        initViewData();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before reloading, all three campaign rows are hidden, so a shorter list than last time
        // leaves no stale rows showing.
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

    private void initHardwareVersionRl() {
        // The version row only makes sense with a live connection; when disconnected it is hidden
        // and the version text is not refreshed.
        if (transferUtils.isConnected()) {
            hardwareVersionRl.setVisibility(View.VISIBLE);
            initHardwareVersion();
        } else {
            hardwareVersionRl.setVisibility(View.GONE);
        }
    }

    private void initFirmwareUpdateIv() {
        // The update marker needs both a stored need-update flag and a current connection; either
        // one missing hides it.
        if (preferenceUtil.hasFirmwareNeedUpdate() && transferUtils.isConnected()) {
            settingMessageIv.setVisibility(View.VISIBLE);
        } else {
            settingMessageIv.setVisibility(View.GONE);
        }
    }

    private void initViewData() {
        // Set first so that later setUserVisibleHint calls know the views exist.
        isViewCreated = true;
        presenter = new SettingPresenter(mContext);
        presenter.attachView(this);
        preferenceUtil = PreferenceUtil.getIntance();

        // Requires preferenceUtil, assigned on the line above; the three extra rows start shown or
        // hidden from the stored flag.
        openNewSetting(preferenceUtil.isOpenNewSetting());

        // Must be assigned before initHardwareVersionRl and initHardwareVersion below, both of
        // which read it.
        transferUtils = BluetoothTransferUtils.getInstance();

        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(getContext());
        // Clears the stored first-launch flag once this screen has been built.
        if (commonPreferenceUtil.isFirstInApp()){
            commonPreferenceUtil.setFirstInApp(false);
        }

        // The voice-cue marker is shown only while the stored voice-monitor flag is false.
        if (commonPreferenceUtil.getF2VoiceMonitor()){
            voiceMonitorIv.setVisibility(View.GONE);
        }else{
            voiceMonitorIv.setVisibility(View.VISIBLE);
        }

        initHardwareVersionRl();
        // Runs whatever the connection state, so bluetoothDeviceManager and firmwareVersion are
        // fetched even when the version row stays hidden.
        initHardwareVersion();
    }

    /**
     * 有网络情况下展示广告图片，获取网络上的广告图片
     */
    private void loadCampaignInfoHaveNetwork() {
        Log.e("有网", "开始");
        final String deviceType = AppConfig.DOMAIN_ROAV;
        // A fresh MainPresenter is built here only to supply the current info sent with the
        // campaign request.
        final MainPresenter mainPresenter = new MainPresenter(getActivity());

        ReviewManager.getInstance().getCampaignListResult(deviceType, mainPresenter.getCurrentInfo(), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                CampaignGetListResponse camResponse = (CampaignGetListResponse) response;

                // A missing, failed, null or empty list ends here, so the stored campaigns and the
                // rows hidden in setUserVisibleHint stay as they are.
                if (camResponse == null) {
                    return;
                }
                if (!camResponse.isSuccess()) {
                    return;
                }
                if (camResponse.getList() == null) {
                    return;
                }
                if (camResponse.getList().isEmpty()) {
                    return;
                }
                // Passes the list on only when it has at least one entry; updateCampaignTerm
                // checks this again itself.
                updateCampaignTerm(camResponse.getList());
            }

            @Override
            public void onFailed() {
                // A failed request is only logged; the campaign rows stay hidden.
                Log.e("F2_SettingFragment", "CampaignGetListResponse failed");
            }
        });
    }

    /**
     * 无网络情况下展示广告图片，用本地数据库的广告图
     */
    private void loadCampaignInfoNoNetwork() {
        Log.e("没有网", "开始");
        // The stored table can hold entries for several device types, so it is filtered to F2
        // entries before anything is shown.
        List<CampaignInfo> campaignInfoList = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();
        if (campaignInfoList != null && campaignInfoList.size() >= 1) {
            // The filter keeps the stored order: for entries typed [F2, other, F2] it returns two
            // items, which fill the first and second rows, and the third row stays hidden.
            final List<CampaignInfo> finalCampaignInfoList = getF2CampaignInfoList(campaignInfoList);
            if (finalCampaignInfoList.size() > 0) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_campaign_first);
                rl.setVisibility(View.VISIBLE);
                TextView campaignNameTv = (TextView) findViewById(R.id.tv_campaign_first);
                campaignNameTv.setText(finalCampaignInfoList.get(0).getTitle());
                final ImageView monitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                setCampaignMonitor(monitor,finalCampaignInfoList.get(0).getIs_read());
                // Each click converts the stored entry back into a CampaignGetListData, because
                // gotoAmazon takes that form.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monitor.setVisibility(View.GONE);
                        gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));
                    }
                });
                // The second and third rows repeat the first row's steps with index 1 and 2;
                // entries past the third are never shown.
                if (finalCampaignInfoList.size() >= 2) {
                    rl = (RelativeLayout) findViewById(R.id.rl_campaign_second);
                    rl.setVisibility(View.VISIBLE);
                    campaignNameTv = (TextView) findViewById(R.id.tv_campaign_second);
                    campaignNameTv.setText(finalCampaignInfoList.get(1).getTitle());
                    final ImageView secondMonitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                    setCampaignMonitor(secondMonitor,finalCampaignInfoList.get(1).getIs_read());
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(1)));
                        }
                    });
                }
                if (finalCampaignInfoList.size() >= 3) {
                    rl = (RelativeLayout) findViewById(R.id.rl_campaign_third);
                    rl.setVisibility(View.VISIBLE);
                    campaignNameTv = (TextView) findViewById(R.id.tv_campaign_third);
                    campaignNameTv.setText(finalCampaignInfoList.get(2).getTitle());
                    final ImageView thirdMonitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                    setCampaignMonitor(thirdMonitor,finalCampaignInfoList.get(2).getIs_read());
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thirdMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(2)));
                        }
                    });
                }
            }
        }
    }

    /**
     * Keeps only entries whose device type is exactly "F2"; a null type is dropped because equals
     * is called on the literal.
     */
    private List<CampaignInfo> getF2CampaignInfoList(List<CampaignInfo> list) {
        List<CampaignInfo> campaignInfoList = new ArrayList<CampaignInfo>();
        for (CampaignInfo campaignInfo : list) {
            if ("F2".equals(campaignInfo.getDevice_type())) {
                campaignInfoList.add(campaignInfo);
            }
        }
        return campaignInfoList;
    }

    /**
     * Copies the seven display and link fields into a network-style object; the device type is not
     * carried across.
     */
    private CampaignGetListData changeCampaignExample(CampaignInfo info) {
        CampaignGetListData data = new CampaignGetListData();
        data.is_read = info.getIs_read();
        data.url = info.getUrl();
        data.title = info.getTitle();
        data.campaign_name = info.getCampaign_name();
        data.description = info.getDescription();
        data.pic_url = info.getPic_url();
        data.url_ex = info.getUrl_ex();
        return data;
    }

    /**
     * Builds a database row from a network item, always stamping it with device type "F2" and
     * passing null as the first constructor argument.
     */
    private CampaignInfo changeCampaignExample(CampaignGetListData data) {
        CampaignInfo info = new CampaignInfo(null, data.campaign_name, data.title, data.description, data.is_read, data.pic_url, data.url, data.url_ex, "F2");
        return info;
    }

    /**
     * Only the exact string "false" shows the unread marker; null, "true" or any other casing
     * hides it.
     */
    private void setCampaignMonitor(ImageView monitor, String isRead) {
        if ("false".equals(isRead)) {
            monitor.setVisibility(View.VISIBLE);
        } else {
            monitor.setVisibility(View.GONE);
        }
    }

    /**
     * 加载广告图片
     */
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList) {
        if (campaignList == null) {
            return;
        }
        if (campaignList.size() == 0) {
            return;
        }
        /**
         * 先将数据库的广告图片删除，然后将最新的品牌广告图片显示到设置界面
         */
        CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();
        // Every item received is stored, so a list of five stores five even though only the first
        // three are shown.
        for (int i = 0; i < campaignList.size(); i++) {
            CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(i)));
        }
        // The table is rewritten before the activity check, so with no activity attached the
        // stored data still updates but no row is shown.
        try {
            if (getActivity() != null) {
                // View changes are posted with runOnUiThread so they run on the main thread
                // whatever thread delivers the response.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Rows fill in list order, up to three: a two-item list shows the
                            // first and second rows and leaves the third hidden.
                            if (campaignList.size() >= 1) {
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_campaign_first);
                                rl.setVisibility(View.VISIBLE);
                                TextView campaignNameTv = (TextView) findViewById(R.id.tv_campaign_first);
                                campaignNameTv.setText(campaignList.get(0).title);

                                final ImageView monitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                                setCampaignMonitor(monitor,campaignList.get(0).is_read);
                                // Each listener captures the list and its index, so the click
                                // opens the item that was shown even if the table is rewritten
                                // later.
                                rl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        monitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(0));
                                    }
                                });
                            }

                            if (campaignList.size() >= 2) {
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_campaign_second);
                                rl.setVisibility(View.VISIBLE);
                                TextView campaignNameTv = (TextView) findViewById(R.id.tv_campaign_second);
                                campaignNameTv.setText(campaignList.get(1).title);
                                final ImageView monitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                                setCampaignMonitor(monitor,campaignList.get(1).is_read);
                                rl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        monitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(1));
                                    }
                                });
                            }

                            // The third row follows the same steps as the first two, and a list of
                            // any length stops after this one.
                            if (campaignList.size() >= 3) {
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_campaign_third);
                                rl.setVisibility(View.VISIBLE);
                                TextView campaignNameTv = (TextView) findViewById(R.id.tv_campaign_third);
                                campaignNameTv.setText(campaignList.get(2).title);
                                final ImageView monitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                                setCampaignMonitor(monitor,campaignList.get(2).is_read);
                                rl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        monitor.setVisibility(View.GONE);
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
     * First tries to open the url_ex link with an ACTION_VIEW intent; if that throws, for example
     * when no activity handles the link, it opens url in a browser instead.
     */
    public void gotoAmazon(CampaignGetListData data) {
        String campaignName = data.campaign_name;
        long currentTime = System.currentTimeMillis();
        Log.d("MISS", " gotoAmazon ---------- " + data.url_ex + " --- " + data.url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url_ex)));
            // The result is reported only after startActivity returns, so a launch that throws
            // records nothing for this channel.
            ReviewManager.getInstance().reportCampaignResult(0, true, campaignName, "AmazonApp");
        } catch (Exception e1) {
            try {
                LauncherUtils.launchBrowser(getContext(), data.url);
                // Reported under a different channel label from the first attempt, so the two
                // launch paths can be told apart in the results.
                ReviewManager.getInstance().reportCampaignResult(0, true, campaignName, "ExternalWebview");
            } catch (Exception e2) {
                // When both launches fail, the error is only logged and no report is sent.
                AppLogs.d("f2_SettingFragment", "start amazon play failed!");
            }
        }
    }

    private void initHardwareVersion() {
        // Refreshes the cached manager, which onClick later uses to read the device ID.
        bluetoothDeviceManager = transferUtils.getBluetoothDeviceManager();

        if (bluetoothDeviceManager != null) {
            firmwareVersion = bluetoothDeviceManager.getFirmwareVersion();
            // An empty or null version leaves the text view showing whatever it held before.
            if (!TextUtils.isEmpty(firmwareVersion)) {
                hardwareVersionTv.setText(firmwareVersion);
            }
        }
    }

    private void initBatteryMonitor() {
        // The stored voltage is in tenths of a volt: a stored 118 becomes 11.8, which is checked
        // with VoltageUtil.isBadState to show or hide the battery marker.
        double voltage = preferenceUtil.getLastVoltage() / 10.0;
        if (VoltageUtil.isBadState((float) voltage, 1)) {
            batteryMonitorIv.setVisibility(View.VISIBLE);
        } else {
            batteryMonitorIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 12) {
            UsbState data = (UsbState) eventCenter.getData();
            if (data != null) {
                if (presenter != null) {
                    presenter.setMusicModeVisibility(data.isPlugin());
                    LogUtil.d(" USB_PLUGIN ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 2) {
            // The version row is refreshed on every Bluetooth state event before the data is
            // checked, so even a null payload updates it.
            initHardwareVersionRl();
            BluetoothState data = (BluetoothState) eventCenter.getData();
            if (data == null) return;
            // State 0 hides the music-mode views through the presenter and clears the update
            // marker.
            if (data.getState() == 0) {
                if (presenter != null) {
                    presenter.setMusicModeVisibility(false);
                }
                settingMessageIv.setVisibility(View.GONE);
            }
        } else if (eventCenter.getEventCode() == 13) {
            MusicMode data = (MusicMode) eventCenter.getData();
            if (data != null) {
                if (presenter != null) {
                    presenter.changeMusicModeRg(data);
                    LogUtil.d(" MUSIC_MODE ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 15) {
            PlayMode data = (PlayMode) eventCenter.getData();
            if (data != null) {
                if (presenter != null) {
                    presenter.changePlayMode(data.isModeOn());
                    LogUtil.d(" PLAY_MODE ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 16) {
            VoiceCueMode data = (VoiceCueMode) eventCenter.getData();
            if (data != null) {
                if (presenter != null) {
                    presenter.changeVoiceSex(data.getVoiceMode());
                    LogUtil.d(" VOICE_SEX ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 17) {
            AnswerMode data = (AnswerMode) eventCenter.getData();
            if (data != null) {
                if (presenter != null) {
                    presenter.changeAnswerMode(data.isAnswerModePhone());
                    LogUtil.d(" ANSWER_MODE ------> " + data.isAnswerModePhone());
                }
            }
        } else if (eventCenter.getEventCode() == 21) {
            // Unlike the other branches, this one does not null-check the event data before
            // reading it.
            FirmwareNeedUpdate firmwareNeedUpdate = (FirmwareNeedUpdate) eventCenter.getData();
            if (firmwareNeedUpdate.isFirmwareNeedUpdate()) {
                settingMessageIv.setVisibility(View.VISIBLE);
            } else {
                settingMessageIv.setVisibility(View.GONE);
            }
        } else if (eventCenter.getEventCode() == 22) {
            OpenNewSetting data = (OpenNewSetting) eventCenter.getData();
            if (presenter != null && data != null) {
                // The voice-cue dialog is set up again before the extra rows are shown or hidden.
                presenter.initVoiceCueDialog();
                openNewSetting(data.isOpen());
            }
        } else if (eventCenter.getEventCode() == 20) {
            // This code only re-checks the connection and refreshes the version row.
            initHardwareVersionRl();
        } else if (eventCenter.getEventCode() == 27) {
            VoltageState voltageState = (VoltageState) eventCenter.getData();
            // Uses the same tenths-of-a-volt scaling and bad-state check as initBatteryMonitor,
            // but reads the live value from the event instead of the stored one.
            double voltage = voltageState.getVoltage() / 10.0;
            if (VoltageUtil.isBadState((float) voltage, 1)) {
                batteryMonitorIv.setVisibility(View.VISIBLE);
            } else {
                batteryMonitorIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three extra rows are always shown or hidden together; rows 2 and 3 are also handed to
     * the presenter as the voice-cue and answer-mode rows.
     */
    private void openNewSetting(boolean b) {
        if (b) {
            newSettingRl1.setVisibility(View.VISIBLE);
            newSettingRl2.setVisibility(View.VISIBLE);
            newSettingRl3.setVisibility(View.VISIBLE);
        } else {
            newSettingRl1.setVisibility(View.GONE);
            newSettingRl2.setVisibility(View.GONE);
            newSettingRl3.setVisibility(View.GONE);
        }
    }

    @Override
    public SwitchButton getPlayMusicModeView() {
        return playMusicModelSb;
    }

    @Override
    public SwitchButton getBatterySaverView() {
        return batterySaverSb;
    }

    /**
     * The answer-mode row is the third extra row, so openNewSetting also controls whether it is
     * visible.
     */
    @Override
    public RelativeLayout getAnswerModeRl() {
        return newSettingRl3;
    }

    @Override
    public RelativeLayout getMusicModeRl() {
        return musicModeRl;
    }

    @Override
    public View getMusicModeV() {
        return musicModeV;
    }

    @Override
    public RadioButton getRadioBt() {
        return radioBt;
    }

    @Override
    public RadioButton getRadioUsb() {
        return radioUsb;
    }

    @Override
    public TextView getVoiceCueTv() {
        return voiceCueTv;
    }

    @Override
    public TextView getAnswerModeTv() {
        return answerModeTv;
    }

    /**
     * The voice-cue row is the second extra row.
     */
    @Override
    public RelativeLayout getVoiceCueRl() {
        return newSettingRl2;
    }

    @Override
    public ImageView getVoiceMonitorIv() { return voiceMonitorIv; }

    @Override
    public void onDisconnect() {
        // The dialog is built only once and then shown again on each later disconnect.
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    @Override
    public void onBatterySaver() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.f2_notice))
                .content(getString(R.string.f2_battert_save_notice))
                .positiveText(getString(R.string.f2_turn_on))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button stores the battery-saver flag and checks the
                        // switch; the cancel button has no callback, so cancelling changes
                        // neither.
                        preferenceUtil.setBatterySaver(true);
                        batterySaverSb.setCheckedNoEvent(true);
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, onUserVisible reattaches the presenter if the fragment becomes visible
        // again.
        presenter.detachView();
        new CheckOtaUpdate.Builder(getActivity()).build().dismissDialog();
    }

    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.f2_alert_dialog_title);
        builder.setMessage(R.string.f2_alert_dialog_content);
        // A null listener gives the OK button no action beyond closing the dialog.
        builder.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_hardware_version) {
            // Throttles taps: a tap 1000 ms after the last accepted one is dropped, while a tap
            // 1600 ms after it goes through and resets clickTime.
            if (System.currentTimeMillis() - clickTime < 1500L) {
                return;
            }
            clickTime = System.currentTimeMillis();

            // With no device manager, the device ID from an earlier click, or null, is sent with
            // the update request.
            if (bluetoothDeviceManager != null) {
                deviceId = bluetoothDeviceManager.getFirmwareDeviceID();
                preferenceUtil.setFirmwareDeviceId(deviceId);
            }
            String sn = transferUtils.getSn();
            // A null or empty serial is replaced by a fixed fallback serial so the update check
            // still runs.
            if (sn == null || sn.equals("")) {
                sn = "R5111CB024";
            }
            // Marked as a user-started check and sent with the cached firmware version, the serial
            // and the device ID.
            new CheckOtaUpdate.Builder(getActivity())
                    .setCheckUpdateByUser(true)
                    .setVersionName(firmwareVersion)
                    .setDeviceSn(sn)
                    .setDeviceId(deviceId)
                    .build()
                    .check();
        } else if (id == R.id.rl_common_issues) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
        } else if (id == R.id.car_finder_rl) {
            startActivity(new Intent(getActivity(), CarFinderActivity.class));
        } else if (id == R.id.car_battery_monitor_rl) {
            startActivity(new Intent(getActivity(), CarBatteryMonitorActivity.class));
        } else if (id == R.id.fm_transmitter_rl) {
            startActivity(new Intent(getActivity(), FmTransmitterActivity.class));
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // Returning null gives the base class no view to use as a loading target for this screen.
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true opts this fragment into the event bus, whose events arrive in
        // onEventComming.
        return true;
    }
}
