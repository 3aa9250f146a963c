/*
 * Manages one BLE connection to a cached or given device, with timed retries, a handshake after
 * service discovery, and a bounded wait on disconnect. Connecting starts from onCreate,
 * onStartCommand, startConnect or startAdd and goes through multiConnect, which arms
 * connectSwitchRunnable on the main handler. That runnable closes the gatt, retries, or gives up
 * after the allowed number of attempts. The link only counts as connected once the device answers
 * the handshake command sent in onServicesDiscoveredSuccess. onDisConnected is the common exit: it
 * cancels both pending runnables, resets state and notifies listeners.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.util.Log;

import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;

/**
 * 包含连接操作，
 * 发现服务后进行握手
 * 连接超时，连接成功，连接失败
 */
public class RoavBLEService extends BasicBleService {

  /**
   * Per-attempt timeout; in the foreground a failed cycle of n attempts lasts about n times this.
   */
  private static final long EVERY_CONNECT_Default_TIME_OUT = 10 * 1000;
  private static final String TAG = "RoavBLEService";
  public static final int CONNECT_RETRY_DEFAULT_TIME = 3;


  private BTManager mBTManager;

  private BLECommunicator receiveCommunicator;
  private BytesReceiver bytesReceiver;
  private BLECommandConfig handShakeCommand;
  private BLEConnConfig connConfig;
  private long everyConnectTimeOut = EVERY_CONNECT_Default_TIME_OUT;
  /**
   * Upper bound on waiting for the gatt disconnect callback before the disconnected state is
   * forced.
   */
  private static final long MOST_DISCONNECT_TIME = 15 * 1000;
  /**
   * Shorter first-attempt timeout used when the app is in the background.
   */
  private static final long BACK_CHECK_TIME = 8 * 1000;
  //internal runnable;
  //断开超时
  private Runnable disConnectSwitchRunnable = new Runnable() {
    @Override
    public void run() {
      BTLog.i("disConnectSwitchRunnable");
      onDisConnected();
    }
  };
  private int connectRetryTime;
  private int innerConnectTime = 0;


