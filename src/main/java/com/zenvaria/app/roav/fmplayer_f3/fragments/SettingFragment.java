/*
 * Drives the settings screen for a Bluetooth-connected device: it binds the layout's rows, hands
 * the switches, radio buttons and rows to a SettingPresenter through the SettingView getters, and
 * opens follow-up screens or an OTA check when rows are tapped. Each time the page becomes visible
 * it refreshes the battery, LED brightness and firmware-update indicators from stored preferences.
 * Each time it becomes visible to the user it also hides three campaign rows and refills them,
 * either from a network request that rewrites the local campaign table or, offline, from that
 * table filtered to "F3" entries. Bus events keyed by integer codes update the same widgets while
 * the page is alive.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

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
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarFinderActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.FmTransmitterActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.LEDBrightnessActivity;
import com.zenvaria.app.roav.fmplayer_f3.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f3.presenter.SettingPresenter;
import com.zenvaria.app.roav.fmplayer_f3.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f3.view.SettingView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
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

public class SettingFragment extends BaseLazyFragment implements SettingView,View.OnClickListener{
    private SwitchButton playMusicModelSb;
    private SwitchButton batterySaverSb;
    private RelativeLayout musicModeRl;
    private View musicModeV;
    private RadioButton radioBt;
    private RadioButton radioUsb;
    private TextView voiceCueTv;
    private TextView answerModeTv;
    /**
     * Created lazily by initAlertDialog on the first onDisconnect and reused for every later
     * disconnect notice.
     */
    private AlertDialog alertDialog;

    /**
     * Created and attached in initViewData, detached in onDestroyView and reattached in
     * onUserVisible if needed; event handlers check it for null before use.
     */
    private SettingPresenter presenter;

    private RelativeLayout newSettingRl1;
    private RelativeLayout newSettingRl2;
    private RelativeLayout newSettingRl3;
    private ImageView voiceMonitorIv;
    private ImageView settingMessageIv;
    private RelativeLayout hardwareVersionRl;
    private TextView hardwareVersionTv;
    private TextView ledBrightnessTv;

    private PreferenceUtil preferenceUtil;
    private RelativeLayout commonIssuesRl;
    private RelativeLayout carFinderRl;
    private RelativeLayout carBatteryMonitorRl;
    private RelativeLayout fmTransmitterRl;
    private RelativeLayout ledBrightnessRl;
    /**
     * Cached by initHardwareVersion and later passed to the OTA check as the version name, so it
     * stays null until a device manager has reported a version.
     */
    private String firmwareVersion;
    /**
     * Read from the device manager only when the hardware version row is tapped, then handed to
     * the OTA builder; it keeps its previous value if the manager is null at that moment.
     */
    private String deviceId;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothTransferUtils transferUtils;
    private ImageView batteryMonitorIv;
    /**
     * Time of the last accepted tap on the hardware version row, used to ignore repeat taps within
     * 1500 ms.
     */
    private long clickTime = 0;
    /**
     * Set in initViewData so setUserVisibleHint only touches the campaign rows once the views have
     * been looked up; before that the hint call only passes through to the superclass.
     */
    private boolean isViewCreated;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_frag_setting;
    }


    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    protected void initViewsAndEvents() {
        // Every view must be bound here before initViewData runs, because initViewData and the
        // refresh methods it calls dereference these fields directly.
        playMusicModelSb = findViewById(R.id.sb_play_music_mode);
        batterySaverSb = findViewById(R.id.sb_battery_saver);
        musicModeRl = findViewById(R.id.rl_music_mode);
        musicModeV = findViewById(R.id.view_music_mode);
        radioBt = findViewById(R.id.rb_bt);
        radioUsb = findViewById(R.id.rb_usb);
        voiceCueTv = findViewById(R.id.tv_voice_cue);
        answerModeTv = findViewById(R.id.tv_answer_mode);
        settingMessageIv = findViewById(R.id.iv_setting_message);
        newSettingRl1 = findViewById(R.id.new_setting_rl1);
        newSettingRl2 = findViewById(R.id.new_setting_rl2);
        newSettingRl3 = findViewById(R.id.new_setting_rl3);
        hardwareVersionRl = findViewById(R.id.rl_hardware_version);
        hardwareVersionTv = findViewById(R.id.hardware_version_tv);
        commonIssuesRl = findViewById(R.id.rl_common_issues);
        carFinderRl = findViewById(R.id.car_finder_rl);
        carBatteryMonitorRl = findViewById(R.id.car_battery_monitor_rl);
        fmTransmitterRl = findViewById(R.id.fm_transmitter_rl);
        ledBrightnessRl = findViewById(R.id.led_brightness_rl);
        batteryMonitorIv = findViewById(R.id.iv_battery_monitor);
        ledBrightnessTv = findViewById(R.id.tv_led_brightness);
        voiceMonitorIv = findViewById(R.id.iv_voice_cue_monitor);

        // Only these six rows get this fragment as listener; the switches, radio buttons and other
        // rows are handed to the presenter through the getters below.
        carBatteryMonitorRl.setOnClickListener(this);
        hardwareVersionRl.setOnClickListener(this);
        ledBrightnessRl.setOnClickListener(this);
        fmTransmitterRl.setOnClickListener(this);

        commonIssuesRl.setOnClickListener(this);
        carFinderRl.setOnClickListener(this);
        initViewData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The three campaign rows are hidden first so that a shorter list than last time does not
        // leave stale rows showing; the load path then makes visible only as many rows as it has
        // entries for.
        if (isVisibleToUser&&isViewCreated){
            findViewById(R.id.rl_campaign_first).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_second).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_third).setVisibility(View.GONE);
            // With no network the cached table is used instead of a request, so the rows can still
            // show after the app has once fetched campaigns.
            if (!NetUtils.isNetworkAvailable(getContext())) {
                loadCampaignInfoNoNetwork();
            } else {
                loadCampaignInfoHaveNetwork();
            }

        }
    }

    private void initHardwareVersionRl() {
        // Shows the version row and fills its text only while the transfer link reports a
        // connection; otherwise the row is hidden and its text left as is.
        if (transferUtils.isConnected()) {
            hardwareVersionRl.setVisibility(View.VISIBLE);
            initHardwareVersion();
        } else {
            hardwareVersionRl.setVisibility(View.GONE);
        }
    }
    private void initLEDBrightness(){
        // Maps the stored level to a label: 1 is low, 2 medium, 3 high; any other value falls
        // through the default and leaves the label's current text unchanged.
        int ledBrightness = preferenceUtil.getLedBrightness();
        switch (ledBrightness){
            case 1:
                ledBrightnessTv.setText(getString(R.string.f3_low));
                break;
            case 2:
                ledBrightnessTv.setText(getString(R.string.f3_medium));
                break;
            case 3:
                ledBrightnessTv.setText(getString(R.string.f3_high));
                break;
            default:break;
        }
    }

    private void initFirmwareUpdateIv() {
        Log.d("MISS", " initFirmwareUpdateIv ----- " + preferenceUtil.hasFirmwareNeedUpdate());
        // The update badge needs both the stored flag and a live connection, so a flag left from
        // an earlier session shows nothing while disconnected.
        if (preferenceUtil.hasFirmwareNeedUpdate() && transferUtils.isConnected()) {
            settingMessageIv.setVisibility(View.VISIBLE);
        } else {
            settingMessageIv.setVisibility(View.GONE);
        }
    }

    private void initViewData() {
        isViewCreated = true;
        // The presenter is created and attached first because the SettingView getters it calls
        // return the views bound just before this method.
        presenter = new SettingPresenter(mContext);
        presenter.attachView(this);
        preferenceUtil = PreferenceUtil.getIntance();
        // preferenceUtil has to be fetched before this call, since the visibility of the three
        // extra rows is read from it.
        openNewSetting(preferenceUtil.isOpenNewSetting());
        // transferUtils must be set before initHardwareVersionRl below, which queries its
        // connection state.
        transferUtils = BluetoothTransferUtils.getInstance();
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(getContext());
        // Clears the first-launch flag once this screen has been built; if it is already false
        // nothing is written.
        if (commonPreferenceUtil.isFirstInApp()){
            commonPreferenceUtil.setFirstInApp(false);
        }
        // When the stored voice monitor flag is true the marker icon is hidden, otherwise it is
        // shown.
        if (commonPreferenceUtil.getF3VoiceMonitor()){
            voiceMonitorIv.setVisibility(View.GONE);
        }else {
            voiceMonitorIv.setVisibility(View.VISIBLE);
        }

        initHardwareVersionRl();
        initHardwareVersion();

    }

    /**
     * 执行加载广告信息 - 有网络
     */
    private void loadCampaignInfoHaveNetwork() {
        Log.e("有网F3","开始");

        // The request is built from a fresh MainPresenter's current info; the listener receives
        // the result and either rewrites the cache through updateCampaignTerm or only logs on
        // failure.
        ReviewManager.getInstance().getCampaignListResult(AppConfig.DOMAIN_ROAV, new MainPresenter(getActivity()).getCurrentInfo(), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                // A null, unsuccessful, list-less or empty response leaves both the cached table
                // and the hidden rows untouched, so the screen shows no campaigns after such a
                // reply.
                CampaignGetListResponse campaignGetListResponse = (CampaignGetListResponse) response;
                if(campaignGetListResponse == null
                        || !campaignGetListResponse.isSuccess()
                        || campaignGetListResponse.getList() == null
                        || campaignGetListResponse.getList().isEmpty()) {
                    return;
                }
                updateCampaignTerm(campaignGetListResponse.getList());
            }

            @Override
            public void onFailed() {
                Log.e("F3_SettingFragment","CampaignGetListResponse failed");
            }
        });

    }

    /**
     * 执行加载广告信息 - 无网络
     */
    private void loadCampaignInfoNoNetwork() {
        Log.e("没有网F3","开始");

        // Reads every cached campaign row, including entries for other device types, before
        // filtering.
        List<CampaignInfo> list = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();

        if (list != null && list.size() >= 1) {
            // 无网络也要只显示F3
            final List<CampaignInfo> finalCampaignInfoList = getF3CampaignInfoList(list);
                if (finalCampaignInfoList.size() > 0) {
                    final RelativeLayout rl_campaign_first = this.findViewById(R.id.rl_campaign_first);
                    rl_campaign_first.setVisibility(View.VISIBLE);
                    TextView tv_campaign_first = this.findViewById(R.id.tv_campaign_first);
                    tv_campaign_first.setText(finalCampaignInfoList.get(0).getTitle());
                    final ImageView firstMonitor = this.findViewById(R.id.iv_campaign_first_monitor);
                    // The unread marker follows the stored is_read string, and a tap hides it on
                    // screen before opening the campaign link.
                    setCampaignMonitor(firstMonitor, finalCampaignInfoList.get(0).getIs_read());
                    rl_campaign_first.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            firstMonitor.setVisibility(View.GONE);
                            // Cached rows are turned back into response objects so the same
                            // gotoAmazon path serves both the offline and the network case.
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));
                        }
                    });

                    // Each later row is filled only if the filtered list reaches that size, so
                    // with two matches the third row stays hidden from the reset in
                    // setUserVisibleHint.
                    if (finalCampaignInfoList.size() >= 2) {
                        final RelativeLayout rl_campaign_second = this.findViewById(R.id.rl_campaign_second);
                        rl_campaign_second.setVisibility(View.VISIBLE);
                        TextView tv_campaign_second = this.findViewById(R.id.tv_campaign_second);
                        tv_campaign_second.setText(finalCampaignInfoList.get(1).getTitle());
                        final ImageView secondMonitor = this.findViewById(R.id.iv_campaign_second_monitor);
                        setCampaignMonitor(secondMonitor, finalCampaignInfoList.get(1).getIs_read());
                        rl_campaign_second.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                secondMonitor.setVisibility(View.GONE);
                                gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(1)));
                            }
                        });
                    }

                    if (finalCampaignInfoList.size() >= 3) {
                        final RelativeLayout rl_campaign_third = this.findViewById(R.id.rl_campaign_third);
                        rl_campaign_third.setVisibility(View.VISIBLE);
                        TextView tv_campaign_third = this.findViewById(R.id.tv_campaign_third);
                        tv_campaign_third.setText(finalCampaignInfoList.get(2).getTitle());
                        final ImageView thirdMonitor = this.findViewById(R.id.iv_campaign_third_monitor);
                        setCampaignMonitor(thirdMonitor, finalCampaignInfoList.get(2).getIs_read());
                        rl_campaign_third.setOnClickListener(new View.OnClickListener() {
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
     * Builds a new list rather than filtering in place, so the caller's query result is left
     * unchanged; a null device type never matches because "F3".equals is called on the literal.
     */
    private List<CampaignInfo> getF3CampaignInfoList(List<CampaignInfo> list) {
        final List<CampaignInfo> finalCampaignInfoList = new ArrayList<>();
            for (CampaignInfo campaignInfo : list) {
                if ("F3".equals(campaignInfo.getDevice_type())){
                    finalCampaignInfoList.add(campaignInfo);
                }
            }
        return finalCampaignInfoList;
    }

    /**
     * 数据转换
     */
    private CampaignGetListData changeCampaignExample(CampaignInfo campaignInfo) {
        // Copies seven fields one by one from the cached row; the device type is not carried over
        // because the response object has no field for it here.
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
     * 数据转换
     */
    private CampaignInfo changeCampaignExample (CampaignGetListData campaignGetListData) {
        // Builds a cache row with null as the first argument and "F3" as the last, so every
        // campaign written from a network list is stored with that string regardless of what the
        // server returned.
        return new CampaignInfo(null,campaignGetListData.campaign_name,campaignGetListData.title,campaignGetListData.description,campaignGetListData.is_read,campaignGetListData.pic_url,campaignGetListData.url,campaignGetListData.url_ex,"F3");
    }

    /**
     * Amazon广告是否已读设置
     */
    private void setCampaignMonitor(ImageView ImV, String is_read) {
        // Only the exact string "false" shows the unread marker; null, "true", "False" or any
        // other value hide it.
        if ("false".equals(is_read)) {
            ImV.setVisibility(View.VISIBLE);
        } else {
            ImV.setVisibility(View.GONE);
        }
    }

    /**
     * 更新最新campaign 数据库并显示最新的数据
     */
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList) {

        // Null or empty input returns before the table is cleared, so a bad reply never wipes the
        // cached campaigns.
        if (campaignList == null) {
            return;
        }

        if (campaignList.size() == 0) {
            return;
        }

        // The table is emptied and then refilled from the whole list, so after this call it holds
        // exactly the entries of the latest successful reply, in reply order.
        CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();

        for (int i = 0; i < campaignList.size(); i ++) {
            CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(i)));
        }



        // The table rewrite happens on the calling thread while the row updates are posted to the
        // activity's UI thread; if the fragment has no activity by then the rows are not touched,
        // though the table was already rewritten.
        try {
            if (getActivity()!= null ) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike the offline path, this list is not filtered by device type,
                            // so the first three entries of the reply are shown as received.
                            if(campaignList.size() >= 1) {
                                final RelativeLayout rl_campaign_first = findViewById(R.id.rl_campaign_first);
                                rl_campaign_first.setVisibility(View.VISIBLE);
                                TextView tv_campaign_first = findViewById(R.id.tv_campaign_first);
                                tv_campaign_first.setText(campaignList.get(0).title);
                                final ImageView firstMonitor = findViewById(R.id.iv_campaign_first_monitor);
                                setCampaignMonitor(firstMonitor, campaignList.get(0).is_read);
                                rl_campaign_first.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        firstMonitor.setVisibility(View.GONE);
                                        // Each listener captures the final list and reads its
                                        // entry at tap time, so the tap opens the entry shown in
                                        // that row.
                                        gotoAmazon(campaignList.get(0));
                                    }
                                });
                            }

                            if(campaignList.size() >= 2) {
                                final RelativeLayout rl_campaign_second = findViewById(R.id.rl_campaign_second);
                                rl_campaign_second.setVisibility(View.VISIBLE);
                                TextView tv_campaign_first = findViewById(R.id.tv_campaign_second);
                                tv_campaign_first.setText(campaignList.get(1).title);
                                final ImageView secondMonitor = findViewById(R.id.iv_campaign_second_monitor);
                                setCampaignMonitor(secondMonitor, campaignList.get(1).is_read);
                                rl_campaign_second.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        secondMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(1));
                                    }
                                });
                            }

                            if(campaignList.size() >= 3) {
                                final RelativeLayout rl_campaign_third = findViewById(R.id.rl_campaign_third);
                                rl_campaign_third.setVisibility(View.VISIBLE);
                                TextView tv_campaign_third = findViewById(R.id.tv_campaign_third);
                                tv_campaign_third.setText(campaignList.get(2).title);
                                final ImageView thirdMonitor = findViewById(R.id.iv_campaign_third_monitor);
                                setCampaignMonitor(thirdMonitor, campaignList.get(2).is_read);
                                rl_campaign_third.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        thirdMonitor.setVisibility(View.GONE);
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
     * Amazon跳转
     *
     * @param campaignGetListData 跳转数据
     */
    public void gotoAmazon(CampaignGetListData campaignGetListData) {
        String campaign_name = campaignGetListData.campaign_name;
        long nowDate = System.currentTimeMillis();
        try {
            // First tries to view the url_ex address with any activity that handles it;
            // startActivity throws when nothing does, which moves on to the plain url in a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignGetListData.url_ex));
            startActivity(intent);
            // The report is sent only after startActivity returned, and names which channel opened
            // the link, so a failed first attempt reports only the browser channel.
            ReviewManager.getInstance().reportCampaignResult(0,true,campaign_name,"AmazonApp");
        } catch (Exception e) {
            //跳转到Amazon失败，用浏览器打开链接
            try {
                // If the browser launch also throws, nothing is reported and the failure is only
                // logged.
                LauncherUtils.launchBrowser(getContext(),campaignGetListData.url);
                ReviewManager.getInstance().reportCampaignResult(0,true,campaign_name,"ExternalWebview");
            } catch (Exception e1) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    private void initHardwareVersion() {
        // Caches the device manager in a field because the hardware version tap reads the device
        // ID from it later; a null manager leaves both cached fields as they were.
        bluetoothDeviceManager = transferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            firmwareVersion = bluetoothDeviceManager.getFirmwareVersion();
            Log.d("MISS", " firmwareVersion ------ " + firmwareVersion);
            // An empty or null version leaves the label's previous text in place instead of
            // blanking it.
            if (!TextUtils.isEmpty(firmwareVersion)) {
                hardwareVersionTv.setText(firmwareVersion);
            }
        }
    }

    private void initBatteryMonitor() {
        // The stored integer is divided by 10.0 before the check, so a stored 125 is tested as
        // 12.5f; the marker shows when VoltageUtil judges that value bad.
        int lastVoltage = preferenceUtil.getLastVoltage();
        if (VoltageUtil.isBadState((float) (lastVoltage / 10.0),1)) {
            batteryMonitorIv.setVisibility(View.VISIBLE);
        } else {
            batteryMonitorIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onFirstUserVisible() {
        // The first time the page is shown it refreshes the same three indicators as every later
        // showing.
        initBatteryMonitor();
        initLEDBrightness();
        initFirmwareUpdateIv();
    }

    @Override
    protected void onUserVisible() {
        initBatteryMonitor();
        initLEDBrightness();
        initFirmwareUpdateIv();
        // Reattaches the presenter if it was detached, for example after onDestroyView, so
        // presenter calls from events find a view again.
        if (!presenter.isViewAttached()){
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 12 carries a UsbState whose plug-in flag sets whether the music mode controls
        // are shown.
        if (eventCenter.getEventCode() == 12){
            UsbState usbState = (UsbState) eventCenter.getData();
            if (null != usbState && null != presenter){
                presenter.setMusicModeVisibility(usbState.isPlugin());
                LogUtil.d(" USB_PLUGIN ------> ");
            }
        }else if (eventCenter.getEventCode() == 2){
            // Event code 2 first re-evaluates the version row against the live connection, then,
            // if the BluetoothState has state 0, hides the music mode controls and the update
            // badge.
            initHardwareVersionRl();
            BluetoothState data = (BluetoothState) eventCenter.getData();
            if (data == null) {
                return;
            }
            if (data.getState() == 0){
                if (null != presenter){
                    presenter.setMusicModeVisibility(false);
                }
                settingMessageIv.setVisibility(View.GONE);
            }
        }else if (eventCenter.getEventCode() == 13){
            // Codes 13, 15, 16 and 17 each carry a typed payload that is forwarded to the matching
            // presenter method; a null payload or presenter makes the event a no-op.
            MusicMode musicMode = (MusicMode) eventCenter.getData();
            if (null != musicMode && null != presenter){
                presenter.changeMusicModeRg(musicMode);
                LogUtil.d(" MUSIC_MODE ------> ");
            }
        }else if (eventCenter.getEventCode() == 15){
            PlayMode playMode = (PlayMode) eventCenter.getData();
            if (null != playMode && null != presenter){
                presenter.changePlayMode(playMode.isModeOn());
                LogUtil.d(" PLAY_MODE ------> ");
            }
        }else if (eventCenter.getEventCode() == 16){
            VoiceCueMode voiceCueMode = (VoiceCueMode) eventCenter.getData();
            if (null != voiceCueMode && null != presenter){
                presenter.changeVoiceSex(voiceCueMode.getVoiceMode());
                LogUtil.d(" VOICE_SEX ------> ");
            }
        }else if (eventCenter.getEventCode() == 17){
            AnswerMode answerMode = (AnswerMode) eventCenter.getData();
            if (null != answerMode && null != presenter){
                presenter.changeAnswerMode(answerMode.isAnswerModePhone());
                LogUtil.d(" ANSWER_MODE ------> " + answerMode.isAnswerModePhone());
            }
        }else if (eventCenter.getEventCode() == 21) {
            // Event code 21 sets the update badge straight from the payload, without the
            // connection check used by initFirmwareUpdateIv.
            FirmwareNeedUpdate update = (FirmwareNeedUpdate) eventCenter.getData();
            if (update.isFirmwareNeedUpdate()) {
                settingMessageIv.setVisibility(View.VISIBLE);
            } else {
                settingMessageIv.setVisibility(View.GONE);
            }
        }else if (eventCenter.getEventCode() == 22){
            // Event code 22 rebuilds the voice cue dialog in the presenter before showing or
            // hiding the three extra rows.
            OpenNewSetting openNewSetting = (OpenNewSetting) eventCenter.getData();
            if (null != presenter && null != openNewSetting){
                presenter.initVoiceCueDialog();
                openNewSetting(openNewSetting.isOpen());
            }
        }else if (eventCenter.getEventCode() == 20) {
            initHardwareVersionRl();
        } else if (eventCenter.getEventCode() == 27) {
            // Event code 27 applies the same tenths-to-float voltage test as initBatteryMonitor,
            // using the live reading instead of the stored one.
            VoltageState voltageState = (VoltageState) eventCenter.getData();
            if (VoltageUtil.isBadState((float) (voltageState.getVoltage() / 10.0),1)) {
                batteryMonitorIv.setVisibility(View.VISIBLE);
            } else {
                batteryMonitorIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three extra rows are always shown or hidden together; rows 2 and 3 are also exposed to
     * the presenter as the voice cue and answer mode rows.
     */
    private void openNewSetting(boolean open){
        if (open){
            newSettingRl1.setVisibility(View.VISIBLE);
            newSettingRl2.setVisibility(View.VISIBLE);
            newSettingRl3.setVisibility(View.VISIBLE);
        }else {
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
     * The answer mode row handed to the presenter is the third of the three extra rows toggled by
     * openNewSetting.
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
     * The voice cue row handed to the presenter is the second of the three extra rows.
     */
    @Override
    public RelativeLayout getVoiceCueRl() {
        return newSettingRl2;
    }

    @Override
    public ImageView getVoiceMonitorIv() {
        return voiceMonitorIv;
    }

    @Override
    public void onDisconnect() {
        // The dialog is built once and then reused, so repeated disconnects show the same
        // instance.
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    @Override
    public void onBatterySaver() {
        // Only the positive button stores the battery saver setting and checks the switch without
        // raising its change event; cancelling leaves both unchanged.
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.f3_notice))
                .content(getString(R.string.f3_battert_save_notice))
                .positiveText(getString(R.string.f3_turn_on))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        preferenceUtil.setBatterySaver(true);
                        batterySaverSb.setCheckedNoEvent(true);
                    }
                }).negativeText(getString(R.string.cancel)).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here pairs with the reattach check in onUserVisible; event handlers test only
        // for a null presenter, not for an attached view.
        presenter.detachView();
    }

    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.f3_alert_dialog_title);
        builder.setMessage(R.string.f3_alert_dialog_content);
        // A null listener means the OK button just closes the dialog.
        builder.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_hardware_version) {
            // Repeat taps within 1500 ms of the last accepted one are dropped: with an accepted
            // tap at 1000 ms, a tap at 2200 ms (1200 ms later) returns here, while one at 2600 ms
            // proceeds and becomes the new clickTime.
            if (System.currentTimeMillis() - clickTime < 1500) {
                return;
            }
            clickTime = System.currentTimeMillis();
            if (bluetoothDeviceManager != null) {
                deviceId = bluetoothDeviceManager.getFirmwareDeviceID();
            }
            String sn = transferUtils.getSn();
            // A null or empty serial from the transfer link is replaced with a fixed built-in
            // serial before the OTA check is built.
            if (sn == null || sn.equals("")) {
                sn = "R5132CB024";
            }
            // The check is flagged as user-started and uses the firmware version cached by
            // initHardwareVersion and the device ID read just above.
            CheckOtaUpdate.Builder builder = new CheckOtaUpdate.Builder(mContext)
                    .setCheckUpdateByUser(true)
                    .setVersionName(firmwareVersion)
                    .setDeviceSn(sn)
                    .setDeviceId(deviceId);

            CheckOtaUpdate checkOtaUpdate;



            checkOtaUpdate = builder.build();


            checkOtaUpdate.check();
        } else if (id == R.id.rl_common_issues) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
        } else if (id == R.id.car_finder_rl) {
            startActivity(new Intent(getActivity(), CarFinderActivity.class));
        } else if (id == R.id.car_battery_monitor_rl) {
            startActivity(new Intent(getActivity(), CarBatteryMonitorActivity.class));
        } else if (id == R.id.fm_transmitter_rl) {
            startActivity(new Intent(getActivity(), FmTransmitterActivity.class));
        } else if (id == R.id.led_brightness_rl) {
            // LED brightness needs a live connection; without one the disconnect dialog is shown
            // and the brightness screen is not opened.
            if (!transferUtils.isConnected()){
                onDisconnect();
                return;
            }
            startActivity(new Intent(getActivity(), LEDBrightnessActivity.class));
        }
    }
}
