/*
 * Offers a retry after a failed OTA update, using the OtaUpdateInfo and error code passed in its
 * extras. Retry needs a network. If the device is connected over Bluetooth, the same update info
 * goes to OTAUpdateActivity. Otherwise, for error code 2 only, it reconnects to the MAC saved in
 * CommonPreferenceUtil and shows a processing dialog. Message 113 is a 6-second timeout that
 * dismisses that dialog; it is withdrawn when a Bluetooth state event reports state 1 or when the
 * user backs out. A reconnect is also attempted on every onResume.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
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

    private TextView tryAgainTv;
    private TextView tryLaterTv;
    private int errorFmMismatch;
    private OtaUpdateInfo updateInfo;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Handles only message 113, the delayed dismissal queued by the retry click; the dismiss call
     * is guarded against a null dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 113) {
                if (processingDialog != null) {
                    processingDialog.dismiss();
                }
            }
        }
    };
    private ProcessingDialog processingDialog;

    @Override
    protected void getBundleExtras(Bundle extras) {
        updateInfo = extras.getParcelable("UPDATE_INFO");
        // A missing key reads as 0 from the Bundle, which takes the toast branch on retry rather
        // than reconnecting.
        errorFmMismatch = extras.getInt("ERROR_FW_MISMATCH");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_update_failed;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected void initViewsAndEvents() {
        tryAgainTv = (TextView) findViewById(R.id.tv_try_again);
        tryLaterTv = (TextView) findViewById(R.id.tv_try_later);
        processingDialog = new ProcessingDialog(this, false);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        initViewListener();
    }

    private void doConnect() {
        // Does nothing while already connected; otherwise builds a device from the saved MAC and
        // asks the device manager to connect, skipping the call if no manager exists.
        CommonPreferenceUtil intance = CommonPreferenceUtil.getIntance(this);
        // An invalid saved address makes getRemoteDevice throw, and a device without Bluetooth
        // yields a null default adapter; both end in the catch, which only prints the stack trace.
        try {
            if (!bluetoothTransferUtils.isConnected()) {
                String mac = intance.getMacAddress();
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
                    bluetoothTransferUtils.getBluetoothDeviceManager().connect(remoteDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewListener() {
        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so without a network no Bluetooth action or
                // screen change happens.
                if (!NetUtils.isNetworkConnected(v.getContext())) {
                    ToastUtils.showShortToast(R.string.f2_check_your_network);
                } else {
                    if (!bluetoothTransferUtils.isConnected()) {
                        // Only error code 2 triggers a reconnect with the progress dialog; other
                        // codes just tell the user the device is not connected.
                        if (errorFmMismatch == 2) {
                            doConnect();
                            if (null != processingDialog) {
                                processingDialog.show();
                            }
                            if (handler != null) {
                                // If no connected state arrives within 6000 ms, message 113 hides
                                // the dialog.
                                handler.sendEmptyMessageDelayed(113, 6000);
                            }
                        } else {
                            ToastUtils.showShortToast(R.string.f2_no_connect_hint);
                        }
                        // Returning here means the update screen opens only on a later tap, after
                        // the connection is up.
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // Same key as read in getBundleExtras, so OTAUpdateActivity receives the info
                    // under the name it arrived with.
                    bundle.putParcelable("UPDATE_INFO", updateInfo);
                    readyGoThenKill(OTAUpdateActivity.class, bundle);
                }
            }
        });

        tryLaterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the queued timeout keeps it from firing after the screen is left.
        if (handler != null) {
            handler.removeMessages(113);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event 2 carries a BluetoothState; state 1 cancels the pending timeout and hides the
        // dialog.
        if (eventCenter.getEventCode() == 2) {
            final BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            int State = bluetoothState.getState();
            // States other than 1 are ignored, leaving the dialog to the timeout.
            switch (State) {
                case 1:
                    if (handler != null) {
                        handler.removeMessages(113);
                    }
                    if (processingDialog != null) {
                        processingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true is what lets onEventComming receive the Bluetooth state events.
        return true;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries to reconnect each time the screen returns to the foreground, whatever the error
        // code.
        doConnect();
    }
}
