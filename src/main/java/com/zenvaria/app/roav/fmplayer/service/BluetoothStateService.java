/*
 * Runs a long-lived service that keeps the app's Bluetooth listeners attached and records each
 * supported device that connects. onCreate enters the foreground, registers with EventBus and
 * collects the shared singletons. It then hooks the BLE state listener, the classic device-manager
 * listeners, a headset profile proxy and a headset connection broadcast receiver. The device
 * manager may not exist yet, so the app-lifecycle callbacks and the OpenBluetooth and
 * ConnectDevice events fetch it again and re-attach the listeners. Connection callbacks update
 * shared state in BluetoothTransferUtils and ConnectedManager, save the device name and MAC to
 * preferences and the device table, and cancel park-time alarms. onDestroy undoes the
 * registrations.
 */
package com.zenvaria.app.roav.fmplayer.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothStateService extends Service implements Foreground.Listener {

    /**
     * May be null until BluetoothTransferUtils creates it, so every handler fetches it again
     * before use.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private ConnectedManager connectedManager;
    private CommonPreferenceUtil commonPreferenceUtil;
    private CommonDataUtils commonDataUtils;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private Foreground.Binding listenerBinding;
    private HfpConnectionStateReceiver hfpConnectionStateReceiver;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Keeps the last resolved BLE device name across connections; it is reused when a new device
     * gives no name and has no stored record.
     */
    private String deviceName;
    /**
     * Set to true on a classic connect and false on a disconnect. While true, the foreground and
     * background callbacks skip re-registration.
     */
    private boolean isA2dpAndSppConnected = false;
    private BLEConnManager bleConnManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Enters the foreground before any Bluetooth setup; a service started with
        // startForegroundService must call startForeground soon after starting.
        startForeground(this);
        EventBus.getDefault().register(this);
        // Runs after the EventBus registration, so events posted once setup begins reach this
        // instance.
        initBluetooth();
    }

    private void initBluetooth() {
        // The fields are assigned in order so that bluetoothTransferUtils exists before the
        // headset proxy callback, which arrives later on its own, writes into it.
        commonDataUtils = CommonDataUtils.getInstance(this);
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(bleStateListener);
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        connectedManager = ConnectedManager.getInstance();
        listenerBinding = Foreground.get(getApplication()).addListener(this);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        initBluetoothListener();
        initBlueToothHeadset();
        initHeadsetReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on every start request, so the notification is shown again even when the
        // service is already running.
        startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }


    private void startForeground(Service service) {
        // Below API 26 no notification is posted and the service stays a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Tapping the notification opens the app's launcher activity.
                Intent intent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
                PendingIntent contentIntent = PendingIntentSafe.getActivity(service, 0, intent, 0);
                service.startForeground(101, new Notification.Builder(service, "roavcharger")
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setOngoing(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(service.getResources().getString(R.string.app_name))
                        .setContentText(service.getResources().getString(R.string.roav_service))
                        .setSmallIcon(R.mipmap.notification_icon21)
                        .setColor(service.getResources().getColor(R.color.orange))
                        .build());
            } catch (Exception e) {
                // Any failure while building or posting the notification is only printed, and the
                // service keeps running without foreground status.
                e.printStackTrace();
            }
        }
    }

    private void initBluetoothListener() {
        // Does nothing while the manager is null; callers fetch the manager again right before
        // calling this.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(connectionStateListener);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(onManagerReadyListener);
        }
    }

    private void initHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        hfpConnectionStateReceiver = new HfpConnectionStateReceiver();
        // Registered once in onCreate and unregistered in onDestroy.
        registerReceiver(hfpConnectionStateReceiver, filter);
    }

    /**
     * Sorts headset (HFP) connections by MAC prefix into the connectable or not-connectable slot
     * of BluetoothTransferUtils.
     */
    private class HfpConnectionStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

                    BluetoothDevice device;
                    // A missing state extra counts as disconnected.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        return;
                    }
                    Log.d("MISS", " HfpConnectionStateReceiver ---- onReceive ----- " + state);
                    switch (state) {
                        case BluetoothProfile.STATE_CONNECTED:
                            // The device's MAC address prefix decides whether it is one this app
                            // may connect to.
                            if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(device.getAddress()))) {
                                bluetoothTransferUtils.setCanConnectedDevice(device);
                                LogUtil.i("grd--->isHfpConnected");
                                // An HFP connection can come before the manager exists, so it is
                                // fetched here and the listeners are attached once it is
                                // available.
                                if (bluetoothDeviceManager == null) {
                                    bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                                }
                                Log.d("MISS", " bluetoothDeviceManager ------- " + bluetoothDeviceManager);
                                initBluetoothListener();
                                // 连接Hfp后，在应用内位置为1时断开Spp
                                try {
                                    // Reading the position or disconnecting may throw; the inner
                                    // catch keeps the outer handler running.
                                    if (commonPreferenceUtil.getInAppPosition() == 1 && bluetoothDeviceManager != null) {
                                        bluetoothDeviceManager.disconnect(device);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only logs; no further action is taken for an HFP connection that
                                // arrives while A2DP and SPP are already up.
                                if (isA2dpAndSppConnected) {
                                    LogUtil.i("grd--->isHfpConnected---doConnectedAction");
                                }
                            } else {
                                bluetoothTransferUtils.setCanNotConnectedDevice(device);
                            }
                            break;
                        // Clears whichever slot this device's prefix maps to, using the same test
                        // as on connect.
                        case BluetoothProfile.STATE_DISCONNECTED:
                            if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(device.getAddress()))) {
                                bluetoothTransferUtils.setCanConnectedDevice(null);
                            } else {
                                bluetoothTransferUtils.setCanNotConnectedDevice(null);
                            }
                            break;
                        // Connecting and disconnecting states are ignored.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBecameForeground() {
        if (isA2dpAndSppConnected) {
            return;
        }
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();

        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }

    @Override
    public void onBecameBackground() {
        if (isA2dpAndSppConnected) {
            return;
        }
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();

        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }

    /**
     * Posted by BluetoothStateChangeReceiver after the adapter turns on. Unlike the lifecycle
     * callbacks, it re-attaches the listeners even while connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();

        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice device) {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();

        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }

    private BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener connectionStateListener = new BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener() {
        @Override
        public void onBluetoothDeviceConnectionStateChanged(
                BluetoothDevice device,
                int state) {
            Log.d("MISS", " onBluetoothDeviceConnectionStateChanged ------- " + state);
            // Without BLUETOOTH_CONNECT on API 31+, the change is dropped before ConnectedManager
            // hears of it.
            if (checkBluetoothPermission()) return;
            Log.d("MISS", " onBluetoothDeviceConnectionStateChanged ------- name" + device.getName());
            connectedManager.setConnectedState(device, state);
            // 0: disconnected, 1: connected
            switch (state) {
                // On disconnect, if BluetoothTransferUtils already shows not connected, nothing
                // more is done.
                case 0:
                    isA2dpAndSppConnected = false;
                    if (!bluetoothTransferUtils.isConnected()) {
                        return;
                    }
                    bluetoothTransferUtils.setConnected(false);
                    break;
                case 1:
                    // On connect, park-time alarms are cancelled and the device is saved before
                    // BluetoothTransferUtils is marked connected. Other state values reach only
                    // ConnectedManager.
                    isA2dpAndSppConnected = true;
                    cancelParkTime(device.getName());
                    insertConnectedDevice(device.getName(), device);
                    bluetoothTransferUtils.setConnected(true);
                    break;
            }
        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener onManagerReadyListener = new BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener() {
        @Override
        public void onBluetoothDeviceManagerReady() {
            // Skipped if ConnectedManager is not set.
            if (connectedManager == null) {
                return;
            }
            connectedManager.setConnectedReady();
        }
    };

    private void initBlueToothHeadset() {
        try {
            BluetoothAdapter bluetoothAdapter = null;
            // Before API 18 only the default adapter is used. From API 18 the BluetoothManager
            // adapter is preferred, with the default adapter as fallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
            // With no adapter, the headset proxy is never requested and bluetoothHeadset stays
            // null.
            if (bluetoothAdapter == null) {
                return;
            }
            int profile = BluetoothProfile.HEADSET;
            // The proxy is delivered later through blueHeadsetListener.
            bluetoothAdapter.getProfileProxy(this, blueHeadsetListener, profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BluetoothProfile.ServiceListener blueHeadsetListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("MISS", " ----------- onServiceDisconnected ");
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    // Clears the shared headset reference so no other code keeps using a
                    // disconnected proxy.
                    bluetoothHeadset = null;
                    bluetoothTransferUtils.setBluetoothHeadset(bluetoothHeadset);
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    try {
                        bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                        // The proxy is published before the permission check, so other code gets
                        // the headset even when device names cannot be read.
                        bluetoothTransferUtils.setBluetoothHeadset(bluetoothHeadset);

                        if (checkBluetoothPermission()) return;
                        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
                        if (devices != null && !devices.isEmpty()) {
                            for (BluetoothDevice device : devices) {
                                Log.d("MISS", " onServiceConnected ---- " + device.getName() + " --- " + device.getAddress());
                            }
                            // All connected headsets are logged, but only the first is sorted into
                            // a slot; the others are ignored.
                            BluetoothDevice device = devices.get(0);
                            if (device == null) {
                                return;
                            }
                            if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(device.getAddress()))) {
                                bluetoothTransferUtils.setCanConnectedDevice(device);
                                LogUtil.i("grd--->onServiceConnected");
                                // The listeners are attached here too, in case the manager was set
                                // before the proxy arrived.
                                initBluetoothListener();
                            } else {
                                bluetoothTransferUtils.setCanNotConnectedDevice(device);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MISS", " BluetoothStateService ----- onDestroy ");
        EventBus.getDefault().unregister(this);
        // From API 24 the int overload is used; earlier versions pass true to remove the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(101);
        } else {
            stopForeground(true);
        }
        // This receiver must have been registered in onCreate, or unregistering it throws.
        unregisterReceiver(hfpConnectionStateReceiver);
        if (listenerBinding != null) listenerBinding.unbind();
        if (bleConnManager != null) {
            bleConnManager.unRegisterBLEStateListener(bleStateListener);
        }
    }

    private BLEStateListener bleStateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {

        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // A device with no address is ignored, as is any device when BLUETOOTH_CONNECT is
            // missing.
            if (device == null || device.getAddress() == null) return;
            if (checkBluetoothPermission()) return;
            // A nameless device takes its name from the first stored record with its address. If
            // there is no record, deviceName keeps its previous value.
            if (device.getName() == null) {
                if (commonDataUtils.queryDeviceData(device.getAddress()).size() > 0) {
                    deviceName = ((DeviceProfile) commonDataUtils.queryDeviceData(device.getAddress()).get(0)).getName();
                }
            } else {
                deviceName = device.getName();
            }
            Log.d("MISS", " BLEStateListener-->onConnected--- " + device.getName() + " --- " + deviceName);
            commonPreferenceUtil.setBluetoothDeviceName(deviceName);
            // The last-device name is written only while it is still unset, so the first device
            // seen stays recorded there.
            if (commonPreferenceUtil.getLastBluetoothDeviceName().equals("")) {
                commonPreferenceUtil.setLastBluetoothDeviceName(deviceName);
            }
            commonPreferenceUtil.setMacAddress(device.getAddress());
            insertConnectedDevice(deviceName, device);
            saveConnectionInfo(deviceName, device);
            cancelParkTime(deviceName);
            // Notifies subscribers with the device and connected state 1 once all records are
            // written.
            EventBus.getDefault().post(new EventCenter<>(26, new F1BluetoothState(device, 1)));
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {

        }
    };

    /**
     * Returns true when permission is missing, so callers return early on true.
     */
    private boolean checkBluetoothPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;
    }

    private void saveConnectionInfo(String deviceName, BluetoothDevice device) {
        // Saves the device name and address in a separate preference store, together with the
        // flags set once setup has finished, all in one commit.
        SPHelper sp = SPHelper.get(this, "f4-app");
        sp.putBoolean("init_finish", true);
        sp.putString("remote_device_name", deviceName);
        sp.putString("remote_device_address", device.getAddress());
        AppLogs.d("MISS", " REMOTE_DEVICE_ADDRESS " + device.getAddress());
        sp.putBoolean("settings_welcome", true);
        sp.commit();
    }

    private void insertConnectedDevice(String deviceName, BluetoothDevice device) {
        // Stores or updates one record per name. An existing row keeps its id and gets the new
        // MAC. The check uses the device's own name while the row uses the name passed in.
        if (!CheckPermission.checkBlueConnectPermission()) return;
        if (BluetoothUtil.isCanUseDevice(device.getName())) {
            CommonBean bean = new CommonBean();
            if (commonDataUtils.queryData(deviceName).size() > 0 && !commonDataUtils.queryData(deviceName).isEmpty()) {
                bean.setName(deviceName);
                bean.setMac(device.getAddress());
                bean.setId(((CommonBean) commonDataUtils.queryData(deviceName).get(0)).getId());
                commonDataUtils.updateData(bean);
            } else {
                bean.setMac(device.getAddress());
                bean.setName(deviceName);
                commonDataUtils.insertData(bean);
            }
        }
    }

    /**
     * Only for usable device names: stops the three park-time alarm managers and resets the saved
     * park time to 0 in both preference stores.
     */
    private void cancelParkTime(String deviceName) {
        if (BluetoothUtil.isCanUseDevice(deviceName)) {
            ParkTimeAlertManager.getInstance().cancelClock();
            F2ParkTimeAlertManager.getInstance().cancelClock();
            F3ParkTimeAlertManager.getInstance().cancelClock();
            PreferenceUtil.getIntance().setParkTime(0L);
            SPHelper sp = SPHelper.get(this, "f4-app");
            sp.putLong("park_time", 0L).commit();
        }
    }
}
