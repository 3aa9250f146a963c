/*
 * Abstract Android bound service that owns one BLE GATT connection and fans its events out.
 * connect stores the target device, closes any previous client and opens a new one with a fresh
 * GattCallback. Connection-state events are debounced onto the main thread, and a successful
 * connect starts service discovery. Discovery rebinds every cached BLECommunicator to its
 * characteristic before calling the subclass hook onServicesDiscoveredSuccess, or
 * onGattDisconnected on failure. Notifications go to the communicator whose service and
 * characteristic UUID strings match, and write completions advance the shared DataSender.
 * Registered BluetoothGattCallbacks see each raw event first, and connection listeners are always
 * notified on the main thread.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.DataSender;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasicBleService extends Service {
    public static final String F1L_DEVICE_NAME_PRIFIX = "SPECTRUMLITE";
    public static final String F3_START_NAME = "ROAV SPECTRUM";
    public static final String F3_W_START_NAME = "ROAV HALO";

    // connectionState
    public static final int STATE_CONNECTED = 0;
    /**
     * These values differ from BluetoothProfile's constants, where connected is 2 and disconnected
     * is 0, so mConnectionState must never be compared with a GATT newState directly.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    /**
     * Lets in-process clients that bind to the service get the running instance; onBind hands out
     * a new binder on each call, but all of them return the same service.
     */
    public class LocalBinder extends Binder {
        public BasicBleService getService() {
            return BasicBleService.this;
        }
    }
    public static final String EXTRA_DEVICE = "device";

    // utilities
    protected Handler mMainThreadHandler;
    private DataSender mDataSender;
    private BTManager mBTManager;

    // ble connection status
    protected BluetoothGatt mGatt;
    /**
     * Keys are matched by comparing their fields in a loop, not by map lookup, because
     * BLECommunicatorKey does not override equals or hashCode; a freshly built key would never be
     * found with get.
     */
    private Map<BLECommunicatorKey, BLECommunicator> mCommunicators;
    protected BluetoothDevice mDevice;
    /**
     * Within this class only innerConnect assigns this, to STATE_CONNECTING; the other states must
     * be set by subclasses.
     */
    protected int mConnectionState = STATE_DISCONNECTED;
    private List<BluetoothConnectionStateListener> mBLEConnectionListeners;
    /**
     * Extra callbacks that receive every forwarded GATT event before this service handles it.
     */
    private List<BluetoothGattCallback> mGattCallbacks;

    /**
     * Unbinds every communicator by passing a null GATT and characteristic, then calls clearData
     * on the DataSender.
     */
    protected void clearData() {
        BTLog.i("clearData");
        if (mCommunicators != null) {
            for (BLECommunicator communicator : mCommunicators.values()) {
                communicator.onGattChanged(null, null);
            }
        }
        mDataSender.clearData();
    }

    @Override
    public IBinder onBind(Intent intent) {
        BTLog.i("onBind");
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBTManager = BTManager.getInstance(this);
        // When BLE is unavailable the service stops itself and every collection stays null, which
        // is why the register and unregister methods check for null first.
        if (!mBTManager.isBLEAvailable()) {
            stopSelf();
            return;
        }
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mCommunicators = new ConcurrentHashMap<>();
        mDataSender = new DataSender();
        mBLEConnectionListeners = new CopyOnWriteArrayList<>();
        mGattCallbacks = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCommunicators != null) {
            mCommunicators.clear();
        }
    }

    /**
     * Any non-success status is treated as a disconnect whatever newState says. On success, a
     * disconnect is only acted on when it comes from the current mDevice, so a late event from an
     * earlier device is ignored; a connect from any device goes to onGattConnected.
     */
    private void processGattConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BTLog.i("[ble] state error: status - " + status + " newState - " + newState);
        if (BluetoothGatt.GATT_SUCCESS == status) {
            BTLog.i("[ble] state success" + newState);
            // disconnected
            if (BluetoothProfile.STATE_DISCONNECTED == newState && gatt.getDevice().equals(mDevice)) {
                // Keeps the reporting client in mGatt so that onGattDisconnected, and a later
                // closeGatt, act on it.
                this.mGatt = gatt;
                onGattDisconnected();
            }
            // connected
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                onGattConnected(gatt);
            }
        } else {
            // disconnected
            this.mGatt = gatt;
            onGattDisconnected();
        }
    }

    /**
     * Runs on the main thread through the debounce handler; it adopts the client and its device,
     * then starts discovery, whose result arrives in GattCallback.onServicesDiscovered. Without
     * connect permission nothing happens and discovery is never started.
     */
    protected void onGattConnected(BluetoothGatt gatt) {
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }
        mGatt = gatt;
        mDevice = mGatt.getDevice();
        mGatt.discoverServices();
    }

    protected abstract void onGattDisconnected();
    protected abstract void onServicesDiscoveredSuccess(BluetoothGatt gatt);

    protected void onServicesDiscoveredFailure(BluetoothGatt gatt) {
        onGattDisconnected();
    }

    /**
     * Disconnects, clears the cached service table and closes the client. Exceptions are only
     * logged, and mGatt is set to null afterwards, except when permission is missing: then the
     * method returns early and mGatt is left untouched.
     */
    protected void closeGatt() {
        BTLog.i("close gatt" + (mGatt == null));
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }
        if (this.mGatt != null) {
            try {
                this.mGatt.disconnect();
                refreshGattCache(mGatt);
                this.mGatt.close();
            } catch (Exception e) {
                BTLog.e( "close gatt error " +  e.getMessage());
            }
        }
        this.mGatt = null;
    }

    //this will call the hidden refresh method to clear the gatt cache
    private static boolean refreshGattCache(BluetoothGatt mGatt) {
        boolean result = false;
        if (mGatt != null) {
            try {
                Method method = BluetoothGatt.class.getMethod("refresh");
                if (method != null) {
                    method.setAccessible(true);
                    result = (Boolean) method.invoke(mGatt);
                }
            } catch (Exception e) {
                BTLog.e( e.getMessage());
            }
        }
        BTLog.v(String.format("refreshDeviceCache return %b", result));
        return result;
    }

    public void connect(BluetoothDevice device) {
        BTLog.i("connect");
        mDevice = device;
        innerConnect();
    }

    /**
     * Order matters: the state and listeners are updated first, then any existing client is closed
     * before connectGatt, so only one client is held at a time. Each attempt creates a new
     * GattCallback with its own debounce handler.
     */
    protected void innerConnect() {
        if (mDevice == null) {
            return;
        }
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }
        BTLog.i("[ble] device is connecting to [" + mDevice.getName() + " " + mDevice.getAddress() + "]" + "mGatt:" + (this.mGatt == null) + "mConS:" + mConnectionState);
        mConnectionState = STATE_CONNECTING;
        notifyConnecting(mDevice);
        closeGatt();
        boolean result = false;
        BTLog.i(Build.MANUFACTURER + ":" + Build.MODEL + ":" + android.os.Build.VERSION.SDK_INT);
        // Only this one model and API level connects with autoConnect set to true directly on the
        // device; every other device goes through BleConnectionCompat with autoConnect false.
        if ("samsung".equals(Build.MANUFACTURER)
                && "SM-G930V".equals(Build.MODEL)
                && Build.VERSION_CODES.M == android.os.Build.VERSION.SDK_INT) {
            mGatt = mDevice.connectGatt(getApplicationContext(), true, new GattCallback());
        } else {
            mGatt = new BleConnectionCompat(getApplicationContext()).connectGatt(mDevice, false, new GattCallback());
        }

        // The result is only logged; a null mGatt means connectGatt returned no client.
        result = (mGatt != null ? true : result);
        BTLog.i("innerConnect result " + result);
    }

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return mConnectionState == STATE_DISCONNECTED;
    }

    public boolean isDisConnecting() {
        return mConnectionState == STATE_DISCONNECTING;
    }

    /**
     * Returns the cached communicator for this pair, so duplicate calls share one instance.
     * Otherwise it creates and caches a new one and binds it at once: with no client it gets
     * nulls, and if the service or characteristic is not yet discovered it gets the client with a
     * null characteristic. onServicesDiscovered rebinds it later.
     */
    public BLECommunicator getCommunicator(String serviceUUID, String characteristicUUID) {
        for (BLECommunicatorKey key : mCommunicators.keySet()) {
            if (key.serviceUUID.equals(serviceUUID) &&
                    key.characteristicUUID.equals(characteristicUUID)) {
                return mCommunicators.get(key);
            }
        }
        BLECommunicator communicator = new BLECommunicator(characteristicUUID, mDataSender);
        mCommunicators.put(new BLECommunicatorKey(serviceUUID, characteristicUUID), communicator);
        BluetoothGattCharacteristic characteristic = null;
        if (mGatt == null) {
            communicator.onGattChanged(null,null);
        } else {
            BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUUID));
            if (service != null) {
                characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
            }
            communicator.onGattChanged(mGatt,characteristic);
        }
        return communicator;
    }

    public void registerBLEConnectionListener(BluetoothConnectionStateListener listener) {
        if (mBLEConnectionListeners == null) {
            return;
        }
        // Duplicates are ignored here, unlike registerGattCallback, where adding the same callback
        // twice forwards every event twice.
        if (mBLEConnectionListeners.contains(listener)) {
            return;
        }
        mBLEConnectionListeners.add(listener);
    }

    public void unregisterBLEConnectionListener(BluetoothConnectionStateListener listener) {
        if (mBLEConnectionListeners == null) {
            return;
        }
        mBLEConnectionListeners.remove(listener);
    }

    public void registerGattCallback(BluetoothGattCallback gattCallback) {
        if (mGattCallbacks != null)
            mGattCallbacks.add(gattCallback);
    }

    public void unRegisterGattCallback(BluetoothGattCallback gattCallback) {
        if (mGattCallbacks != null)
            mGattCallbacks.remove(gattCallback);
    }

    public BluetoothDevice getConnectedDevice() {
        return mDevice;
    }

    public boolean isConnecting() {
        return mConnectionState == STATE_CONNECTING;
    }

    protected void notifyConnecting(BluetoothDevice device) {
        runOnUIThread(() -> {
            for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                listener.onConnecting(device);
            }
        });
    }

    protected void notifyConnected(BluetoothDevice device) {
        runOnUIThread(() -> {
            for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                listener.onConnected(device);
            }
        });
    }

    protected void notifyDisconnecting(BluetoothDevice device) {
        runOnUIThread(() -> {
            for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                listener.onDisconnecting(device);
            }
        });
    }

    protected void notifyDisconnected(BluetoothDevice device) {
        runOnUIThread(() -> {
            // Unlike the other notify methods, an exception thrown by one listener is caught here,
            // which also skips the remaining listeners.
            try {

                for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                    listener.onDisconnected(device);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to it, so listener callbacks
     * always happen on the main thread. The copy-on-write lists let a listener unregister itself
     * during iteration.
     */
    protected void runOnUIThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mMainThreadHandler.post(runnable);
        }
    }

    /**
     * 对设备做出兼容处理
     */
    private boolean isSupportDevice(BluetoothDevice device) {
        return true;
    }


    private class GattCallback extends BluetoothGattCallback {
        /**
         * The last four digits of the creation time in milliseconds tag the log lines of each
         * callback instance; for example 1700000004567 gives "4567".
         */
        private final String TAG = String.valueOf(System.currentTimeMillis() % 10000);

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!CheckPermission.checkBlueConnectPermission()) {
                return;
            }
            if (!isSupportDevice(gatt.getDevice())) {
                return;
            }

            BTLog.i(TAG + "[ble] onConnectionStateChange() status:" + status + " newState:" + newState);
            BTLog.i("onConnectionStateChange" + Thread.currentThread().getName());
            // Forwarding happens before debouncing, so registered callbacks see every state
            // change, including ones the service itself later discards.
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
            this.gatt = gatt;
            this.status = status;
            this.newState = newState;
            // Cancels any pending run so that a burst is collapsed: for example, if connected and
            // then disconnected arrive 100 ms apart, only the disconnected state is processed, 300
            // ms after it arrived.
            mHandler.removeCallbacks(connectionStateHandler);
            Log.d("MISS", " onConnectionStateChange ------ " + gatt.getDevice().getName());
            mHandler.postDelayed(connectionStateHandler, DELAY_TIME);
        }

        // only the last connection state change within DELAY_TIME is processed
        private BluetoothGatt gatt;
        private int status;
        private int newState;
        private static final int DELAY_TIME = 300;
        /**
         * Posting to the main looper makes processGattConnectionStateChange and the subclass hooks
         * it reaches run on the main thread, not on the thread that delivered the callback.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private Runnable connectionStateHandler = new Runnable() {
            @Override
            public void run() {
                processGattConnectionStateChange(gatt, status, newState);
            }
        };

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (!isSupportDevice(gatt.getDevice())) {
                return;
            }
            BTLog.v(TAG + "onServicesDiscovered" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
            // A failed discovery skips rebinding, so communicators keep whatever client and
            // characteristic they had before.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onServicesDiscoveredFailure(gatt);
                BTLog.e(TAG + "[ble] service discover failed : " + status);
                return;
            }
            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for (BluetoothGattService service : services) {
                    BTLog.i(TAG + "[ble] service: " + service.getUuid().toString());
                    List<BluetoothGattCharacteristic>  Characteristics = service.getCharacteristics();
                    if (Characteristics == null) {
                        continue;
                    }
                    for (BluetoothGattCharacteristic characteristic : Characteristics) {
                        BTLog.i(TAG + "[ble] characteristic: " + characteristic.getUuid().toString());
                    }
                }
            } else {
                BTLog.i(TAG + "[ble] onServicesDiscovered() services is null");
            }

            // Every known communicator is rebound to the new client even when its service or
            // characteristic is missing, in which case it gets a null characteristic.
            mDataSender.resetSendFlag();
            for (BLECommunicatorKey key : mCommunicators.keySet()) {
                BluetoothGattService service = gatt.getService(UUID.fromString(key.serviceUUID));
                if (service == null) {
                    BTLog.e(TAG + "[ble] not found service : " + key.serviceUUID);
                }
                BluetoothGattCharacteristic characteristic = null;
                if (service != null) {
                    characteristic = service.getCharacteristic(UUID.fromString(key.characteristicUUID));
                }
                if (characteristic == null) {
                    BTLog.e(TAG + "[ble] not found characteristic : " + key.characteristicUUID);
                }
                BTLog.i(TAG + "onGattChanged" + key.characteristicUUID);
                mCommunicators.get(key).onGattChanged(gatt, characteristic);
            }

            // A successful status with no services still counts as failure, which by default ends
            // in onGattDisconnected.
            if (services == null || services.isEmpty()) {
                onServicesDiscoveredFailure(gatt);
            } else {
                onServicesDiscoveredSuccess(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            // Matching compares UUID.toString() text exactly, and that is always lowercase, so a
            // key only receives data when it was registered in lowercase form.
            for (BLECommunicatorKey key : mCommunicators.keySet()) {
                if (characteristic.getService().getUuid().toString().equals(key.serviceUUID) &&
                        characteristic.getUuid().toString().equals(key.characteristicUUID)) {
                    mCommunicators.get(key).onDataReceive(gatt, characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BTLog.i(TAG + "onDescriptorWrite" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            // nextDataSendForce is called whatever the status value.
            mDataSender.nextDataSendForce();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BTLog.i(TAG + "onCharacteristicWrite" + Thread.currentThread().getName());

            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            // As with descriptor writes, each completed characteristic write advances the
            // DataSender, whatever its status.
            mDataSender.nextDataSendForce();
        }
    }

    /**
     * Holds the two UUID strings as given by the caller; with no equals or hashCode, two keys for
     * the same pair are still distinct map entries.
     */
    private static class BLECommunicatorKey {
        private String serviceUUID;
        private String characteristicUUID;

        public BLECommunicatorKey(String serviceUUID, String characteristicUUID) {
            this.serviceUUID = serviceUUID;
            this.characteristicUUID = characteristicUUID;
        }
    }
}
