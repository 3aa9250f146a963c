/*
 * Downloads an OTA firmware package and then streams it to a connected Bluetooth device, showing
 * progress and an estimated remaining time. DownLoadTask callbacks only post messages to a
 * main-thread handler, and the handler updates the views. When the handler sees DOWNLOAD_FINISH it
 * calls startOTAUpdate, which links an OTAUpdater to the device's BluzManager through custom-data
 * send and receive callbacks. Any missing input, transfer error or Bluetooth event with state 0
 * sends the user to UpdateFailedActivity with an error code. A completed update deletes the
 * downloaded file, asks the device to reboot and opens UpdateSuccessfullyActivity.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f2.listener.UpdateListenerImp;
import com.zenvaria.app.roav.fmplayer_f2.update.DownLoadTask;
import com.zenvaria.app.roav.fmplayer_f2.utils.Utils;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;
import java.io.InputStream;

/**
 * OTA更新
 */
public class OTAUpdateActivity extends BaseAppCompatActivity {

    /**
     * Message codes for handler: the first four carry download progress, the end of the download,
     * a download error and remaining-time text, and POLL_TIME_OUT is posted later to restore the
     * polling settings after firmware error code 2.
     */
    private final static int DOWNLOADING = 0;
    private final static int DOWNLOAD_FINISH = 1;
    private final static int DOWNLOAD_ERROR = 2;
    private final static int REMAINING_TIME = 3;
    private final static int POLL_TIME_OUT = 4;

