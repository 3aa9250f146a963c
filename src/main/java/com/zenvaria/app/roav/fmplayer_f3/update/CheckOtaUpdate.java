/*
 * Asks the upgrade server whether newer firmware exists and reacts to the answer. An instance is
 * made through Builder, and check() posts JSON with the device name, a numeric version, the
 * version name, the device type and the SN. For a user-started check, a progress dialog and a
 * 15-second timeout message cover the wait. The response is parsed by UpdateJSONHandler, stored as
 * the firmware-needs-update preference and posted as event 21. A user check then opens the update
 * screen or says the firmware is current; an automatic check shows a prompt unless that version
 * was marked to be ignored.
 */
package com.zenvaria.app.roav.fmplayer_f3.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.Ota;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.google.gson.Gson;
import com.qc.app.bt.bean.FirmwareNeedUpdate;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.common.utils.ProcessingDialog;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.OkHttpUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 检查升级
 */
public class CheckOtaUpdate {

    private Context context;
    private String versionName;         //软件版本
    private String sn;                  //ROAVCAM 的 SN
    /**
     * Controls the whole flow: the network pre-check, the progress dialog, the timeout, and
     * whether an update launches at once or is only offered.
     */
    private boolean isByUser;           //是否是手动检查
    private String deviceId;
    private ProcessingDialog processingDialog;
    private CommonPreferenceUtil commonPreferenceUtil;
    private final PreferenceUtil preferenceUtil;

    /**
     * Private, so instances come only from Builder, which passes its fields through unchanged.
     */
    private CheckOtaUpdate(Context context,
                           String versionName,
                           String sn,
                           boolean isByUser,
                           String deviceId) {
        this.context = context;
        this.versionName = versionName;
        this.sn = sn;
        this.isByUser = isByUser;
        this.deviceId = deviceId;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        processingDialog = new ProcessingDialog(context, false);
    }

