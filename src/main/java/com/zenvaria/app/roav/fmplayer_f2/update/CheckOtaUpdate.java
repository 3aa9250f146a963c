/*
 * Asks the upgrade server whether the connected device has a firmware update, and reacts as either
 * a user-triggered or a background check. Callers create an instance through Builder and call
 * check(), which posts a JSON Ota description to HttpUrls.UPGRADE_URL and handles the reply in the
 * async callback. A user check shows a processing dialog guarded by a 15-second timeout message on
 * handler, then opens CheckVersionActivity or the already-latest dialog. A background check
 * prompts only when the offered version was not ignored earlier. Both kinds store the
 * firmware-needs-update flag and post it on EventBus as event code 21.
 */
package com.zenvaria.app.roav.fmplayer_f2.update;

import android.app.Activity;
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

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f2.bean.Ota;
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
 * 检测升级
 */
public class CheckOtaUpdate {

    private String versionName, sn, deviceId;

    /**
     * True for a user-started check. It enables the no-network toast, the processing dialog, the
     * timeout, and the direct launch or latest-version dialog in onResponse.
     */
    private boolean isByUser;

    private Activity context;

    private CommonPreferenceUtil commonPreferenceUtil;
    private final PreferenceUtil preferenceUtil;

    private ProcessingDialog processingDialog;