    private TextView percentTv;
    private TextView titleTv;
    private TextView remainingTimeTv;
    private ProgressBar progressPb;
    private OtaUpdateInfo updateInfo;
    private DownLoadTask downLoadTask;
    private OTAUpdater mOtaUpdater;
    private Update update;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private PreferenceUtil preferenceUtil;
    /**
     * Becomes true on DOWNLOAD_FINISH and false on each DOWNLOADING message; while true, a
     * DOWNLOAD_ERROR message no longer fails the update.
     */
    private boolean isFinishDownload = false;
    /**
     * Set in onDestroy; the handler and setRemainingTimeText check it so that late messages do not
     * touch the views of a destroyed screen.
     */
    private boolean isDestroyActivity;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Stays null if the extra is missing; initViewData then goes straight to the failure
        // screen instead of starting a download.
        updateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_ota_update;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        progressPb = (ProgressBar) findViewById(R.id.pb_percent);
        percentTv = (TextView) findViewById(R.id.tv_percent);
        titleTv = (TextView) findViewById(R.id.tv_title);
        remainingTimeTv = (TextView) findViewById(R.id.tv_remaining_time);
        initViewData();
    }


    private void initViewData() {
        isDestroyActivity = false;
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        // Shows zero seconds until the first REMAINING_TIME message arrives.
        setRemainingTimeText("0" + getString(R.string.f2_sec));

        downLoadTask = new DownLoadTask();
        // Each callback only builds and posts a message, so the view updates run on the main
        // thread whatever thread the task reports from.
        downLoadTask.setUpdateListener(new UpdateListenerImp() {
            @Override
            public void onDownloading(int percent) {
                Message msg = new Message();
                msg.what = DOWNLOADING;
                msg.arg1 = percent;
                handler.sendMessage(msg);
            }

            @Override
            public void onRemainingTime(String time) {
                Message msg = new Message();
                msg.what = REMAINING_TIME;
                Bundle data = new Bundle();
                data.putString("REMAINING_TIME", time);
                msg.setData(data);
                handler.sendMessage(msg);
            }

            @Override
            public void onFinishDownload() {
                handler.sendEmptyMessage(DOWNLOAD_FINISH);
            }

            @Override
            public void onDownloadError() {
                handler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        });
        if (null != updateInfo) {
            downLoadTask.startDownloadOta(DownLoadTask.DownloadType.OTA, updateInfo);
        } else {
            // With no update info there is nothing to download, so the failure screen opens with
            // error code 0.
            updateFailed(0);
        }
    }

    private void setRemainingTimeText(String time) {
        if (!isDestroyActivity && null != remainingTimeTv) {
            remainingTimeTv.setText(getString(R.string.f2_time_remaining) + time);
        }
    }


    /**
     * Only called from the DOWNLOAD_FINISH message. If the device manager, the BluzManager or the
     * part config is missing, the method calls updateFailed instead of starting the transfer.
     */
    private void startOTAUpdate() {
        BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (null != bluetoothDeviceManager) {
            final BluzManager manager = BluetoothDeviceManager.getBluzManager();
            if (null == manager) {
                updateFailed(0);
                return;
            }
            // Outgoing OTA bytes from the updater are sent to the device as custom data, and the
            // listener below feeds the device's custom-data replies back into
            // mOtaUpdater.onReceive, which makes a two-way link.
            mOtaUpdater = new OTAUpdater(mContext.getApplicationContext(), new OnSendOtaDataListener() {
                @Override
                public void onSend(byte[] data) {
                    manager.sendCustomData(data);
                }
            });
            manager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
                @Override
                public void onReady(byte[] data) {
                    if (null != mOtaUpdater) {
                        mOtaUpdater.onReceive(data);
                    }
                }
            });

            UpdatePartConfig config = null;
            try {
                // The part layout comes from the bundled OTA.xml asset; if it cannot be opened or
                // parsed, config stays null and the method returns before building the update.
                InputStream is = mContext.getAssets().open("OTA.xml");
                config = new UpdatePartConfig(is);
            } catch (Exception e) {
                updateFailed(0);
            }
            if (null == config) {
                updateFailed(0);
                return;
            }
            Update.Builder otaBuilder = new Update.Builder();
            // The firmware file is the one DownLoadTask just wrote, so this path must still exist
            // when the transfer starts.
            otaBuilder.addFirmware(downLoadTask.getDownloadDataPath());
            otaBuilder.listener(new OnUpdateListener() {
                @Override
                public void onUpdateProgress(int doneParam, int totalParam, int operation) {
                    //总数小于1000时视为校验安装包阶段
                    if (totalParam < 1000) {
                        titleTv.setText(R.string.f2_checking_installation_package);
                    } else {
                        titleTv.setText(R.string.f2_updating_firmware);
                    }
                    // Example: done 250 of total 1000 gives 0.25, so the views show 25%, and the
                    // title reads "updating firmware" because the total is not below 1000; (1000 -
                    // 250) * 75 = 56250 ms goes to Utils.showTime.
                    float percent = (float) doneParam / (float) totalParam;
                    percentTv.setText((int) (percent * 100) + "%");
                    progressPb.setProgress((int) (percent * 100));

                    //按每个包75ms估算剩余时间
                    setRemainingTimeText(Utils.showTime((totalParam - doneParam) * 75));
                }

                @Override
                public void onUpdateError(int errorCode) {
                    // For code 2 the device data is reset and the failure screen gets code 2. The
                    // poll timeout is raised to 3000 ms with 3 tries, and after 9 s (3 × 3000 ms)
                    // POLL_TIME_OUT restores 2000 ms with 2 tries. Every other code fails with 0.
                    if (errorCode == 2) {
                        mOtaUpdater.resetMachineData();
                        updateFailed(2);
                        setPollTimeoutAndMaxTimes(3000, 3);
                        handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 9 * 1000);
                        return;
                    }
                    updateFailed(0);
                }

                @Override
                public void onUpdateComplete() {
                    // Removes the downloaded package once it is installed, so it does not stay on
                    // storage.
                    File file = new File(downLoadTask.getDownloadDataPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // When the stored music mode is 2, the device is switched to mode 0 before it
                    // reboots.
                    if (preferenceUtil.getMusicMode() == 2) {
                        bluetoothDeviceManager.setMode(0);
                    }
                    mOtaUpdater.confirmUpdateAndReboot();
                    readyGoThenKill(UpdateSuccessfullyActivity.class);
                }

            });
            otaBuilder.partConfig(config);
            update = otaBuilder.build();
            mOtaUpdater.startUpdate(update);
        } else {
            updateFailed(0);
        }
    }

    /**
     * Changes the polling settings only when a BluzManager is present; otherwise it does nothing.
     */
    private void setPollTimeoutAndMaxTimes(int pollTimeout, int maxPollTimes) {
        BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (null != manager) {
            manager.setPollTimeoutAndMaxTimes(pollTimeout, maxPollTimes);
        }
    }

    /**
     * 更新失败
     *
     * @param errorCode 错误码
     */
    private void updateFailed(int errorCode) {
        // Stops any running download, then passes the update info and the error code to the
        // failure screen under the key ERROR_FW_MISMATCH.
        downLoadTask.finishDownload();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UPDATE_INFO", updateInfo);
        bundle.putInt("ERROR_FW_MISMATCH", errorCode);
        readyGoThenKill(UpdateFailedActivity.class, bundle);
    }

    /**
     * Bound to the main looper, so every branch may touch views; DOWNLOADING and DOWNLOAD_FINISH
     * are dropped once the activity is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (isDestroyActivity) return;
                    isFinishDownload = false;
                    percentTv.setText(msg.arg1 + "%");
                    progressPb.setProgress(msg.arg1);
                    break;
                case REMAINING_TIME:
                    Bundle bundle = msg.getData();
                    String time = bundle.getString("REMAINING_TIME");
                    setRemainingTimeText(time);
                    break;
                case DOWNLOAD_FINISH:
                    if (isDestroyActivity) return;
                    // Progress is reset to 0% because the same bar and label are reused for the
                    // firmware transfer that starts next.
                    isFinishDownload = true;
                    percentTv.setText(0 + "%");
                    progressPb.setProgress(0);
                    startOTAUpdate();
                    break;
                case DOWNLOAD_ERROR:
                    // An error reported after the download finished is ignored, so it cannot abort
                    // a transfer already under way.
                    if (!isFinishDownload) {
                        updateFailed(0);
                    }
                    break;
                case POLL_TIME_OUT:
                    setPollTimeoutAndMaxTimes(2000, 2);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 2 carries a BluetoothState; a state of 0 ends the update through the failure
        // screen.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (null != state && state.getState() == 0) {
                updateFailed(0);
            }
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyActivity = true;
    }

    @Override
    public void onBackPressed() {
        // The updater is suspended and released only if the transfer had begun; before the
        // download finishes mOtaUpdater is still null and nothing needs stopping.
        super.onBackPressed();
        if (null != mOtaUpdater) {
            mOtaUpdater.suspendUpdate();
            mOtaUpdater.release();
        }
    }
}
