/*
 * Backs a device settings screen. It reads the cached firmware version, update flag and LED state
 * and pushes them into an IF3SettingView. It forwards the user's toggles to LEDStateManager or to
 * preferences. Update checks go through CheckUpdatemanager, and a successful response opens the
 * update screen. EventBus events, delivered on the main thread, keep the view in step from
 * construction until onDestroy unregisters the presenter.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateChangeVo;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateManager;
import com.nortetia.roav.spectrum.ota.CheckUpdateResponseEvent;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.NeedUpdateEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class F3SettingPresenter implements F3SettingIPresenter {
    private static final String TAGS = "F3SettingPresenter";
    private IF3SettingView view;
    /**
     * Guards against overlapping update checks. It is set when a check starts and cleared in
     * onNext and onError; while it stays set, later calls are ignored.
     */
    private boolean isCheckUpdate = false;
    private SPHelper baseSpHelper;
    private boolean isLedOpen;
    private String address;//蓝牙地址
    private Context mContext;


    /**
     * The view must accept calls here, because refreshFrameVersion pushes values into it before
     * the constructor returns. Registration comes last, so no event reaches a half-built
     * presenter. Each instance needs one matching onDestroy.
     */
    public F3SettingPresenter(IF3SettingView view) {
        this.view = view;
        mContext = ContextUtils.getInstance().getContext();
        baseSpHelper = SPHelper.get(mContext, "f4-app");
        address = baseSpHelper.getString("remote_device_address");
        refreshFrameVersion();
        EventBus.getDefault().register(this);
    }

    /**
     * Pushes the stored firmware version and the manager's needUpdate flag into the view.
     */
    private void refreshFrameVersion() {
        String frameVersion = DeviceSpUtil.getDeviceHelper(mContext).getString("firmware_version");
        view.onFrameVersionRead(frameVersion);
        boolean needUpdate = CheckUpdatemanager.getInstance().getNeedUpdate();
        view.changeUpDateNotify(needUpdate);
    }


    /**
     * Only a charging event triggers a refresh; non-charging events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharingStateChange(ChargingStateChangeVo vo) {
        if (vo.isCharging()) {
            refreshFrameVersion();
        }
    }


    /**
     * Falls back to open when the preference was never written.
     */
    private void initLedState() {
        isLedOpen = DeviceSpUtil.getDeviceHelper(mContext).getBoolean("isLEDOpen", true);
        view.setLedOpen(isLedOpen);
    }


    @Override
    public void checkUpdate() {
        AppLogs.d(TAGS, "checkUpdate");
        // A second tap while a check is pending returns at once, without touching the view.
        if (isCheckUpdate) {
            return;
        } else {
            isCheckUpdate = true;
        }
        view.showCheckProgress();

        final CheckUpdatemanager checkUpdatemanager = CheckUpdatemanager.getInstance();
        // Marks the manager as in an update flow before the request; onError clears the mark.
        checkUpdatemanager.setInOTA(true);
        final int currentVersion = checkUpdatemanager.getCurrentVersion();
        checkUpdatemanager.checkUpdatePositive(currentVersion, "check_active", new Subscriber<UpdateDataResponse>() {


            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(UpdateDataResponse response) {
                AppLogs.d(TAGS, "check update onNext");

                // The defaults mean no update: null file fields, size 0 and needUpdate false. Only
                // a response with a full package replaces them.
                String file_name = null;
                String file_path = null;
                int file_size = 0;
                boolean needUpdate = false;
                String fileMD5 = null;
                if (response.full_package != null) {
                    file_name = response.full_package.file_name;
                    file_path = response.full_package.file_path;
                    file_size = response.full_package.file_size;
                    fileMD5 = response.full_package.file_md5;
                    needUpdate = true;
                }
                // Example: app_version set and full_package null gives needUpdate false, fileSize
                // 0 and null name, path and MD5, and the update screen still opens.
                UpdateDeviceInfo lastOAData = new UpdateDeviceInfo.Builder()
                        .currentVersion(currentVersion)
                        .fileMD5(fileMD5)
                        .fileName(file_name)
                        .filePath(file_path)
                        .fileSize(file_size)
                        .latestVersion(response.app_version)
                        .needUpdate(needUpdate)
                        .withUpdate(false)
                        .build();


                view.startUpdateActivity(lastOAData);
                // Cleared after the screen starts, so another check is allowed.
                isCheckUpdate = false;
                view.hideCheckProgress();
            }

            @Override
            public void onError(Throwable t) {
                AppLogs.d(TAGS, "check update onNext onError");

                checkUpdatemanager.setInOTA(false);
                isCheckUpdate = false;
                view.hideCheckProgress();
                // Connectivity is tested only after the failure, to choose the message; any error
                // while connected shows the no-update text.
                if (!NetWorkUtils.isNetworkConnected(mContext)) {
                    view.showMessage(mContext.getString(R.string.network_not_available));
                } else {
                    view.showMessage(mContext.getString(R.string.update_not_avialeble));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }


    @Override
    public void onDestroy() {
        // Without this, EventBus keeps delivering events to the presenter and its view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void switchLed(boolean isChecked) {
        // Stored at once; onLEDStateChange later replaces it with the manager's value.
        isLedOpen = isChecked;
        if (isChecked) {
            LEDStateManager.getInstance().openLED();
        } else {
            LEDStateManager.getInstance().closeLED();
        }
    }


    @Override
    public void changeBatterySave(boolean isChecked) {
        // Uses a separate multi-process preference file; commit finishes the write before
        // returning.
        SPHelper.get(mContext, "f4-app-multi-process", Context.MODE_MULTI_PROCESS)
                .putBoolean("batterySaver", isChecked).commit();
    }

    @Override
    public void changeAlertState(boolean isChecked) {
        if (isChecked) {
            LEDStateManager.getInstance().openUnConnectedRemind();
        } else {
            LEDStateManager.getInstance().closeUnConnectedRemind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(CheckUpdateResponseEvent event) {
        if (event == null || event.getUpdateDataResponse() == null) {
            return;
        }
        // Can only turn the update marker on; changeNeedUpdate can also clear it.
        if (event.getUpdateDataResponse().full_package != null) {
            view.changeUpDateNotify(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNeedUpdate(NeedUpdateEvent vo) {
        view.changeUpDateNotify(vo.isNeedUpdate());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFirmwareVersion(FrameVersionChangeVo vo) {
        view.onFrameVersionRead(vo.getFrameVersion());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLEDStateChange(LEDStateChangeVo vo) {
        // Reads LEDStateManager rather than the event, so the view shows the manager's current
        // state.
        isLedOpen = LEDStateManager.getInstance().isLEDOpen();
        view.setLedOpen(isLedOpen);
    }

    /**
     * Also runs for the same charging event as onCharingStateChange, and additionally reloads the
     * LED state, reading the version with a null default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChang(ChargingStateChangeVo vo) {
        if (vo.isCharging()) {
            initLedState();
            view.changeUpDateNotify(CheckUpdatemanager.getInstance().getNeedUpdate());
            view.onFrameVersionRead(DeviceSpUtil.getDeviceHelper(mContext).getString("firmware_version", null));
        }
    }

}
