/*
 * Connects the main screen's title bar to device actions and runs the in-app review check.
 * attachView stores the view through the base class and then calls initViewListener, which
 * registers the title bar clicks. The dismiss and item listeners go only on the popup that
 * updateDevices has built by that point, so updateDevices must run before attachView for device
 * switching to work. Picking another device in the popup opens the matching screen route,
 * disconnects the stored device, asks the headset profile to reconnect it, saves the new device
 * and exits the app manager's screens. The isJumpAPP flag records that the user left for another
 * screen or device page.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.view.MainView;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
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

    private Context context;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Set to true by both the pairing button and a device switch; callers read it through
     * isJumpAPP().
     */
    private boolean isJumpAPP;
    /**
     * Read by popup position in the item listener, so it must be the same list the popup was built
     * from.
     */
    private List<CommonBean> devices;

    private TopMiddlePopup dialog;
    private IReviewManager reviewManager;

    /**
     * The left title click casts this context to F2MainActivity, so for that click to work it must
     * be that activity.
     */
    public MainPresenter(Context context) {
        this.context = context;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
    }


    /**
     * 更新设备列表
     */
    public void updateDevices(List<CommonBean> commonBeans) {
        devices = commonBeans;
        // A new popup is made on each call, so listeners set by initViewListener stay on whichever
        // popup existed when that method ran.
        dialog = new TopMiddlePopup(context, R.color.f2_orange, R.color.f2_white,
                R.color.alpha_55_white, commonBeans);
        dialog.setBackground(R.color.f2_orange);
    }

    /**
     * 切换APP
     */
    public void setJumpAPP(boolean isJumpAPP) {
        this.isJumpAPP = isJumpAPP;
    }

    /**
     * 是否执行了切换APP的操作
     */
    public boolean isJumpAPP() {
        return isJumpAPP;
    }

    /**
     * 初始化title点击事件处理
     */
    private void initViewListener() {
        // With no title view, no click listeners are registered and the method returns early.
        if (getMvpView().getTitleView() == null) {
            return;
        }
        getMvpView().getTitleView().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                //需要判断Monkey与否
                if (!AppConfig.isMONKEY()) {
                    ((F2MainActivity) context).toggleDrawer();
                }
            }

            @Override
            public void onCenterViewClick(View v) {
                // A second tap while the popup is open does nothing; the dismiss listener restores
                // the icon set here.
                if (!dialog.isShowing()) {
                    dialog.show(getMvpView().getTitleView());
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f2_ic_device_cbb);
                }
            }

            @Override
            public void onRightViewClick(View v) {
                // 跳转到设备配对界面前断开连接
                try {
                    // Disconnect happens only when the transfer link reports connected;
                    // getRemoteDevice needs an upper-case address, and any failure (for example no
                    // stored MAC) is only printed and navigation still goes ahead.
                    if (bluetoothTransferUtils.isConnected()) {
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice
                                (commonPreferenceUtil.getMacAddress().toUpperCase());
                        bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(device);
                        // Right after the disconnect, the headset profile is asked to connect the
                        // same device.
                        connectHfpService(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isJumpAPP = true;
                // ARouter is initialised with the application context before the route is built,
                // and the jump to the device page is recorded in preferences.
                ARouter.init((Application) ContextUtils.getInstance().getContext());
                commonPreferenceUtil.setJumpDevice(true);
                ARouter.getInstance().build("/roav_bt/device").navigation();
            }
        });

        if (dialog != null) {
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f2_ic_nav_cbb);
                }
            });

            dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    //  切换时如果当前设备没变,继续在当前界面
                    if (commonPreferenceUtil.getBluetoothDeviceName().equals(devices.get(pos).getName())) {
                        if (dialog != null)
                            dialog.dismiss();
                        return;
                    }
                    // 根据mac地址区分F型号设备
                    if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader
                            (devices.get(pos).getMac()))) {// F2切换
                        ARouter.getInstance().build("/roav_f2/main").navigation();
                        preferenceUtil.init(context, devices.get(pos).getName());
                    } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader
                            (devices.get(pos).getMac()))) {// F3切换
                        ARouter.getInstance().build("/roav_f3/main").navigation();
                        preferenceUtil.init(context, devices.get(pos).getName());
                    } else if (BluetoothUtil.isCanConnectDevice(devices.get(pos).getName())) {
                        ARouter.getInstance().build("/roav_f1/main").navigation();
                        // A BLE switch to the chosen MAC starts only when BLE is not already
                        // connected.
                        if (!BLEConnManager.getInstance().isConnected()) {
                            BLEConnManager.getInstance().startSwitchAddedDevice(devices.get(pos).getMac());
                        }
                        // The name is upper-cased first, so any case of this prefix stops
                        // keep-alive and location requests.
                        if (devices.get(pos).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
                            KeepAliveManager.getInstance().cancelKeepALive();
                            LocationManagerWrapper.cancelLocationRequest(context);
                        }
                        // The chosen name and address also go to the "f4-app" store, each applied
                        // on its own.
                        SPHelper sp = SPHelper.get(context, "f4-app");
                        sp.putString("remote_device_name", devices.get(pos).getName()).apply();
                        sp.putString("remote_device_address", devices.get(pos).getMac()).apply();
                    }
                    isJumpAPP = true;
                    // 断开连接
                    try {
                        // This uses the MAC still stored for the old device; it must run before
                        // the new MAC is saved below, or the new device would be disconnected
                        // instead.
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice
                                (commonPreferenceUtil.getMacAddress().toUpperCase());
                        bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(device);
                        connectHfpService(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    commonPreferenceUtil.setBluetoothDeviceName(devices.get(pos).getName());
                    commonPreferenceUtil.setMacAddress(devices.get(pos).getMac());
                    // Runs after the new device is saved, so whatever starts next reads the new
                    // name and MAC.
                    BaseAppManager.getInstance().exit(false);
                }
            });
        }
    }

    /**
     * Calls connect on the headset proxy by reflection. It returns quietly if there is no proxy or
     * no device, and reflection failures are only printed.
     */
    private void connectHfpService(BluetoothDevice device) {
        if (bluetoothTransferUtils.getBluetoothHeadset() == null) {
            return;
        }
        BluetoothHeadset proxy = bluetoothTransferUtils.getBluetoothHeadset();
        if (device == null)
            return;
        try {
            // The method is looked up on the proxy's runtime class and made accessible before it
            // is invoked.
            Method connect = proxy.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(proxy, device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the review manager with the stored usage and shown flags and the localized titles,
     * builds the device info and starts the review. The callbacks pass each outcome to the view,
     * and only the app-rate path stores that the review was shown.
     */
    public void checkReview(Activity activity) {
        reviewManager = ReviewManager.getInstance();
        boolean isUseFunction = preferenceUtil.isUseFunction();
        boolean isShowAppReview = preferenceUtil.isShowAppReview();
        ReviewTitles reviewTitles = getReviewTitles();
        reviewManager.init(activity, isUseFunction, isShowAppReview, reviewTitles);
        String romVersion = preferenceUtil.getFirmwareVersion();
        String clientId = getClientId();
        String deviceType = AppConfig.getDeviceType();
        String sn = preferenceUtil.getDeviceSn();
        // A null or empty serial is replaced with a fixed fallback, so the builder always gets a
        // value.
        if (sn == null || sn.equals("")) {
            sn = "R5111CB024";
        }
        Log.d("MISS", " checkReview --------- RoavCharger --- " + romVersion + " --- " + clientId + " --- " + deviceType + " --- " + sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder().deviceType(deviceType).sn(sn)
                .romVersion(romVersion).appType("RoavCharger").statisticsClientId(clientId).build();
        reviewManager.startReview(activity, AppConfig.DOMAIN_ROAV, reviewCheckInfo, new AppReviewListener() {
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
            public void onGotoAmazonNeed(CampaignPushCheckData campaignPushCheckData) {
                getMvpView().gotoAmazon(campaignPushCheckData);
            }
        });
    }

    /**
     * Builds the same info as checkReview but does not start a review.
     */
    public ReviewCheckInfo getCurrentInfo() {
        String romVersion = preferenceUtil.getFirmwareVersion();
        String clientId = getClientId();
        String deviceType = AppConfig.getDeviceType();
        String sn = preferenceUtil.getDeviceSn();
        if (sn == null || sn.equals("")) {
            sn = "R5111CB024";
        }
        Log.d("MISS", " checkReview --------- RoavCharger --- " + romVersion + " --- " + clientId + " --- " + deviceType + " --- " + sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder().deviceType(deviceType).sn(sn)
                .romVersion(romVersion).appType("RoavCharger").statisticsClientId(clientId).build();
        return reviewCheckInfo;
    }

    private ReviewTitles getReviewTitles() {
        return ReviewTitleFactory.getReviewTitle(context);
    }

    /**
     * The statistics client id is the device's Android ID.
     */
    private String getClientId() {
        return SystemUtil.getAndroidId(context);
    }

    @Override
    public void attachView(MainView view) {
        // The base class must store the view first, because initViewListener reads it through
        // getMvpView.
        super.attachView(view);
        initViewListener();
    }

}