  //每次连接超时
  private Runnable connectSwitchRunnable = new Runnable() {
    @Override
    public void run() {
      BTLog.i("connectSwitchRunnable " + innerConnectTime);
      // Trace with three retries in the foreground: attempt 1 times out at 10 s, the gatt is
      // closed and the check reruns 2 s later; if mGatt is then null, attempt 2 starts at 12 s and
      // is checked at 20 s, attempt 3 starts at 22 s, and at 30 s innerConnectTime equals 3, so
      // the connection is abandoned.
      if (innerConnectTime >= connectRetryTime) {
        onDisConnected();
      } else {
        if (mGatt != null) {
          closeGatt();
          mMainThreadHandler.postDelayed(connectSwitchRunnable, 2000);
        } else {
          innerConnectTime++;
          innerConnect();
          // Subtracting the 2 s close delay keeps each full attempt cycle at everyConnectTimeOut.
          mMainThreadHandler.postDelayed(connectSwitchRunnable, everyConnectTimeOut - 2000);
        }
      }
    }
  };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent is passed to the base class without starting a connection.
    if (intent == null) {
      return super.onStartCommand(null, flags, startId);
    }
    BTLog.i("onStartCommand");
    startConnect(CONNECT_RETRY_DEFAULT_TIME);
    // START_STICKY asks the system to recreate the service after it is killed; such restarts
    // arrive with a null intent.
    return Service.START_STICKY;
  }


  /**
   * 注：一个服务 超时重连次数  n*连接超时时间
   * 缓存为null 直接断开回调
   */
  public void startConnect(int connectRetryTime) {
    // Ignores the request unless currently disconnected, so an attempt in progress is not
    // restarted.
    if (!isDisconnected()) {
      return;
    }
    clearRunnable();
    BTLog.i("startConnect");
    getCacheDeviceAndConnect(connectRetryTime);
  }

  public int getConnectState() {
    return mConnectionState;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    BTLog.i("onCreate");
    mBTManager = BTManager.getInstance(this);
    connConfig = BLEConnManager.getInstance().getConnConfig();
    handShakeCommand = connConfig.getHandShakeCommand();
    startConnect(CONNECT_RETRY_DEFAULT_TIME);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    BTLog.i("onDestroy");
    clearRunnable();
  }


  /**
   * 连接指定设备
   *
   * @param device 要连接的设备
   */
  public void startAdd(BluetoothDevice device) {
    clearRunnable();
    BTLog.i("startAddisEnable:" + mBTManager.isBTEnable());
    if (!mBTManager.isBTEnable()) {
      return;
    }
    BTLog.i("checkStateAndConnect");
    if (device == null) {
      return;
    }
    // Unlike startConnect, this path does not require the disconnected state.
    clearData();
    multiConnect(device, CONNECT_RETRY_DEFAULT_TIME);
  }


  /**
   * 进行指定次数的重试连接
   */
  private void multiConnect(BluetoothDevice device, int connectRetryTime) {
    BTLog.i("multiConnect:" + device + "connectRetryTime:" + this.connectRetryTime);
    this.connectRetryTime = connectRetryTime;
    // Counts from 1 because the connect call below is the first attempt.
    this.innerConnectTime = 1;
    connect(device);
    //如果在front 时间加长
    mMainThreadHandler.removeCallbacks(connectSwitchRunnable);
    long timeOut = ApplicationStateMonitor.getInstance().isAppInForeground() ? everyConnectTimeOut : BACK_CHECK_TIME;
    mMainThreadHandler.postDelayed(connectSwitchRunnable, timeOut);
  }

  /**
   * 获取缓存的id 并连接
   */
  private void getCacheDeviceAndConnect(int connectRetryTime) {
    BTLog.i("getCacheDeviceAndConnect");
    // With Bluetooth off it returns without any callback or state change.
    if (!mBTManager.isBTEnable()) {
      return;
    }
    BluetoothDevice connectedDevice = getConnectedDeviceFromCache();
    Log.d("MISS"," getCacheDeviceAndConnect ----- " + connectedDevice);
    // No cached address: listeners are told of a disconnect with a null device.
    if (connectedDevice == null) {
      mConnectionState = STATE_DISCONNECTED;
      notifyDisconnected(null);
    } else if (isDisconnected()) {
      multiConnect(connectedDevice, connectRetryTime);
    }
  }

  /**
   * 回到断开状态
   */
  public void backToDisConnectState() {
    BTLog.i("backToDisConnectState");
    clearData();
    closeGatt();
    mConnectionState = STATE_DISCONNECTED;
  }

  private BluetoothDevice getConnectedDeviceFromCache() {
    String cacheDevice = BLEConnManager.getInstance().getCacheDevice();
    if (cacheDevice == null) {
      return null;
    }
    // getRemoteDevice accepts only upper-case hex addresses, so the cached string is normalised
    // first.
    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(cacheDevice.toUpperCase());
  }

  @Override
  protected void onServicesDiscoveredSuccess(BluetoothGatt gatt) {
    BTLog.i("onServicesDiscoveredSuccess ---- ");

    //断开上个communicator
    if (receiveCommunicator != null && bytesReceiver != null) {
      receiveCommunicator.drop(bytesReceiver);
    }
    BLECommunicator communicator = getCommunicator
            (handShakeCommand.getSendService(), handShakeCommand.getSendCharacter());
    receiveCommunicator = getCommunicator
            (handShakeCommand.getReceiveService(), handShakeCommand.getReceiveCharacter());
    bytesReceiver = new BytesReceiver() {


      @Override
      public void onReceive(byte[] bytes) {
        BTLog.i("on photo type receive");
        // Any reply completes the handshake; the receiver removes itself so later packets do not
        // call onConnected again.
        runOnUIThread(() -> receiveCommunicator.drop(this));
        onConnected();
      }
    };
    // The receiver is registered before the command is sent so an immediate reply is not missed.
    receiveCommunicator.receiveBytes(bytesReceiver);
    communicator.sendBytes(handShakeCommand.getSendCommand());
  }

  //进入连接态
  protected void onConnected() {
    BTLog.i("onConnected");
    // Cancels the retry timer so it cannot tear down the link once it is established.
    clearRunnable();
    mConnectionState = STATE_CONNECTED;
    notifyConnected(mDevice);
    everyConnectTimeOut = EVERY_CONNECT_Default_TIME_OUT;
  }


  /**
   * 连接过程中可以断开
   */
  public void disconnect() {
    BTLog.i("disconnect");
    clearRunnable();
    if (isConnected()) {
      BTLog.i("[ble] device is disconnecting");
      mConnectionState = STATE_DISCONNECTING;
      notifyDisconnecting(mDevice);
      // Without connect permission the gatt call is skipped, and the 15 s fallback below still
      // ends the disconnect.
      if (mGatt != null && CheckPermission.checkBlueConnectPermission()) {
        mGatt.disconnect();
      }
      mMainThreadHandler.postDelayed(disConnectSwitchRunnable, MOST_DISCONNECT_TIME);
    } else {
      onDisConnected();
    }
  }


  @Override
  protected void onGattDisconnected() {
    BTLog.i("] onGattDis:mDevice:" + (mDevice == null) + "mConnectionState" + mConnectionState);
    // A drop while connecting is a failed attempt: on the last one the connection is abandoned,
    // otherwise the gatt is closed and the next attempt is left to connectSwitchRunnable.
    if (mConnectionState == STATE_CONNECTING) {
      if (innerConnectTime == connectRetryTime) {
        onDisConnected();
      } else {
        closeGatt();
      }
    } else {
      onDisConnected();
    }
  }


  /**
   * 断开操作
   */
  public void onDisConnected() {
    BTLog.i("onDisConnected");
    clearRunnable();
    backToDisConnectState();
    notifyDisconnected(mDevice);
  }


  private void clearRunnable() {
    // Returns quietly if the inherited handler is not set.
    if (mMainThreadHandler == null) {
      return;
    }
    mMainThreadHandler.removeCallbacks(connectSwitchRunnable);
    mMainThreadHandler.removeCallbacks(disConnectSwitchRunnable);
  }

  /**
   * 心跳检测
   */
  public void onDetectDisConnected() {
    BTLog.i("onDetectDisConnected");
    // Treated the same as any other disconnect.
    onDisConnected();
  }
}
