/*
 * Presenter for scanning and connecting. On subscribe it asks the view to enable Bluetooth or to
 * start scanning, then registers the scan callback, BLE state listener and Bluetooth switch
 * listener, which unsubscribe removes again. Scan results are filtered by name prefix and posted
 * to the view on the handler. A timeout restarts the scan once after ten seconds with no match and
 * stops it after a second empty round. connectDevice hands the device to BLEConnManager; the state
 * listener saves it on success and reports failures only for attempts this presenter started.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.BluetoothSwitchStateReceiver;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargerConnectionPresenter extends BasePresenter<IChargerScanView>
        implements IChargerScanPresenter {


    /**
     * Each scan round lasts 10,000 ms before stopScanRunnable checks for results.
     */
    private static final long SCANNING_TIME_OUT = 10 * 1000;

    private Context mContext;
    private BTManager mBTManager;
    private boolean isScanning;

    private final BlueToothStateManager blueToothStateManager;
    private ConnectScanCallBack connectScanCallBack;

    private BluetoothDevice doConnectDevice;

    public ChargerConnectionPresenter(Context context) {
        mContext = context;
        mBTManager = BTManager.getInstance(mContext);
        blueToothStateManager = new BlueToothStateManager();
        connectScanCallBack = new ConnectScanCallBack();
        // Drops any current BLE connection when the presenter is created. unsubscribe reconnects
        // if the connection is still down then.
        BLEConnManager.getInstance().forceDisConnect();

    }

    @Override
    public void subscribe(IChargerScanView view) {
        super.subscribe(view);
        if (!mBTManager.isBTEnable()) {
            view.openBT();
        } else {
            view.startBTScan();
        }
        // bleConnManager is first assigned here, so unsubscribe must not run before subscribe or
        // it is still null.
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerHighBLEStateListener(stateListener);
        mBTManager.registerLeScanCallBack(connectScanCallBack);
        mBTManager.registerBluetoothSwitchStateListener(blueToothStateManager);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        bleConnManager.unRegisterHighBLEStateListener(stateListener);
        mBTManager.unRegisterLeScanCallBack(connectScanCallBack);
        mBTManager.unregisterBluetoothSwitchStateListener(blueToothStateManager);
        // Reconnects through BLEConnManager when the screen is left with no connection in place.
        if (bleConnManager.isDisconnected()) {
            bleConnManager.forceConnect();
        }
    }

    /**
     * True only while a connect attempt started by doConnect is pending. It lets onDisconnected
     * ignore disconnects that belong to no such attempt.
     */
    private boolean startBleConnect = false;

    @Override
    public void startScan() {

        mBTManager.startLeScan();
        isScanning = true;
        // Starts round counting at 1 and clears the found flag before the first timeout is posted.
        scanTime = 1;
        hasFoundDevice = false;
        handler.postDelayed(stopScanRunnable, SCANNING_TIME_OUT);
    }

    @Override
    public void stopScan() {
        // Returns early when no scan is running, so repeated calls do nothing.
        if (!isScanning) {
            return;
        }
        mBTManager.stopLeScan();
        isScanning = false;
        if (handler != null) {
            handler.removeCallbacks(stopScanRunnable);
        }
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        doConnect(device);
    }

    /**
     * Without Bluetooth connect permission no device qualifies. Otherwise the upper-cased name
     * must start with one of three prefixes, e.g. "Roav Spectrum 2" matches, while a null name
     * never does.
     */
    private boolean isSupportDevice(BluetoothDevice bluetoothDevice) {
        if (!CheckPermission.checkBlueConnectPermission()) {
            return false;
        }
        return bluetoothDevice != null && bluetoothDevice.getName() != null&&((bluetoothDevice.getName().toUpperCase().startsWith("ROAV SPECTRUM")
                || bluetoothDevice.getName().toUpperCase().startsWith("SPECTRUMLITE")||bluetoothDevice.getName().toUpperCase().startsWith("ROAV HALO")));
    }

    private void doConnect(BluetoothDevice bluetoothDevice) {
        doConnectDevice = bluetoothDevice;
        startBleConnect = true;
        addF3(bluetoothDevice);
    }

    private void addF3(BluetoothDevice bluetoothDevice) {
        bleConnManager.startAddDevice(bluetoothDevice);
    }

    /**
     * Drops devices that fail isSupportDevice or arrive after the scan stopped. Matches are posted
     * to the handler, so hasFoundDevice and the view are updated on the handler's thread, not the
     * scan callback thread.
     */
    private final class ConnectScanCallBack implements BluetoothAdapter.LeScanCallback {

        List<BluetoothDevice> scanDevices = new ArrayList<>();

        @Override
        public void onLeScan(final BluetoothDevice bleDevice, final int rssi, final byte[] scanRecord) {
            if (!isSupportDevice(bleDevice)) {
                return;
            }
            if (!isScanning) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hasFoundDevice = true;
                    view.addDevice(bleDevice);
                }
            });
        }
    }


    /**
     * On success it saves the device, tells the view and clears startBleConnect.
     */
    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            Tracker.sendEvent("Connect Device", "Connect_Success");
            AppLogs.d(TAG, "ManualConnect" + " onConnectSuccess");
            saveConnectionInfo(bluetoothDevice);
            view.onConnectSuccess();
            startBleConnect = false;
        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            // Ignores disconnects when no attempt started by doConnect is pending.
            if (!startBleConnect) {
                return;
            }
            startBleConnect = false;
            startConnectTime++;
            view.onConnectFail();
            Tracker.sendEvent("Connect Device", "Connect_Failed");
            // The first failure only calls onConnectFail; from the second failure on, the view
            // also shows the failed-connect tip. startConnectTime is never reset in this class.
            if (startConnectTime > 1) {
                view.showFailedConnectTip();
            }
        }

        @Override
        public void onConnecting(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onDisconnecting(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onServiceConnected() {

        }
    };

    private BLEConnManager bleConnManager;

    /**
     * Always stores the init and welcome flags, but stores the device name and address only with
     * connect permission. BTUtils.hasDevice reads that address.
     */
    private void saveConnectionInfo(BluetoothDevice bluetoothDevice) {
        SPHelper prefs = SPHelper.get(mContext, "f4-app");
        prefs.putBoolean("init_finish", true);
        if (CheckPermission.checkBlueConnectPermission()) {
            prefs.putString("remote_device_name", bluetoothDevice.getName());
            prefs.putString("remote_device_address", bluetoothDevice.getAddress());
            AppLogs.d("MISS"," REMOTE_DEVICE_ADDRESS " + bluetoothDevice.getAddress());
        }
        prefs.putBoolean("settings_welcome", true);
        prefs.commit();
    }


    /**
     * Example: round 1 times out with nothing found, so the scan stops, restarts 2,000 ms later,
     * and a new 10,000 ms timeout is posted with scanTime 2. If that round also finds nothing,
     * stopScan runs and the view shows the stopped state. A match before either timeout makes the
     * runnable return and leaves the scan running.
     */
    Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogs.d(TAG, "stopScanRunnable" + "startConnectTime+" + scanTime + "hasFoundDevice" + hasFoundDevice);
            if (hasFoundDevice) {
                return;
            }
            // first timeout: restart the scan once before giving up
            if (scanTime == 1) {
                mBTManager.stopLeScan();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBTManager.startLeScan();
                    }
                }, 2000);

                scanTime++;
                handler.postDelayed(stopScanRunnable, SCANNING_TIME_OUT);
            } else {
                stopScan();
                view.showStopScanUI();
            }
        }
    };
    /**
     * 0 until the first startScan, then 1 for the first round and 2 for the retry.
     */
    private int scanTime = 0;

    private int startConnectTime = 0;

    private boolean hasFoundDevice = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(ErrorVo errorVo) {
    }

    /**
     * Bluetooth on and off changes are posted to the handler, and switching Bluetooth off also
     * stops any running scan.
     */
    class BlueToothStateManager extends BluetoothSwitchStateReceiver {
        @Override
        public void onClosed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showBTClosed();
                    stopScan();
                }
            });
        }

        @Override
        public void onOpened() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showBTOpened();
                }
            });
        }
    }

}