    /**
     * 显示最新版本对话框
     */
    private void showLatestVersionDialog() {
        // Uses a blank title, and the message ends with the current version name.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(" ");
        builder.setMessage(context.getString(R.string.f3_already_latest_version) + versionName);
        builder.setPositiveButton(R.string.f3_dialog_btn_ok, null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示需要更新的对话框
     */
    private void showNeedUpdateDialog(final OtaUpdateInfo otaUpdateInfo) {
        // The dialog cannot be cancelled, so the user must choose one of its two actions. "Later"
        // with the box ticked stores the offered version as ignored, and automatic checks then
        // skip the prompt for it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.f3_layout_need_update_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        CheckBox notRemindRb = (CheckBox) view.findViewById(R.id.rb_not_remind);
        TextView laterTv = (TextView) view.findViewById(R.id.tv_later);
        TextView updateTv = (TextView) view.findViewById(R.id.update_now_tv);
        final AlertDialog dialog = builder.create();
        dialog.show();

        laterTv.setOnClickListener(new View.OnClickListener() {  //稍后更新
            @Override
            public void onClick(View v) {
                if (notRemindRb.isChecked()) {
                    preferenceUtil.setIgnoreVersionName(otaUpdateInfo.getVersionName());
                }
                dialog.dismiss();
            }
        });
        updateTv.setOnClickListener(new View.OnClickListener() {  //立即更新
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launch(otaUpdateInfo);
            }
        });
    }

    /**
     * 启动activity
     */
    private void launch(OtaUpdateInfo otaUpdateInfo) {
        Intent intent = new Intent(context, CheckVersionActivity.class);
        // The info object travels as an intent extra, so it must be a type that putExtra accepts.
        intent.putExtra("UPDATE_INFO", otaUpdateInfo);
        context.startActivity(intent);
    }

    /**
     * The timeout handler. Message 120 is sent 15 s after a user check starts and is removed when
     * a response arrives. If it fires, the dialog closes and the network toast is shown. A Handler
     * built with no looper binds to the creating thread, so this object has to be created on a
     * looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 120:
                    if (processingDialog != null && processingDialog.isShowing()) {
                        processingDialog.dismiss();
                    }
                    ToastUtils.showShortToast(R.string.f3_check_your_network);
                    break;
            }
        }
    };

    /**
     * 检查升级
     */
    public void check() {
        // When a user check finds no network it only shows a toast. The request below is still
        // built and sent.
        if (isByUser && !NetUtils.isNetworkConnected(context)) {
            ToastUtils.showShortToast(R.string.f3_check_your_network);
        } else {
            if (isByUser) {
                if (processingDialog != null) {
                    processingDialog.show();
                }
                handler.sendEmptyMessageDelayed(120, 15 * 1000);
            }
        }

        Ota updateApp = new Ota();
        updateApp.setApp_name(getDeviceName(commonPreferenceUtil.getBluetoothDeviceName()));
        // The version name becomes a number, for example "2.1.95" → "201095" → 201095.
        updateApp.setApp_version((Integer.parseInt(getVersionCode(versionName))));
        updateApp.setCurrent_version_name(versionName);
        updateApp.setDevice_type(getDeviceType());
        updateApp.setRoavcam_sn(sn);

        Log.d("MISS", " OTA ------------ " + updateApp.toString());

        Gson gson = new Gson();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, gson.toJson(updateApp));

        // The error callback is empty, so a failed request is reported only through the timeout,
        // and only for user checks.
        OkHttpUtils.postAsyn(HttpUrls.UPGRADE_URL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                // Any exception, such as a parse failure, is swallowed. The preference and event
                // are then left unchanged, and for a user check the timeout stays pending.
                try {
                    // 无新版本
                    if (isByUser && (response == null || response.equals("null") || TextUtils.isEmpty(response))) {
                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        handler.removeMessages(120);
                        showLatestVersionDialog();
                        return;
                    }

                    OtaUpdateInfo otaUpdateInfo = UpdateJSONHandler.getOtaUpdateInfo(response);
                    LogUtil.i("mmp--->response---" + response);

                    if (isByUser) {
                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        handler.removeMessages(120);
                        // Upgrade flag 1 means an update exists. A user check opens the update
                        // screen right away instead of prompting.
                        if (otaUpdateInfo.getUpgrade_flag() == 1) {
                            launch(otaUpdateInfo);
                            preferenceUtil.setFirmwareNeedUpdate(true);
                            // Event code 21 carries the FirmwareNeedUpdate state to EventBus
                            // subscribers. Both paths post it with the same value they store.
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                        } else {
                            showLatestVersionDialog();
                            preferenceUtil.setFirmwareNeedUpdate(false);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                        }
                    } else {
                        if (otaUpdateInfo.getUpgrade_flag() == 1) {
                            // The prompt is skipped for an ignored version, but the needs-update
                            // flag and event are still set to true.
                            if (!otaUpdateInfo.getVersionName().equals(preferenceUtil.getIgnoreVersionName())) {
                                showNeedUpdateDialog(otaUpdateInfo);
                            }
                            preferenceUtil.setFirmwareNeedUpdate(true);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                        } else { // 无新版本
                            preferenceUtil.setFirmwareNeedUpdate(false);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, body);
    }

    private String getDeviceType() {
        return AppConfig.getF3DeviceType();
    }

    private String getDeviceName(String deviceName) {
        // Each space becomes an underscore, for example "A B" → "A_B".
        return deviceName.replaceAll(" ", "_");
    }

    /**
     * 将2.1.95---->201095
     */
    private String getVersionCode(String versionName) {
        // Each dot becomes "0": "2.1.95" → "201095" and "2.10.5" → "21005". A null or empty name
        // gives "0".
        if (!TextUtils.isEmpty(versionName)) {
            return versionName.replaceAll("\\.", "0");
        }

        return "0";
    }

    /**
     * Unset fields stay null, and isByUser defaults to false, which means an automatic check.
     */
    public static class Builder {
        private String versionName;
        private String sn;
        private boolean isByUser;
        private Context context;
        private String deviceId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setDeviceSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setCheckUpdateByUser(boolean isByUser) {
            this.isByUser = isByUser;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public CheckOtaUpdate build() {
            return new CheckOtaUpdate(context, versionName, sn, isByUser, deviceId);
        }

    }
}
