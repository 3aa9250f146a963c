/*
 * Wraps the default Bluetooth adapter in a process-wide singleton that turns system Bluetooth
 * broadcasts into listener callbacks and offers permission-gated adapter operations. When an
 * adapter exists, the constructor creates the listener lists and registers four broadcast
 * receivers on the application context. Each receiver forwards a state change to a notify method,
 * which walks the matching copy-on-write list of registered listeners. Profile queries report
 * their results asynchronously through callbacks keyed by profile id, and LE scan results fan out
 * from one shared adapter callback to every registered callback. destroy unregisters the receivers
 * and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.util.BTLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BTManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static BTManager sManager;
    private Context mAppContext;
    /**
     * Null when the device has no Bluetooth adapter; isBTAvailable tests exactly this, and several
     * public methods gate on it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * These four listener lists and leScanCallbacks are created only when an adapter exists. Being
     * copy-on-write, they let the notify loops iterate while listeners register or unregister from
     * another thread or from inside a callback.
     */
    private List<BluetoothSwitchStateListener> mBluetoothSwitchStateListeners;
    private List<BluetoothConnectionStateListener> mBluetoothConnectionStateListeners;
    private List<BluetoothBondStateListener> mBluetoothBondStateListeners;
    private List<BluetoothDiscoveryListener> mBluetoothDiscoveryListeners;
    /**
     * A single callback is handed to the adapter for LE scans and forwards each result to
     * leScanCallbacks, so start and stop must pass this same instance.
     */
    private BTLeScanCallBack btLeScanCallBack;

    /**
     * Maps a BluetoothProfile id to the callbacks waiting for that profile's device query; when a
     * profile has no entry, performQueryResult drops the result.
     */
    private Map<Integer, List<AsyncResultCallback<List<BluetoothDevice>>>> ResultCallbackMap = new HashMap<>();

    private List<BluetoothAdapter.LeScanCallback> leScanCallbacks;

    private BTManager(Context context) {
        // Keeping the application context rather than the caller's means the singleton does not
        // hold a short-lived context, and all receiver registrations belong to it.
        mAppContext = context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter, construction stops here and no lists or receivers are created.
        // destroy repeats the same check, so it does not unregister receivers that were never
        // registered.
        if (!isBTAvailable()) return;

        mBluetoothSwitchStateListeners = new CopyOnWriteArrayList<>();
        mBluetoothConnectionStateListeners = new CopyOnWriteArrayList<>();
        mBluetoothBondStateListeners = new CopyOnWriteArrayList<>();
        mBluetoothDiscoveryListeners = new CopyOnWriteArrayList<>();
        leScanCallbacks = new CopyOnWriteArrayList<>();
        btLeScanCallBack = new BTLeScanCallBack();
        registerBTStateChangeReceiver();
        registerBTConnectionReceiver();
        registerBTBondReceiver();
        registerBTDiscoveryReceiver();

    }

    /**
     * The outer null test skips the lock once an instance exists. The inner test, made under the
     * lock, stops two threads that both saw null from each building a manager. A context passed
     * after the first successful call is ignored.
     */
    public static BTManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (BTManager.class) {
                if (sManager == null) sManager = new BTManager(context);
            }
        }
        return sManager;
    }

    /* 注册蓝牙开关广播接收器 */
    private void registerBTStateChangeReceiver() {
        IntentFilter switchIntentFilter = new IntentFilter();
        switchIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Registered on the application context, the receiver stays active until destroy
        // unregisters it.
        mAppContext.registerReceiver(mBluetoothSwitchStateReceiver, switchIntentFilter);
    }

    private void unregisterBTStateChangeReceiver() {
        mAppContext.unregisterReceiver(mBluetoothSwitchStateReceiver);

        // Listeners are dropped along with the receiver; a later getInstance starts with new,
        // empty lists.
        mBluetoothSwitchStateListeners.clear();
    }

    private void notifyBTStateOpening() {
        // Receivers registered without a handler run on the main thread, so listeners are called
        // there. Iteration works on a snapshot, which lets a listener unregister itself during its
        // callback.
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onOpening();
        }
    }

    private void notifyBTStateOpen() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onOpened();
        }
    }

    private void notifyBTStateClosing() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onClosing();
        }
    }

    private void notifyBTStateClose() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onClosed();
        }
    }

    /* 注册蓝牙连接状态更改广播接收器 */
    private void registerBTConnectionReceiver() {
        // The filter holds only the headset profile's connection-state action, so this receiver is
        // fed only by headset connection changes.
        IntentFilter connectionIntentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        mAppContext.registerReceiver(mBluetoothConnectionStateReceiver, connectionIntentFilter);
    }

    private void unregisterBTConnectionReceiver() {
        mAppContext.unregisterReceiver(mBluetoothConnectionStateReceiver);

        mBluetoothConnectionStateListeners.clear();
    }

    private void notifyBTDeviceConnecting(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onConnecting(device);
        }
    }

    private void notifyBTDeviceConnected(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onConnected(device);
        }
    }

    private void notifyBTDeviceDisconnecting(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onDisconnecting(device);
        }
    }

    private void notifyBTDeviceDisconnected(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onDisconnected(device);
        }
    }

    /* 注册蓝牙绑定状态更改广播接收器 */
    private void registerBTBondReceiver() {
        // Bond changes for any device arrive through this single action.
        IntentFilter bondIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        mAppContext.registerReceiver(mBluetoothBondStateReceiver, bondIntentFilter);
    }

    private void unregisterBTBondReceiver() {
        mAppContext.unregisterReceiver(mBluetoothBondStateReceiver);

        mBluetoothBondStateListeners.clear();
    }

    private void notifyBTDeviceBonding(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onBonding(device);
        }
    }

    private void notifyBTDeviceBonded(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onBonded(device);
        }
    }

    private void notifyBTDeviceUnbonded(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onUnbonded(device);
        }
    }

    /* 注册蓝牙发现广播接收器 */
    private void registerBTDiscoveryReceiver() {
        // One receiver takes all three discovery actions: a device being found, discovery starting
        // and discovery finishing.
        IntentFilter discoveryIntentFilter = new IntentFilter();
        discoveryIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        mAppContext.registerReceiver(mBluetoothDiscoveryReceiver, discoveryIntentFilter);
    }

    private void unregisterBTDiscoveryReceiver() {
        mAppContext.unregisterReceiver(mBluetoothDiscoveryReceiver);

        mBluetoothDiscoveryListeners.clear();
    }

    private void notifyBTDiscoveryFound(BluetoothDevice device) {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onFound(device);
        }
    }

    private void notifyBTDiscoveryStart() {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onStart();
        }
    }

    private void notifyBTDiscoveryStop() {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onFinish();
        }
    }

    /**
     * Unregistering happens only when an adapter exists, mirroring the constructor. Unregistering
     * a receiver that was never registered makes Context throw IllegalArgumentException.
     */
    public void destroy() {
        if (isBTAvailable()) {
            unregisterBTStateChangeReceiver();
            unregisterBTConnectionReceiver();
            unregisterBTBondReceiver();
            unregisterBTDiscoveryReceiver();
        }

        // Clearing the singleton makes the next getInstance construct a new manager and register
        // its receivers again.
        sManager = null;
    }

    /**
     * 判断设备是否支持蓝牙功能
     *
     * @return {@code false} 不支持
     */
    public boolean isBTAvailable() {
        return mBluetoothAdapter != null;
    }

    public boolean isBLEAvailable() {
        // Locks on the class object, the same monitor getInstance uses, so this check waits while
        // another thread is constructing the singleton.
        synchronized (BTManager.class) {
            return isBTAvailable() && mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    /**
     * 判断蓝牙是否处于启用状态，不表示客户端是否连接在蓝牙上
     *
     * @return {@code true} 启用，客户端服务器均已准备好
     */
    public boolean isBTEnable() {
        return isBTAvailable() && mBluetoothAdapter.isEnabled();
    }

    /**
     * 启用蓝牙功能，异步返回，不会阻塞线程
     * 成功后会收到{@link BluetoothAdapter#ACTION_STATE_CHANGED}广播
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_CONNECT}权限，无权限不可调用
     *
     * @return {@code true} 当前蓝牙处于关闭状态
     */
    public boolean enableBT() {
        // Returns false without trying when the permission check fails. Otherwise it returns the
        // adapter's enable() result, and the actual switch to on arrives later through the
        // switch-state receiver.
        if (!CheckPermission.checkBlueConnectPermission()) return false;

        return isBTAvailable() && mBluetoothAdapter.enable();
    }

    /**
     * 获取已绑定的设备（曾配对成功的设备）
     * 提前停止扫描才能进行配对连接
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_CONNECT}权限，无权限不可调用
     *
     * @return 已绑定设备的集合
     */
    public Set<BluetoothDevice> getBondedDevices() {
        // Null, rather than an empty set, signals both a failed permission check and a missing
        // adapter, so callers must check for null.
        if (!CheckPermission.checkBlueConnectPermission()) return null;

        return isBTAvailable() ? mBluetoothAdapter.getBondedDevices() : null;
    }

    /**
     * Returns null when the permission, the adapter or the name is missing, and an empty list when
     * nothing matches. Calling name.equals(device.getName()) copes with devices whose name is
     * null, and several bonded devices may share one name, hence the list.
     */
    public List<BluetoothDevice> getBondedDeviceByName(String name) {
        if (!CheckPermission.checkBlueConnectPermission()) return null;

        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        List<BluetoothDevice> deviceList = null;
        if (bondedDevices != null && name != null) {
            deviceList = new ArrayList<>();
            for (BluetoothDevice device : bondedDevices) {
                if (name.equals(device.getName())) deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * Filters like the name lookup but on the address string, which must match exactly, including
     * letter case. The lookup also returns null if getBondedDevices fails its permission check.
     */
    public List<BluetoothDevice> getBondedDeviceByAddress(String address) {
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        List<BluetoothDevice> deviceList = null;
        if (bondedDevices != null && address != null) {
            deviceList = new ArrayList<>();
            for (BluetoothDevice device : bondedDevices) {
                if (address.equals(device.getAddress())) deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * BluetoothDevice equality compares addresses, so a separately obtained object for the same
     * device still matches. The result is false when the bonded set is unavailable.
     */
    public boolean isDeviceBonded(BluetoothDevice device) {
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        return bondedDevices != null && bondedDevices.contains(device);
    }

    /**
     * 配对设备，异步返回，不会阻塞线程
     * 更改配对状态会携带{@link BluetoothDevice#ACTION_BOND_STATE_CHANGED}信息发送广播
     * 提前停止扫描才能进行配对连接
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_CONNECT}权限，无权限不可调用
     *
     * @return {@code true} 正在进行配对连接，{@code false} 配对失败，设备不存在
     */
    public boolean createBond(BluetoothDevice device) {
        if (device == null) return false;
        if (!CheckPermission.checkBlueConnectPermission()) return false;

        boolean result = false;
        // From KitKat onward createBond is public API. Older releases reach the hidden method
        // through reflection, and any failure there is logged and leaves the result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = device.createBond();
        } else {
            try {
                Method method = BluetoothDevice.class.getDeclaredMethod("createBond");
                method.setAccessible(true);
                // The reflected call returns a boxed Boolean, which is unboxed into result.
                result = (Boolean) method.invoke(device);
            } catch (Exception e) {
                BTLog.wtf(e);
            }
        }

        return result;
    }

    /* 监听蓝牙开关状态广播 */
    private BroadcastReceiver mBluetoothSwitchStateReceiver = new BluetoothSwitchStateReceiver() {
        @Override
        public void onOpening() {
            notifyBTStateOpening();
        }

        @Override
        public void onOpened() {
            notifyBTStateOpen();
        }

        @Override
        public void onClosing() {
            notifyBTStateClosing();
        }

        @Override
        public void onClosed() {
            notifyBTStateClose();
        }
    };

    /* 监听更改连接状态广播 */
    private BroadcastReceiver mBluetoothConnectionStateReceiver = new BluetoothConnectionStateReceiver() {
        @Override
        public void onConnecting(BluetoothDevice device) {
            notifyBTDeviceConnecting(device);
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            notifyBTDeviceConnected(device);
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            notifyBTDeviceDisconnecting(device);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            notifyBTDeviceDisconnected(device);
        }
    };

    /* 监听更改绑定状态广播 */
    private BroadcastReceiver mBluetoothBondStateReceiver = new BluetoothBondStateReceiver() {
        @Override
        public void onBonding(BluetoothDevice device) {
            notifyBTDeviceBonding(device);
        }

        @Override
        public void onBonded(BluetoothDevice device) {
            notifyBTDeviceBonded(device);
        }

        @Override
        public void onUnbonded(BluetoothDevice device) {
            notifyBTDeviceUnbonded(device);
        }
    };

    /* 监听更改发现状态广播 */
    private BroadcastReceiver mBluetoothDiscoveryReceiver = new BluetoothDiscoveryReceiver() {
        @Override
        public void onFound(BluetoothDevice device) {
            notifyBTDiscoveryFound(device);
        }

        @Override
        public void onStart() {
            notifyBTDiscoveryStart();
        }

        @Override
        public void onFinish() {
            notifyBTDiscoveryStop();
        }
    };

    /**
     * A listener that is already present, judged by equals, is not added again, so registering
     * twice does not double its notifications.
     */
    public void registerBluetoothSwitchStateListener(BluetoothSwitchStateListener listener) {
        if (!mBluetoothSwitchStateListeners.contains(listener)) {
            mBluetoothSwitchStateListeners.add(listener);
        }
    }

    public void unregisterBluetoothSwitchStateListener(BluetoothSwitchStateListener listener) {
        mBluetoothSwitchStateListeners.remove(listener);
    }

    public void registerBluetoothConnectionStateListener(BluetoothConnectionStateListener listener) {
        if (!mBluetoothConnectionStateListeners.contains(listener)) {
            mBluetoothConnectionStateListeners.add(listener);
        }
    }

    public void unregisterBluetoothConnectionStateListenerr(BluetoothConnectionStateListener listener) {
        mBluetoothConnectionStateListeners.remove(listener);
    }

    public void registerBluetoothBondStateListener(BluetoothBondStateListener listener) {
        if (!mBluetoothBondStateListeners.contains(listener)) {
            mBluetoothBondStateListeners.add(listener);
        }
    }

    public void unregisterBluetoothBondStateListener(BluetoothBondStateListener listener) {
        mBluetoothBondStateListeners.remove(listener);
    }

    public void registerBluetoothDiscoveryListener(BluetoothDiscoveryListener listener) {
        if (!mBluetoothDiscoveryListeners.contains(listener)) {
            mBluetoothDiscoveryListeners.add(listener);
        }
    }

    public void unregisterBluetoothDiscoveryListener(BluetoothDiscoveryListener listener) {
        mBluetoothDiscoveryListeners.remove(listener);
    }

    /**
     * 查询指定的配置文件类型的连接状态，并获得指定配置文件连接的代理（原为{@link BluetoothProfile},即服务或协议）
     * 可能会耗时操作会被阻塞调用的线程
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_CONNECT}权限，无权限不可调用
     * profile = {@link BluetoothProfile#HEADSET} // 查询设备连接的是否是通信类设备
     * profile = {@link BluetoothProfile#A2DP} // 查询设备连接的是否是音乐类设备
     * profile = {@link BluetoothProfile#HEALTH} // 查询设备连接的是否是健康类设备
     */

    public void queryConnectedDevices(final int profiled) {
        // Without an adapter, waiting callbacks still receive a null result. A failed permission
        // check below returns without notifying anyone.
        if (!isBTAvailable()) {
            performQueryResult(profiled, null);
            return;
        }

        if (!CheckPermission.checkBlueConnectPermission()) return;

        // Binding a proxy is worth doing only for a connected profile; any other state reports
        // null at once through the else branch.
        final int connectionState = mBluetoothAdapter.getProfileConnectionState(profiled);
        if (profiled == BluetoothProfile.HEADSET) {
            BTLog.v("queryConnectedDevices HEADSET,connectionState = " + connectionState);
        } else if (profiled == BluetoothProfile.A2DP) {
            BTLog.v("queryConnectedDevices A2DP,connectionState = " + connectionState);
        } else if (profiled == BluetoothProfile.HEALTH) {
            BTLog.v("queryConnectedDevices HEALTH,connectionState = " + connectionState);
        }
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            // getProfileProxy answers asynchronously, and onServiceConnected delivers the proxy's
            // connected devices to the callbacks registered for that profile.
            mBluetoothAdapter.getProfileProxy(mAppContext, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {
                    // Losing the service is reported as a null list, the same value that means
                    // nothing is connected.
                    performQueryResult(profile, null);
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    performQueryResult(profile, proxy.getConnectedDevices());
                }
            }, profiled);
        } else {
            performQueryResult(profiled, null);
        }
    }

    /**
     * 查询指定的配置文件类型的连接状态，并获得指定配置文件正在连接和已经连接的代理（原为{@link BluetoothProfile},即服务或协议）
     * 可能会耗时操作会被阻塞调用的线程
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_CONNECT}权限，无权限不可调用
     * profile = {@link BluetoothProfile#HEADSET} // 查询设备连接的是否是通信类设备
     * profile = {@link BluetoothProfile#A2DP} // 查询设备连接的是否是音乐类设备
     * profile = {@link BluetoothProfile#HEALTH} // 查询设备连接的是否是健康类设备
     */

    public void queryConnectedOrConnectingDevices(final int profiled) {
        if (!isBTAvailable()) {
            performQueryResult(profiled, null);
            return;
        }

        if (!CheckPermission.checkBlueConnectPermission()) return;

        final int connectionState = mBluetoothAdapter.getProfileConnectionState(profiled);
        // Unlike queryConnectedDevices, this also binds a proxy while a connection is still in
        // progress.
        if (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING) {
            mBluetoothAdapter.getProfileProxy(mAppContext, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {
                    performQueryResult(profile, null);
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    performQueryResult(profile, proxy.getConnectedDevices());
                }
            }, profiled);
        } else {
            performQueryResult(profiled, null);
        }
    }

    /**
     * Delivers the list to every callback registered for the profile; with none registered, the
     * result is dropped. Callbacks stay registered after delivery, so they fire again on later
     * queries.
     */
    private void performQueryResult(int profile, List<BluetoothDevice> deviceList) {
        List<AsyncResultCallback<List<BluetoothDevice>>> callbacks = ResultCallbackMap.get(profile);
        if (callbacks == null) {
            return;
        }
        for (AsyncResultCallback<List<BluetoothDevice>> callback : callbacks) {
            callback.onResult(deviceList);
        }
    }

    /**
     * Creates the per-profile list on first use and ignores duplicates. For example, adding the
     * same callback twice for BluetoothProfile.A2DP leaves one entry, so it gets one onResult per
     * query.
     */
    public void addQueryConnectedDevicesCallback(int profile, AsyncResultCallback<List<BluetoothDevice>> callback) {
        List<AsyncResultCallback<List<BluetoothDevice>>> callbacks = ResultCallbackMap.get(profile);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            ResultCallbackMap.put(profile, callbacks);
        }
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    /**
     * Removing from an unknown profile, or removing a callback that is absent, does nothing; an
     * emptied list stays in the map.
     */
    public void removeQueryConnectedDevicesCallback(int profiled, AsyncResultCallback<List<BluetoothDevice>> callback) {
        List<AsyncResultCallback<List<BluetoothDevice>>> callbacks = ResultCallbackMap.get(profiled);
        if (callbacks == null) return;
        callbacks.remove(callback);
    }

    /**
     * 启动扫描设备，异步返回，不会阻塞线程
     * 开始或停止扫描都会携带{@link BluetoothAdapter#ACTION_DISCOVERY_STARTED}
     * 或者{@link BluetoothAdapter#ACTION_DISCOVERY_FINISHED}信息发送广播，扫描到的设备会同时发送广播
     * 在继续连接之前提前停止扫描
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_SCAN}权限，无权限不可调用
     */

    public void startScan() {
        // The isDiscovering test below skips startDiscovery while discovery already runs, so a
        // repeated call neither restarts nor extends the current discovery.
        if (!CheckPermission.checkBlueConnectPermission()) return;

        // 若当前启动扫描成功，则返回true,连续调用，后者将替换掉前者
        // 扫描启动后，将停止当前的蓝牙连接或客户端扫描，直至停止扫描
        if (!mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.startDiscovery();
    }

    /**
     * 停止扫描设备，异步返回，不会阻塞线程
     * 开始或停止扫描都会携带{@link BluetoothAdapter#ACTION_DISCOVERY_STARTED}
     * 或者{@link BluetoothAdapter#ACTION_DISCOVERY_FINISHED}信息发送广播，扫描到的设备会同时发送广播
     * 在继续连接之前提前停止扫描
     * 使用之前，需要检查是否有{@code android.permission.BLUETOOTH_SCAN}权限，无权限不可调用
     */
    public void stopScan() {
        if (!CheckPermission.checkBlueConnectPermission()) return;

        // Cancels only while discovery is running; the finished broadcast then reaches the
        // discovery receiver.
        if (mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
    }

    public BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        // Returned with no availability or permission check; the adapter gives null when Bluetooth
        // is off or LE advertising is unsupported.
        return mBluetoothAdapter.getBluetoothLeAdvertiser();
    }

    /**
     * Uses the caller's context rather than the stored application context. Returns null when the
     * permission check fails or the Bluetooth system service cannot be obtained.
     */
    public BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {
        if (!CheckPermission.checkBlueConnectPermission()) return null;

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) return manager.openGattServer(context, callback);

        return null;
    }

    public void startLeScan() {
        if (!CheckPermission.checkBlueScanPermission()) return;

        // Passing the shared btLeScanCallBack lets stopLeScan stop this scan with the same
        // instance and lets every registered LE callback see each result.
        mBluetoothAdapter.startLeScan(btLeScanCallBack);
    }

    public void stopLeScan() {
        if (!CheckPermission.checkBlueScanPermission()) return;

        mBluetoothAdapter.stopLeScan(btLeScanCallBack);
    }

    /**
     * Unlike the other register methods, there is no duplicate check here, so a callback added
     * twice receives each scan result twice.
     */
    public void registerLeScanCallBack(BluetoothAdapter.LeScanCallback callback) {
        leScanCallbacks.add(callback);
    }
    public void unRegisterLeScanCallBack(BluetoothAdapter.LeScanCallback callback) {
        leScanCallbacks.remove(callback);
    }

    /**
     * Passes each scan result to every callback in leScanCallbacks, handing on the device, signal
     * strength and raw record unchanged.
     */
    private class BTLeScanCallBack implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            for (BluetoothAdapter.LeScanCallback callback : leScanCallbacks) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        }
    }

}
