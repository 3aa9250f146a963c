/*
 * Shown after a firmware update fails. It lets the user retry the update or leave. On every resume
 * it tries to reconnect the Bluetooth device whose MAC address is saved in CommonPreferenceUtil.
 * Try again checks the network first and then the Bluetooth link. When the link is up, it forwards
 * the same OtaUpdateInfo to OTAUpdateActivity and closes this screen. When the link is down and
 * the error code is 2, it starts a reconnect under a processing dialog, which closes either on a
 * Bluetooth state event with value 1 or after a 6 second timeout posted as message 113.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.ProcessingDialog;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;

public class UpdateFailedActivity extends BaseAppCompatActivity {

    private OtaUpdateInfo updateInfo;
    /**
     * Read from the ERROR_FW_MISMATCH extra. Only the value 2 lets Try again start a reconnect;
     * any other value only shows a hint when the link is down.
     */
    private int errorFmMismatch;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private ProcessingDialog processingDialog;
    private TextView tryAgainTv;
    private TextView tryLaterTv;
    /**
     * Message 113 acts as the timeout for the reconnect dialog. It is cancelled on back press and
     * when a state-1 Bluetooth event arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 113) {
                if (processingDialog != null)
                    processingDialog.dismiss();
            }


        }
    };


    @Override
    protected void getBundleExtras(Bundle extras) {
        // Stored only so it can be passed on unchanged to OTAUpdateActivity when the user retries.
        updateInfo = (OtaUpdateInfo) extras.getParcelable("UPDATE_INFO");
        errorFmMismatch = extras.getInt("ERROR_FW_MISMATCH");
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_update_failed;
    }

    @Override
    protected void initViewsAndEvents() {

        tryAgainTv = (TextView) findViewById(R.id.tv_try_again);
        tryLaterTv = (TextView) findViewById(R.id.tv_try_later);
        processingDialog = new ProcessingDialog(this, false);

        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();


        initViewListener();
    }


    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so returning to the screen always tries to
        // restore the link.
        doConnect();
    }

    private void doConnect() {
        CommonPreferenceUtil prefUtil = CommonPreferenceUtil.getIntance(this);
        try {
            if (!bluetoothTransferUtils.isConnected()) {
                // getRemoteDevice throws on an invalid MAC address string, and the catch below
                // absorbs that along with any other connect failure.
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(prefUtil.getMacAddress());
                if (bluetoothTransferUtils.getBluetoothDeviceManager() != null)
                    bluetoothTransferUtils.getBluetoothDeviceManager().connect(remoteDevice);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }


    private void initViewListener() {
        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before Bluetooth, so with both missing the user sees only the
                // network message.
                if (!NetUtils.isNetworkConnected(v.getContext())) {
                    ToastUtils.showShortToast(R.string.f3_check_your_network);
                    return;
                }
                if (!BluetoothTransferUtils.getInstance().isConnected()) {
                    if (errorFmMismatch == 2) {
                        doConnect();
                        if (processingDialog != null)
                            processingDialog.show();
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(113, 6000L);

                    } else {
                        ToastUtils.showShortToast(R.string.f3_no_connect_hint);
                    }
                    return;
                }


                Bundle bundle = new Bundle();
                bundle.putParcelable("UPDATE_INFO", updateInfo);
                readyGoThenKill(OTAUpdateActivity.class, bundle);
            }
        });
        tryLaterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.FADE;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops any pending timeout so it does not try to close the dialog after the screen is
        // gone.
        if (handler != null)
            handler.removeMessages(113);
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    /**
     * 事件
     *
     * @param event 事件对象
     */
    @Override
    protected void onEventComming(EventCenter event) {
        // Event code 2 carries a BluetoothState. A state value of 1 ends the wait early by
        // cancelling the timeout and closing the dialog.
        if (event.getEventCode() == 2) {
            BluetoothState connectionState = (BluetoothState) event.getData();
            int state = connectionState.getState();
            if (state == 1) {
                if (handler != null)
                    handler.removeMessages(113);
                if (processingDialog != null)
                    processingDialog.dismiss();
            }
        }

    }

    @Override
    protected void onNetworkDisConnected() {

    }


    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }
}
