/*
 * Downloads an OTA firmware package, then sends it to the connected device over Bluetooth, using
 * one progress bar and percent label for both phases. DownLoadTask callbacks become Messages on a
 * main-looper handler. The finish message starts the second phase, which joins an OTAUpdater to
 * the BluzManager custom-data channel in both directions and gives it an Update built from the
 * downloaded file and the OTA.xml asset. Failure paths, including a missing UPDATE_INFO extra and
 * a Bluetooth state event of 0, go through updateFailed to the failure screen. Completion deletes
 * the package, confirms the reboot and opens the success screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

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
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f2.listener.UpdateListenerImp;
import com.zenvaria.app.roav.fmplayer_f3.update.DownLoadTask;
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

public class OTAUpdateActivity extends BaseAppCompatActivity {

    /**
     * Message codes for the handler. The first four are posted from the DownLoadTask callbacks in
     * initViewData; POLL_TIME_OUT is posted, delayed, by this class itself after a firmware
     * mismatch.
     */
    private static final int DOWNLOADING = 0;
    private static final int DOWNLOAD_FINISH = 1;
    private static final int DOWNLOAD_ERROR = 2;
    private static final int REMAINING_TIME = 3;
    private static final int POLL_TIME_OUT = 4;

    private OTAUpdater mOtaUpdater;
    private ProgressBar progressPb;
    private TextView percentTv;
    private TextView titleTv;
    private TextView remainingTimeTv;
    private DownLoadTask downLoadTask;
    private OtaUpdateInfo updateInfo;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private Update update;
    private PreferenceUtil preferenceUtil;
    /**
     * Set once the download finishes, so a later download error no longer opens the failure
     * screen; any new progress message clears it again.
     */
    private boolean isFinishDownload = false;
    /**
     * Set in onDestroy; the progress and finish messages check it, so no view update or OTA start
     * happens after the screen is gone.
     */
    private boolean isDestroyActivity;

    /**
     * Runs on the main looper, so every view change below happens on the UI thread, whichever
     * thread DownLoadTask reports from. The DOWNLOAD_ERROR and POLL_TIME_OUT cases do not check
     * isDestroyActivity, so the delayed poll restore still reaches the BluzManager after this
     * screen has closed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (isDestroyActivity) {
                        return;
                    }
                    isFinishDownload = false;
                    percentTv.setText(msg.arg1 + "%");
                    progressPb.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    if (isDestroyActivity) {
                        return;
                    }
                    isFinishDownload = true;
                    // The bar and label are reset here so the same views can show the device
                    // transfer, which starts on the next line.
                    percentTv.setText("0%");
                    progressPb.setProgress(0);
                    startOTAUpdate();
                    break;
                case DOWNLOAD_ERROR:
                    if (!isFinishDownload) {
                        updateFailed(0);
                    }
                    break;
                case REMAINING_TIME:
                    setRemainingTimeText(msg.getData().getString("REMAINING_TIME"));
                    break;
                case POLL_TIME_OUT:
                    // 在此处恢复轮询超时时间和次数
                    setPollTimeoutAndMaxTimes(2000, 2);
                    break;
            }
        }
    };

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Reads the OtaUpdateInfo passed by the caller; if it is absent, initViewData opens the
     * failure screen with code 0 instead of downloading.
     */
    @Override
    protected void getBundleExtras(Bundle bundle) {
        updateInfo = bundle.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_ota_update;
    }

    @Override
    protected void initViewsAndEvents() {
        progressPb = findViewById(R.id.pb_percent);
        percentTv = findViewById(R.id.tv_percent);
        titleTv = findViewById(R.id.tv_title);
        remainingTimeTv = findViewById(R.id.tv_remaining_time);
        initViewData();
    }

    private void initViewData() {
        isDestroyActivity = false;
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        setRemainingTimeText("0" + getString(R.string.f3_sec));
        downLoadTask = new DownLoadTask();
        // Each callback only posts a Message, so the listener itself never touches views.
        downLoadTask.setUpdateListener(new UpdateListenerImp() {
            @Override
            public void onDownloading(int progress) {
                Message msg = new Message();
                msg.what = DOWNLOADING;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onRemainingTime(String time) {
                Message msg = new Message();
                msg.what = REMAINING_TIME;
                Bundle b = new Bundle();
                b.putString("REMAINING_TIME", time);
                msg.setData(b);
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
        if (updateInfo != null) {
            downLoadTask.startDownloadOta(DownLoadTask.DownloadType.OTA, updateInfo);
        } else {
            updateFailed(0);
        }
    }

    private void setRemainingTimeText(String data) {
        if (!isDestroyActivity && remainingTimeTv != null) {
            remainingTimeTv.setText(getString(R.string.f3_time_remaining) + data);
        }
    }

    /**
     * Runs after the download finishes and needs both the device manager and the static
     * BluzManager; without either, it fails with code 0. OTAUpdater writes outgoing packets
     * through sendCustomData, and the custom-data listener hands each device reply back to
     * onReceive, so both directions are wired before startUpdate.
     */
    private void startOTAUpdate() {
        BluetoothDeviceManager deviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (deviceManager != null) {
            final BluzManager manager = BluetoothDeviceManager.getBluzManager();
            if (manager == null) {
                updateFailed(0);
                return;
            }
            mOtaUpdater = new OTAUpdater(mContext.getApplicationContext(), new OnSendOtaDataListener() {
                @Override
                public void onSend(byte[] writeData) {
                    manager.sendCustomData(writeData);
                }
            });
            manager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
                @Override
                public void onReady(byte[] receivedData) {
                    if (mOtaUpdater != null) {
                        mOtaUpdater.onReceive(receivedData);
                    }
                }
            });
            // The update part layout is read from the OTA.xml asset; if the asset cannot be opened
            // or parsed, config stays null and the update is abandoned.
            UpdatePartConfig config = null;
            try {
                InputStream inputStream = mContext.getAssets().open("OTA.xml");
                config = new UpdatePartConfig(inputStream);
            } catch (Exception e) {
                updateFailed(0);
            }
            if (config == null) {
                updateFailed(0);
                return;
            }
            Update.Builder b = new Update.Builder();
            // Uses the same path the download wrote to, so the firmware sent is the package just
            // downloaded.
            b.addFirmware(downLoadTask.getDownloadDataPath());
            b.listener(new OnUpdateListener() {
                @Override
                public void onUpdateProgress(int pos, int len, int pktLen) {
                    // 总长度小于1000时显示正在检查安装包
                    if (len < 1000) {
                        titleTv.setText(R.string.f3_checking_installation_package);
                    } else {
                        titleTv.setText(R.string.f3_updating_firmware);
                    }
                    // Float division gives the fraction sent: pos 300 of len 1200 is 0.25, shown
                    // as 25%.
                    float a = (float) pos / (float) len;
                    percentTv.setText((int) (a * 100) + "%");
                    progressPb.setProgress((int) (a * 100));
                    // The unsent count (len - pos) is multiplied by 75 before formatting, so 900
                    // left passes 67500 to Utils.showTime.
                    setRemainingTimeText(Utils.showTime((len - pos) * 75));
                }

                @Override
                public void onUpdateError(int error) {
                    switch (error) {
                        // 设备与当前升级包的FW不匹配
                        case 2:
                            // Resets the device data and fails with code 2. It also sets polling
                            // to 3000 and 3, and the POLL_TIME_OUT posted 9000 ms later puts back
                            // 2000 and 2.
                            mOtaUpdater.resetMachineData();
                            updateFailed(2);
                            setPollTimeoutAndMaxTimes(3000, 3);

                            handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 9000);
                            break;
                        // 其它错误信息
                        default:
                            updateFailed(0);
                            break;
                    }
                }

                @Override
                public void onUpdateComplete() {
                    // The downloaded package is removed once the device has taken all of it.
                    File file = new File(downLoadTask.getDownloadDataPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // When the stored music mode is 2, the device is switched to mode 0 before the
                    // reboot is confirmed.
                    if (preferenceUtil.getMusicMode() == 2) {
                        deviceManager.setMode(0);
                    }
                    mOtaUpdater.confirmUpdateAndReboot();

                    readyGoThenKill(UpdateSuccessfullyActivity.class);
                }
            });
            b.partConfig(config);
            update = b.build();
            mOtaUpdater.startUpdate(update);
        } else {
            updateFailed(0);
        }
    }

    private void setPollTimeoutAndMaxTimes(int pollTimeOut, int maxCheckTimes) {
        final BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager != null) {
            manager.setPollTimeoutAndMaxTimes(pollTimeOut, maxCheckTimes);
        }
    }

    /**
     * Stops the download, then replaces this screen with the failure screen. It passes the update
     * info and the code under ERROR_FW_MISMATCH: 2 comes only from the mismatch branch, and 0 from
     * every other path.
     */
    private void updateFailed(int i) {
        downLoadTask.finishDownload();
        Bundle b = new Bundle();
        b.putParcelable("UPDATE_INFO", updateInfo);
        b.putInt("ERROR_FW_MISMATCH", i);
        readyGoThenKill(UpdateFailedActivity.class, b);
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType currentNetType) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 2 carries a BluetoothState; a state of 0 at any point during download or
        // transfer sends the user to the failure screen.
        switch (eventCenter.getEventCode()) {
            case 2: {
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                if (bluetoothState != null) {
                    if (bluetoothState.getState() == 0) {
                        updateFailed(0);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyActivity = true;
    }

    @Override
    public void onBackPressed() {
        // Leaving with back also suspends and releases the updater; before the transfer phase it
        // is still null, so only the screen closes.
        super.onBackPressed();
        if (mOtaUpdater != null) {
            mOtaUpdater.suspendUpdate();
            mOtaUpdater.release();
        }
    }
}
