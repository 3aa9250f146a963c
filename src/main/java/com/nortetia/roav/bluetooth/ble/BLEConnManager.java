/*
 * Singleton that binds to RoavBLEService, relays its connection events and GATT callbacks to
 * registered listeners, and drives the heartbeat and reconnection. init must run first: it sets up
 * the listener groups, binds the service, creates the heartbeat and poll engines, and reads the
 * saved poll setting. Once the service binds, this manager registers its own connection listener
 * and GATT callback with it. Those callbacks update connectState, notify the high group before the
 * common group, and start or stop the heartbeat and polling. The needAutoConnect flag decides
 * whether a disconnect leads to a reconnect.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLEConnManager implements IBLEConnManager {

    private static final String TAG = "BLEConnManager";
    static final int BACK_GROUND_RETRY_TIME = 1;
    private Context context;
    //是否需要自动重连
    private boolean needAutoConnect = true;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; most public methods
     * return early while it is null.
     */
    private RoavBLEService roavBLEService;
    //最宽泛的type
    private List<BLEStateListener> commonBluetoothConnectionStateListeners = new CopyOnWriteArrayList<>();
    //最高级别得type
    private List<BLEStateListener> highBluetoothConnectionStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by init with the high group first and the common group second, so every dispatch loop
     * notifies high listeners before common ones; it is empty before init.
     */
    private List<List<BLEStateListener>> stateListeners = new ArrayList<>();
    /**
     * Copy-on-write, so callbacks can be added or removed while gattCallback is iterating over
     * them.
     */
    private List<BluetoothGattCallback> mGattCallbacks = new CopyOnWriteArrayList<>();
    /**
     * 20000 ms, the delay before reconnecting after an upgrade.
     */
    private static final long UPGRADE_RECONNECT_TIME = 20000;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, the 20-minute limit checked by isAutoConnectFailed.
     */
    private static final long AUTO_CONNECT_TIME_OUT = 20 * 60 * 1000;

    /**
     * Taken from the config in init and used by sendDisconnectCmd.
     */
    private BLECommandConfig disConnectCommand;
    private HeartBeatEngine heartBeatDefaultEngine;
    private AutoConnectEngine pollConnectEngine;
    /**
     * Last known device address: seeded by init, updated on connect and on switch, returned by
     * getCacheDevice.
     */
    private String adviceAddress;
    private BLEConnConfig connConfig;
    /**
     * Saved in shared preferences under POLL_AUTO_CONNECT (default true); decides whether a
     * disconnect starts the poll engine.
     */
    private boolean pollAutoConnect;

    /**
     * Main-looper handler, created in init, that runs the delayed reconnect attempts.
     */
    private Handler handler;

    public static BLEConnManager getInstance() {
        return InnerClass.instance;
    }

    public RoavBLEService getRoavBLEService() {
        return roavBLEService;
    }

    ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "BLEConnManager   onServiceConnected");
            // Only a BasicBleService.LocalBinder is accepted; its service is cast to
            // RoavBLEService.
            if (service instanceof BasicBleService.LocalBinder) {
                roavBLEService = (RoavBLEService) ((BasicBleService.LocalBinder) service).getService();
                // The manager's own hooks are registered before listeners hear onServiceConnected,
                // so events that follow reach them.
                roavBLEService.registerBLEConnectionListener(connectListener);
                roavBLEService.registerGattCallback(gattCallback);
                for (List<BLEStateListener> listeners : stateListeners) {
                    for (BLEStateListener listener : listeners) {
                        listener.onServiceConnected();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "BLEConnManager   onServiceDisconnected");
            // The hooks are removed and both engines stopped before the field is cleared; later
            // calls then take the not-bound branches.
            roavBLEService.unregisterBLEConnectionListener(connectListener);
            roavBLEService.unRegisterGattCallback(gattCallback);
            heartBeatDefaultEngine.stopHeartBeat();
            pollConnectEngine.cancelPollConnect();
            roavBLEService = null;
        }
    };

    //0 已连接，1 连接中，2 已断开，3 断开中
    int connectState = 2;

    BluetoothConnectionStateListener connectListener = new BluetoothConnectionStateListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            // Stored so getCacheDevice reports the last connected device.
            adviceAddress = device.getAddress();
            connectState = 0;
            // A successful connection re-enables automatic reconnection.
            needAutoConnect = true;
            for (List<BLEStateListener> listeners : stateListeners) {
                for (BLEStateListener listener : listeners) {
                    listener.onConnected(device);
                }
            }
            //发送心跳。
            heartBeatDefaultEngine.startHeartBeat();
            //打断轮寻。
            pollConnectEngine.cancelPollConnect();
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            connectState = 1;
            for (List<BLEStateListener> listeners : stateListeners) {
                for (BLEStateListener listener : listeners) {
                    listener.onConnecting(device);
                }
            }

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            BTLog.i("BLEManager onDisconnected");
            // The old state is read before it is overwritten, so only a drop from connected (0)
            // schedules the one-second retry below; a drop from connecting (1) does not.
            int preState = connectState;
            connectState = 2;
            for (List<BLEStateListener> listeners : stateListeners) {
                for (BLEStateListener listener : listeners) {
                    listener.onDisconnected(device);
                }
            }
            //停止心跳。
            heartBeatDefaultEngine.stopHeartBeat();
            // After forceDisConnect or startAddDevice the flag is false, so handling stops here
            // once listeners are notified and the heartbeat is stopped.
            if (!needAutoConnect) return;
            //如果是正在在主动轮寻中，那么就不要重来。
            //thread 没有运行，就需要启动这个线程。
            if (!pollConnectEngine.getAutoConnectRunState()) {
                //设置了重连状态下才重连。
                if (pollAutoConnect) {
                    pollConnectEngine.startPollConnect();
                }
            }
            if (preState == 0) {
                // The retry checks again after 1000 ms that the service is still disconnected
                // before connecting.
                handler.postDelayed(() -> {
                    //就一个1000延迟，直接重来！
                    if (roavBLEService.isDisconnected()) {
                        startConnect();
                    }
                }, 1000);
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            connectState = 3;
            for (List<BLEStateListener> listeners : stateListeners) {
                for (BLEStateListener listener : listeners) {
                    listener.onDisconnecting(device);
                }
            }
        }
    };


    /**
     * Passes each overridden GATT event unchanged to every registered callback in registration
     * order; events not overridden here are not passed on.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }


    };

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InnerClass {
        static BLEConnManager instance = new BLEConnManager();
    }

    @Override
    public boolean isConnected() {
        // Returns false while the service is not bound.
        return roavBLEService != null && roavBLEService.isConnected();
    }

    @Override
    public boolean isDisconnected() {
        return roavBLEService != null && roavBLEService.isDisconnected();
    }

    @Override
    public void stopHeartBeat() {
        heartBeatDefaultEngine.stopHeartBeat();
    }

    @Override
    public void unRegisterGattCallback(BluetoothGattCallback callback) {
        mGattCallbacks.remove(callback);
    }

    @Override
    public void registerGattCallback(BluetoothGattCallback callback) {
        mGattCallbacks.add(callback);
    }

    @Override
    public void init(Application application, BLEConnConfig config, String adviceAddress) {
        Log.i(TAG, "BLEConnManager init");
        this.context = application;
        connConfig = config;
        // Each call appends both groups again, so init should run once; a second call would notify
        // every listener twice.
        stateListeners.add(highBluetoothConnectionStateListeners);
        stateListeners.add(commonBluetoothConnectionStateListeners);
        this.adviceAddress = adviceAddress;
        ApplicationStateMonitor.getInstance().setApplication(application);
        // Binding is asynchronous, so roavBLEService stays null and calls made right after init
        // return early.
        application.bindService(new Intent(application, RoavBLEService.class), bleServiceConnection, Context.BIND_AUTO_CREATE);
        //心跳引擎
        heartBeatDefaultEngine = new HeartBeatEngine();
        //轮寻引擎
        SharedPreferences preferences = context.getSharedPreferences(BLESPConfig.SP_COFIG_FILE, Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        pollAutoConnect = preferences.getBoolean(BLESPConfig.POLL_AUTO_CONNECT, true);
        pollConnectEngine = new AutoConnectEngine(context);
        // Polling can start here before the service has bound.
        if (pollAutoConnect) pollConnectEngine.startPollConnect();
        handler = new Handler(Looper.getMainLooper());
        disConnectCommand = config.getDisConnectCommand();
    }

    @Override
    public BLEConnConfig getConnConfig() {
        return connConfig;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        if (roavBLEService != null)
            return roavBLEService.getConnectedDevice();
        return null;
    }

    @Override
    public BLECommunicator getCommunicator(String serviceId, String characterUuid) {
        if (roavBLEService == null) return null;
        return roavBLEService.getCommunicator(serviceId, characterUuid);
    }

    @Override
    public void registerBLEStateListener(BLEStateListener bluetoothConnectionStateListener) {
        // New listeners join the common group, which is notified after the high group.
        commonBluetoothConnectionStateListeners.add(bluetoothConnectionStateListener);
        //如果已经拿到了service就立即回调
        if (roavBLEService != null) {
            bluetoothConnectionStateListener.onServiceConnected();
        }

    }

    @Override
    public void unRegisterBLEStateListener(BLEStateListener bluetoothConnectionStateListener) {
        commonBluetoothConnectionStateListeners.remove(bluetoothConnectionStateListener);
    }


    @Override
    public void registerHighBLEStateListener(BLEStateListener listener) {
        // High listeners are notified before common ones on every event.
        highBluetoothConnectionStateListeners.add(listener);
        //如果已经拿到了service就立即回调
        if (roavBLEService != null) {
            listener.onServiceConnected();
        }
    }

    @Override
    public void unRegisterHighBLEStateListener(BLEStateListener listener) {
        highBluetoothConnectionStateListeners.remove(listener);
    }

    @Override
    public int getBLEConnState() {
        // 2 is the disconnected code, returned while the service is not bound.
        if (roavBLEService == null) return 2;
        return roavBLEService.getConnectState();
    }

    @Override
    public void startAddDevice(BluetoothDevice bluetoothDevice) {
        BTLog.i("startAddDevice");
        if (roavBLEService == null) {
            return;
        }
        // The flag is cleared before adding, so disconnects during the add do not trigger a
        // reconnect.
        needAutoConnect = false;
        roavBLEService.startAdd(bluetoothDevice);
        pollConnectEngine.cancelPollConnect();
    }

    /**
     * 切换添加的设备。
     */
    @Override
    public void startSwitchAddedDevice(String address) {
        if (roavBLEService == null) {
            return;
        }
        // The new address is stored first, so getCacheDevice reports it; forceConnect then
        // re-enables auto-connect and connects.
        adviceAddress = address;
        roavBLEService.onDisConnected();
        forceConnect();
    }

    @Override
    public void forceDisConnect() {
        BTLog.i("forceDisConnect");
        if (roavBLEService == null) return;
        // Cleared before disconnecting so the resulting onDisconnected skips every reconnect step.
        needAutoConnect = false;
        heartBeatDefaultEngine.stopHeartBeat();
        pollConnectEngine.cancelPollConnect();
        disconnect();
    }

    private void disconnect() {
        // The disconnect command is sent only while connected; the service disconnect runs in
        // either case.
        if (isConnected()) {
            sendDisconnectCmd();
        }
        roavBLEService.disconnect();
    }

    @Override
    public void reConnectAfterUpgrade() {
        BTLog.i("reConnectAfterUpgrade");
        if (roavBLEService == null) return;
        // Auto-connect stays enabled, so the onDisconnected that follows this disconnect still
        // runs its own reconnect steps.
        needAutoConnect = true;
        //先打断轮寻
        pollConnectEngine.cancelPollConnect();
        //要过一会儿才能重连
        long startTime = SystemClock.elapsedRealtime() + UPGRADE_RECONNECT_TIME;
        if (pollAutoConnect) {
            pollConnectEngine.startPollConnect(startTime);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both conditions are checked again when the runnable runs, so a
                    // forceDisConnect during the 20 s wait cancels the reconnect.
                    if (needAutoConnect && isDisconnected()) {
                        startConnect();
                    }
                }
            }, UPGRADE_RECONNECT_TIME);
        }

        heartBeatDefaultEngine.stopHeartBeat();
        disconnect();
    }

    @Override
    public void forceConnect() {
        BTLog.i("forceConnect");
        if (roavBLEService == null)
            return;
        //打开自动连接
        needAutoConnect = true;
        // The service state is reset before connecting, using the same server type 3 that
        // startConnect() uses.
        roavBLEService.backToDisConnectState();
        roavBLEService.startConnect(3);
    }


    @Override
    public void doAutoConnect() {
        if (roavBLEService == null) return;
        // Does nothing while auto-connect is disabled; the poll engine does the actual work.
        if (!needAutoConnect) return;
        pollConnectEngine.doPollConnect();
    }

    @Override
    public void startConnect() {
        BTLog.i("startConnect");
        // Unlike startConnect(int), this overload also re-enables auto-connect.
        needAutoConnect = true;
        startConnect(3);
    }

    @Override
    public void startConnect(int serverType) {
        if (roavBLEService == null) return;
        roavBLEService.startConnect(serverType);
    }

    @Override
    public void onDetectDisConnected() {
        if (roavBLEService == null) return;
        roavBLEService.onDetectDisConnected();
    }


    @Override
    public boolean isNeedAutoConnect() {
        return needAutoConnect;
    }

    @Override
    public void startForeground(int id, Notification notification) {
        if (roavBLEService == null) return;
        roavBLEService.startForeground(id, notification);
    }

    @Override
    public void stopForeground(int id) {
        if (roavBLEService == null) return;
        // Service.stopForeground(int) exists from API 24; older versions use the boolean form,
        // which removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            roavBLEService.stopForeground(id);
        else
            roavBLEService.stopForeground(true);
    }


    @Override
    public boolean isAutoConnectFailed() {
        BTLog.i("isAutoConnectFailed need:" + needAutoConnect + "isDisconnected" + isDisconnected() + "current" + SystemClock.elapsedRealtime() + "notify" + pollConnectEngine.getAutoConnectSetTime());
        // Returns true only when auto-connect is wanted, the device is disconnected, and the poll
        // engine's set time is more than 20 minutes old. A set time of 0 means it was never set.
        // Example: set at 1,000,000 and now at 2,300,000 gives 1,300,000 > 1,200,000, so the
        // result is true.
        if (!needAutoConnect) return false;
        if (!isDisconnected()) return false;
        long autoConnectSetTime = pollConnectEngine.getAutoConnectSetTime();
        if (autoConnectSetTime == 0) {
            return false;
        }
        return SystemClock.elapsedRealtime() - autoConnectSetTime > AUTO_CONNECT_TIME_OUT;
    }

    @Override
    public String getCacheDevice() {
        return adviceAddress;
    }

    @Override
    public void cancelPollAutoConnect() {
        // Saving false means the next init does not start polling; needAutoConnect is left
        // unchanged, so the one-second retry in onDisconnected still runs.
        pollAutoConnect = false;
        SharedPreferences preferences = context.getSharedPreferences(BLESPConfig.SP_COFIG_FILE, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(BLESPConfig.POLL_AUTO_CONNECT, false).apply();
        pollConnectEngine.cancelPollConnect();
    }

    @Override
    public void startPollAutoConnect() {
        pollAutoConnect = true;
        needAutoConnect = true;
        SharedPreferences preferences = context.getSharedPreferences(BLESPConfig.SP_COFIG_FILE, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(BLESPConfig.POLL_AUTO_CONNECT, true).apply();
        // isDisconnected is false while the service is not bound, so in that case the setting is
        // only saved.
        if (isDisconnected()) {
            pollConnectEngine.startPollConnect();
            startConnect();
        }
    }

    /**
     * Called only from disconnect after isConnected, so the service is bound. The command bytes
     * become a String in the platform default charset and are sent on the configured service and
     * characteristic.
     */
    void sendDisconnectCmd() {
        BTLog.i("send Disconnect cmd: ");
        String hexString = new String(disConnectCommand.getSendCommand());
        getCommunicator(disConnectCommand.getSendService(), disConnectCommand.getSendCharacter()).sendString(hexString);
    }

    @Override
    public boolean isBLEFunctionEnable() {
        BTLog.i("isBLEFunctionEnable " + roavBLEService);
        // True once the service has bound.
        return roavBLEService != null;
    }

}