    /**
     * Private, so instances come only from Builder.build(). The preferences fetched here are
     * reused by the dialog listeners and the response handler.
     */
    private CheckOtaUpdate(Activity context, String versionName, String sn, boolean isByUser, String deviceId) {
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
     * Shown when a user check finds no update; the message appends the current versionName to the
     * latest-version text, and OK just closes it.
     */
    private void showLatestVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(" ");
        builder.setMessage(context.getString(R.string.f2_already_latest_version) + versionName);
        builder.setPositiveButton(R.string.f2_dialog_btn_ok, null);

        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Prompt for background checks. It cannot be cancelled by back or an outside tap, so one of
     * the two buttons must close it.
     */
    private void showNeedUpdateDialog(final OtaUpdateInfo otaUpdateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.f2_layout_need_update_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        CheckBox notRemindRb = view.findViewById(R.id.rb_not_remind);
        TextView tvLater = view.findViewById(R.id.tv_later);
        TextView tvUpdateNow = view.findViewById(R.id.update_now_tv);

        final AlertDialog dialog = builder.create();
        dialog.show();

        tvLater.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With the box ticked, this version name is saved as ignored; later background
                // checks compare against it and skip the prompt for exactly that name.
                if (notRemindRb.isChecked()){
                    preferenceUtil.setIgnoreVersionName(otaUpdateInfo.getVersionName());
                }
                dialog.dismiss();
            }
        });

        tvUpdateNow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launch(otaUpdateInfo);
            }
        });
    }

    /**
     * Passes the update info under the UPDATE_INFO extra; context is an Activity, so no new-task
     * flag is needed.
     */
    private void launch(OtaUpdateInfo info) {
        Intent intent = new Intent(context, CheckVersionActivity.class);
        intent.putExtra("UPDATE_INFO", info);
        context.startActivity(intent);
    }

    /**
     * Lets callers stop a pending user check: it hides the processing dialog and removes message
     * 120 so the timeout toast cannot appear later.
     */
    public void dismissDialog() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        if (handler != null) {
            handler.removeMessages(120);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so
     * instances must be built on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout: runs only if no reply removed message 120 within 15000 ms of a user
                // check; it hides the dialog and asks the user to check the network.
                case 120:
                    if (processingDialog != null && processingDialog.isShowing()) {
                        processingDialog.dismiss();
                    }
                    ToastUtils.showShortToast(R.string.f2_check_your_network);
                    break;
            }
        }
    };

    /**
     * For a user check without a network only a toast is shown, and the request below is still
     * built and sent. With a network, the dialog opens and message 120 is scheduled 15000 ms
     * later. Background checks skip both steps.
     */
    public void check() {
        if (isByUser && !NetUtils.isNetworkConnected(context)) {
            ToastUtils.showShortToast(R.string.f2_check_your_network);
        } else {
            if (isByUser) {
                if (processingDialog != null) {
                    processingDialog.show();
                }

                handler.sendEmptyMessageDelayed(120, 15000);
            }
        }

        Ota ota = new Ota();
        // The Bluetooth device name from the common preferences, with spaces turned into
        // underscores, is sent as the app name.
        ota.setApp_name(getDeviceName(commonPreferenceUtil.getBluetoothDeviceName()));
        // getVersionCode turns the version name into digits, e.g. "2.1.5" becomes 20105; a name
        // containing non-digit characters makes parseInt throw here.
        ota.setApp_version(Integer.parseInt(getVersionCode(versionName)));
        ota.setCurrent_version_name(versionName);
        ota.setDevice_type(getDeviceType());
        ota.setRoavcam_sn(sn);

        Log.d("MISS", " OTA ------------ " + ota.toString());

        Gson gson = new Gson();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The Ota bean is serialised with Gson and sent as a UTF-8 JSON body.
        RequestBody body = RequestBody.create(mediaType, gson.toJson(ota));
        OkHttpUtils.postAsyn(HttpUrls.UPGRADE_URL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    // For user checks, a null, empty or literal "null" body means no update; the
                    // dialog and timeout are cleared before the latest-version dialog opens.
                    if (isByUser) {
                        if (response == null || response.equals("null") || TextUtils.isEmpty(response)) {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            handler.removeMessages(120);
                            showLatestVersionDialog();
                            return;
                        }
                    }
                    // Every other body is parsed here; any exception from this point on is caught
                    // by the empty catch below, so no flag is stored and no event is posted.
                    OtaUpdateInfo otaUpdateInfo = UpdateJSONHandler.getOtaUpdateInfo(response);
                    LogUtil.i("mmp--->response---" + response);
                    if (isByUser) {
                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        handler.removeMessages(120);
                        // An upgrade flag of 1 means an update exists: the user goes straight to
                        // the update screen, and the stored flag and event 21 report true. Any
                        // other value shows the latest-version dialog and reports false.
                        if (otaUpdateInfo.getUpgrade_flag() == 1) {
                            launch(otaUpdateInfo);
                            preferenceUtil.setFirmwareNeedUpdate(true);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                        } else {
                            showLatestVersionDialog();
                            preferenceUtil.setFirmwareNeedUpdate(false);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                        }
                    } else {
                        // 忽略某一个版本
                        if (otaUpdateInfo.getUpgrade_flag() == 1) {
                            // An ignored version only suppresses the dialog; the flag and event 21
                            // still report that an update exists.
                            if (!otaUpdateInfo.getVersionName().equals(preferenceUtil.getIgnoreVersionName())){
                                showNeedUpdateDialog(otaUpdateInfo);
                            }
                            preferenceUtil.setFirmwareNeedUpdate(true);
                            EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                        } else {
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
        return AppConfig.getDeviceType();
    }

    /**
     * Collects the constructor arguments. Unset strings stay null and isByUser stays false, which
     * gives a background check.
     */
    public static class Builder {

        private Activity context;

        private String versionName, deviceId;

        private String sn;

        private boolean isByUser;

        public Builder(Activity context) {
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

        public Builder setCheckUpdateByUser(boolean byUser) {
            this.isByUser = byUser;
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

    /**
     * Expects a non-null name; for example, "My Car" becomes "My_Car".
     */
    private String getDeviceName(String deviceName) {
        return deviceName.replaceAll(" ", "_");
    }

    /**
     * Each dot becomes a zero digit, so "1.10.2" gives "110002"; a null or empty name gives "0".
     */
    private String getVersionCode(String currentVersionName) {
        if (!TextUtils.isEmpty(currentVersionName)) {
            return currentVersionName.replaceAll("\\.", "0");
        }
        return "0";
    }
}
