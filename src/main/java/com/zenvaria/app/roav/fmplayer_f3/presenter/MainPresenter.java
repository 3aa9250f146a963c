/*
 * Drives the F3 main screen's title bar and its in-app review check. attachView wires the title
 * listeners, and the popup listeners only when updateDevices has already built the popup. Picking
 * a different device in the popup opens a screen chosen by MAC header or name. It then disconnects
 * the stored device, reconnects it as a headset, saves the new name and MAC, and closes the app's
 * activities. checkReview and getCurrentInfo build review info from preferences, and review
 * callbacks are forwarded to the attached MainView.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.view.MainView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.location.LocationManagerWrapper;
import com.nortetia.roav.review.AppReviewListener;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.IReviewManager;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.ReviewTitles;
import com.nortetia.roav.utils.storage.SPHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * The left title click casts this to F3MainActivity, so the presenter must be created with
     * that activity when the drawer is used.
     */
    private Context context;
    private CommonPreferenceUtil commonPreferenceUtil;//共享参数
    private PreferenceUtil preferenceUtil ;
    /**
     * Null until updateDevices runs. The center title click dereferences it without a check.
     */
    private TopMiddlePopup dialog;
    /**
     * The same list is handed to the popup, so a popup position indexes straight into it.
     */
    private List<CommonBean> devices;
    private IReviewManager reviewManager;
    /**
     * Set to true each time the presenter leaves for another screen or device. It can also be set
     * from outside.
     */
    private boolean isJumpAPP;
    private BluetoothTransferUtils bluetoothTransferUtils;

    public MainPresenter(Context mContext) {
        this.context = mContext;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        preferenceUtil = PreferenceUtil.getIntance();
        this.bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
    }

    /**
     * Each call builds a new popup. Listeners set in initViewListener stay on the popup that
     * existed at attach time, so a popup built after attachView gets no dismiss or item listener.
     */
    public void updateDevices(List<CommonBean> devices){
        this.devices = devices;
        dialog = new TopMiddlePopup(context,R.color.f3_orange,R.color.f3_white,R.color.alpha_55_white, devices);
        dialog.setBackground(R.color.f3_orange);
    }


    public void setJumpAPP(boolean isJumpAPP) {
        this.isJumpAPP = isJumpAPP;
    }

    public boolean isJumpAPP() {
        return isJumpAPP;
    }
    /***************************** title相关的监听 ******************************/
    private void initViewListener() {
        // Without a title view, no listeners are set at all, including the popup ones further
        // down.
        if (getMvpView().getTitleView() == null) {
            return;
        }
        getMvpView().getTitleView().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                // Toggling the drawer is skipped when AppConfig reports monkey mode.
                if (!AppConfig.isMONKEY()) {
                    ((F3MainActivity) context).toggleDrawer();
                }
            }

            @Override
            public void onCenterViewClick(View v) {
                // The guard stops a second show while the popup is open. The dismiss listener
                // below restores the arrow icon.
                if (!dialog.isShowing()) {
                    dialog.show(getMvpView().getTitleView());
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f3_ic_device_cbb);
                }
            }

            @Override
            public void onRightViewClick(View v) {

                try {

                    // Only when a device is connected: the stored MAC is uppercased, because
                    // getRemoteDevice rejects lowercase hex. The device is disconnected and then
                    // handed to connectHfpService. A null or bad MAC throws and is caught and
                    // printed.
                    if(bluetoothTransferUtils.isConnected()){
                        BluetoothDevice bluetoothDevice =
                                BluetoothAdapter.getDefaultAdapter().
                                        getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                        bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(bluetoothDevice);
                        connectHfpService(bluetoothDevice);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag and the jump preference are set and navigation happens whether or not
                // the disconnect above succeeded.
                isJumpAPP = true;
                commonPreferenceUtil.setJumpDevice(true);
                ARouter.getInstance().build("/roav_bt/device")
                        .navigation();

            }
        });
        if (dialog != null) {
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f3_ic_nav_cbb);
                }
            });
            dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Devices are matched by name, not MAC, so tapping the current device's name
                    // just closes the popup.
                    if(commonPreferenceUtil.getBluetoothDeviceName().equals(devices.get(position).getName())){
                        if(dialog != null)
                            dialog.dismiss();
                    }else{
                        // Checks run in order: type 2 by MAC header, then type 3 by MAC header,
                        // then by name, and the first match wins. If none matches, nothing is
                        // navigated to, but the disconnect, save and exit below still run.
                        if(BluetoothUtil.isCanConnectDevice(2,BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))){
                            ARouter.getInstance().build("/roav_f2/main").navigation();
                            preferenceUtil.init(context, devices.get(position).getName()) ;

                        }else if(BluetoothUtil.isCanConnectDevice(3,BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))){
                            ARouter.getInstance().build("/roav_f3/main").navigation();
                            preferenceUtil.init(context, devices.get(position).getName()) ;
                        }else if(BluetoothUtil.isCanConnectDevice(devices.get(position).getName())){
                            ARouter.getInstance().build("/roav_f1/main").navigation();
                            // A BLE switch to the chosen MAC starts only when no BLE link is
                            // already up.
                            if(!BLEConnManager.getInstance().isConnected()) {
                                BLEConnManager.getInstance().startSwitchAddedDevice(devices.get(position).getMac());
                            }
                            // The name is uppercased first, so the prefix test ignores case.
                            if(devices.get(position).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
                                KeepAliveManager.getInstance().cancelKeepALive();
                                LocationManagerWrapper.cancelLocationRequest(context);
                            }
                            // Name and MAC go into the separate "f4-app" store, each put applied
                            // on its own.
                            SPHelper spHelper = SPHelper.get(context, "f4-app");
                            spHelper.putString("remote_device_name", devices.get(position).getName()).apply();
                            spHelper.putString("remote_device_address", devices.get(position).getMac()).apply();

                        }
                        isJumpAPP = true;


                        // The disconnect must read the stored MAC before it is overwritten below.
                        // Reversing the order would disconnect the newly chosen device instead of
                        // the old one.
                        try {
                            BluetoothDevice bluetoothDevice =
                                    BluetoothAdapter.getDefaultAdapter().
                                            getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                            bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(bluetoothDevice);
                            connectHfpService(bluetoothDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        commonPreferenceUtil.setBluetoothDeviceName(devices.get(position).getName());
                        commonPreferenceUtil.setMacAddress(devices.get(position).getMac());
                        // Runs after navigation has been requested, so the new screen is launched
                        // before the existing activities are closed.
                        BaseAppManager.getInstance().exit(false);
                    }
                }
            });
        }
    }

    /**
     * Returns silently when there is no headset proxy or no device. Reflection failures are only
     * printed, so the caller cannot tell whether the connect happened.
     */
    private void connectHfpService(final BluetoothDevice device) {
        if(bluetoothTransferUtils.getBluetoothHeadset() == null)
            return;
            BluetoothHeadset headset = bluetoothTransferUtils.getBluetoothHeadset();
            if (device == null) {
                return;
            }
            try {
                // BluetoothHeadset.connect is hidden, so it is called via reflection
                Method connect = headset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(headset, device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void attachView(MainView view) {
        super.attachView(view);

        // The listeners reach into the view, so they can only be wired after super.attachView
        // stores it.
        initViewListener();
    }

    /**
     * The review manager is initialised with the stored usage and already-shown flags and the
     * titles before startReview is called. After onGotoAppRateNeed records the review as shown,
     * later init calls receive true for that flag.
     */
    public void checkReview(Activity activity) {
        this.reviewManager = ReviewManager.getInstance();
        boolean isUseFunction = preferenceUtil.isUseFunction();
        boolean isHasShowAppReview = preferenceUtil.isShowAppReview();
        ReviewTitles reviewTitles = getReviewTitles();
        this.reviewManager.init(activity,isUseFunction,isHasShowAppReview,reviewTitles);
        String romVersion = preferenceUtil.getFirmwareVersion();
        String clientId = getClientId();
        String deviceType = AppConfig.getF3DeviceType();
        String sn = preferenceUtil.getDeviceSn();
        // A null or empty stored serial is replaced with a fixed fallback, so the builder always
        // gets a non-empty sn.
        if(sn == null || sn.equals("")){
            sn = "R5132CB024";
        }
        Log.d("MISS", " checkReview --------- RoavCharger --- "+romVersion +" --- "+clientId +" --- "+deviceType +" --- "+sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)
                .sn(sn)
                .romVersion(romVersion)
                .appType("RoavCharger")
                .statisticsClientId(clientId)
                .build();
        String url = AppConfig.DOMAIN_ROAV;
        // Each callback calls getMvpView() when it fires, so the view is expected to still be
        // attached at that point.
        reviewManager.startReview(activity, url, reviewCheckInfo, new AppReviewListener() {
            @Override
            public void onChatWithRoavNeed() {
                getMvpView().chatWithRoav();
            }

            @Override
            public void onGotoAppRateNeed() {
                getMvpView().goToAppRate();
                preferenceUtil.setHasShowAppReview(true);
            }

            @Override
            public void onGotoAmazonNeed(CampaignPushCheckData data) {
                getMvpView().gotoAmazon(data);
            }
        });
    }

    /**
     * Builds the same ReviewCheckInfo as checkReview, from the same preferences and fallback
     * serial, but returns it without starting a review.
     */
    public ReviewCheckInfo getCurrentInfo(){
        String romVersion = preferenceUtil.getFirmwareVersion();
        String clientId = getClientId();
        String deviceType = AppConfig.getF3DeviceType();
        String sn = preferenceUtil.getDeviceSn();
        if(sn == null || sn.equals("")){
            sn = "R5132CB024";
        }
        Log.d("MISS", " checkReview --------- RoavCharger --- "+romVersion +" --- "+clientId +" --- "+deviceType +" --- "+sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)
                .sn(sn)
                .romVersion(romVersion)
                .appType("RoavCharger")
                .statisticsClientId(clientId)
                .build();
        return reviewCheckInfo;
    }
    private ReviewTitles getReviewTitles() {
        return ReviewTitleFactory.getReviewTitle(context);
    }

    private String getClientId() {
        // The statistics client id is the device's Android ID, read through SystemUtil.
        return SystemUtil.getAndroidId(context);
    }
}
