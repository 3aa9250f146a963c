/*
 * Replies to heartbeat packets from the connected device over BLE. On connection, or when the
 * service binds while a link already exists, buildCommunicator opens a receiving and a sending
 * communicator on the same service and attaches AnswerByteReceiver. A packet starting with 'A'
 * gets a fixed four-byte reply, at most once every two seconds. Disconnection and uninstall detach
 * the receiver.
 */
package com.nortetia.roav.spectrum.f3interaction;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;

public class ChargerAnswerInstaller implements InteractionInstaller {

  private static final String TAGS = "ChargerAnswerInstaller";

  Context mContext;
  private final Handler handler;

  public ChargerAnswerInstaller(Context context) {
    mContext = context;
    // The no-argument Handler binds to the Looper of the thread that builds it, so this must be
    // built on a thread that has one; replies are sent on that thread.
    handler = new Handler();
  }

  private BLEConnManager bleConnManager;

  @Override public void install() {
    bleConnManager = BLEConnManager.getInstance();
    if (bleConnManager == null) {
      return;
    }
    bleConnManager.registerBLEStateListener(stateListener);
  }

  @Override public void uninstall() {
    if (mBLEReceiverCommunicator != null) {
      mBLEReceiverCommunicator.drop(answerReceiver);
    }

    if (bleConnManager == null) {
      return;
    }
    bleConnManager.unRegisterBLEStateListener(stateListener);
  }

  BLEStateListener stateListener = new BLEStateListener() {

    @Override public void onServiceConnected() {
      boolean isConnected = bleConnManager.isConnected();
      if (isConnected) {
        buildCommunicator();
      }
    }

    @Override public void onConnected(BluetoothDevice device) {
      // Stamping the connect time makes the throttle ignore heartbeats in the first two seconds of
      // the link.
      sendTime = System.currentTimeMillis();
      buildCommunicator();
    }

    @Override public void onDisconnecting(BluetoothDevice device) {

    }

    @Override public void onDisconnected(BluetoothDevice device) {

      if (mBLEReceiverCommunicator != null) {
        mBLEReceiverCommunicator.drop(answerReceiver);
      }
    }

    @Override public void onConnecting(BluetoothDevice device) {

    }
  };

  /**
   * Both communicators use one service UUID and differ by characteristic. A new receiver is stored
   * in answerReceiver so drop can remove it later.
   */
  private void buildCommunicator() {
    requestCommunication = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
        "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");

    mBLEReceiverCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
        "8ac32d3f-5cb9-4d44-bec2-ee689169f626");

    answerReceiver = new AnswerByteReceiver();
    mBLEReceiverCommunicator.receiveBytes(answerReceiver);
  }

  /**
   * The reply is the letter A followed by three zero bytes.
   */
  private byte[] heartBeatAnswer = new byte[] { 'A', 0x00, 0x00, 0x00 };

  private BLECommunicator mBLEReceiverCommunicator;

  private BLECommunicator requestCommunication;
  private AnswerByteReceiver answerReceiver;

  private long sendTime;

  class AnswerByteReceiver extends BytesReceiver {

    @Override public void onReceive(byte[] data) {

      // Expects a non-empty packet; an empty array would throw here.
      byte first = data[0];
      if (first != 'A') {
        return;
      }

      BTLog.i(TAGS, "onCharger hear beat receive");
      // Example: with sendTime 10 000, a heartbeat at 11 500 is skipped, and one at 12 100 is
      // answered and becomes the new sendTime.
      if (System.currentTimeMillis() - sendTime < 2000L) {
        return;
      }
      sendTime = System.currentTimeMillis();
      handler.post(new Runnable() {
        @Override public void run() {
          requestCommunication.sendBytes(heartBeatAnswer);
        }
      });
    }
  }
}
