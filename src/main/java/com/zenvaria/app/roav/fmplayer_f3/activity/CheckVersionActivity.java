/*
 * Shows an available firmware update passed in under the "UPDATE_INFO" extra: its version name,
 * change log and file size. The update button goes on only when update info exists and a Bluetooth
 * connection is open, then asks for storage read and write permission. Once that is granted, the
 * same update info is handed on to OTAUpdateActivity. The "another time" button just closes the
 * screen, and a stored file-permission flag makes the settings dialog appear only after repeated
 * permanent denials.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 有版本更新
 * <p>Description: 发现新版本
 */

public class CheckVersionActivity extends BaseAppCompatActivity {
    private TextView updateTv;
    private TextView anotherTimeTv;
    private OtaUpdateInfo otaUpdateInfo;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The same "UPDATE_INFO" key is used when the info is passed on, so the next screens read
        // it the same way.
        otaUpdateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_check_version;
    }

    @Override
    protected void initViewsAndEvents() {
        TextView versionTv = findViewById(R.id.tv_version);
        TextView fileSizeTv = findViewById(R.id.tv_file_size);
        TextView changeLogTv = findViewById(R.id.tv_update_info);
        updateTv = findViewById(R.id.tv_btn);
        anotherTimeTv = findViewById(R.id.tv_another_time);
        // Without update info, the labels keep their layout defaults and the update button does
        // nothing.
        if (otaUpdateInfo != null) {
            versionTv.setText(otaUpdateInfo.getVersionName());
            changeLogTv.setText(otaUpdateInfo.getChangeLog());
            // The file size is appended as given after the localized prefix, and no unit
            // conversion happens here.
            fileSizeTv.setText(getString(R.string.f3_file_size) + otaUpdateInfo.getFileSize());
        }
        initViewListener();
    }

    private void initViewListener() {
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otaUpdateInfo == null) {
                    return;
                }
                BluetoothTransferUtils transferUtils = BluetoothTransferUtils.getInstance();
                // Permissions are requested only while connected; otherwise a toast asks for a
                // connection and nothing else happens.
                if (transferUtils.isConnected()) {
                    request();
                } else {
                    ToastUtils.showShortToast(R.string.f3_no_connect_hint);
                }
            }
        });

        anotherTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 授予读，写权限
     */
    private void request() {
        RxPermissions rxPermissions = new RxPermissions(CheckVersionActivity.this);
        // requestEachCombined emits one Permission result for both storage permissions together,
        // so granted means both were granted.
        rxPermissions.requestEachCombined(
                Manifest.permission.READ_EXTERNAL_STORAGE,//读
                Manifest.permission.WRITE_EXTERNAL_STORAGE//写
        )
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            // Granting clears the repeat-denial flag before moving on to the
                            // update screen.
                            CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("UPDATE_INFO", otaUpdateInfo);
                            readyGoThenKill(OTAUpdateActivity.class, bundle);
                        }else if(permission.shouldShowRequestPermissionRationale) {
                            // A plain denial that can still be asked again also clears the flag,
                            // so the next permanent denial counts as the first.
                            CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                        } else {
                            //false(不在提示，拒绝) 手机设置页面，开启 读/写 权限
                            if(CommonPreferenceUtil.getIntance(mContext).isFilePermission()){
                                showNeedSDCard();
                            }
                            CommonPreferenceUtil.getIntance(mContext).setFilePermission(true);
                        }
                    }
                });
    }

    private void showNeedSDCard() {
        UiUtils.showGoPermissionSettingDialog(this,getString(R.string.sd_card_permission_need),getString(R.string.update_device_setting_alert_content));
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case 2:
                BluetoothState state = (BluetoothState) eventCenter.getData();
                if (state != null) {
                    state.getState();
                }
            default:
                break;
        }
    }

    private void updateFailed() {
        // Sends the same update info, under the same key, to UpdateFailedActivity.
        Bundle bundle = new Bundle();
        bundle.putParcelable("UPDATE_INFO", otaUpdateInfo);
        readyGoThenKill(UpdateFailedActivity.class, bundle);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }
}
