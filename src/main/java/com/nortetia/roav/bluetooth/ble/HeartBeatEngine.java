/*
 * Runs a periodic heartbeat over BLE and reports a lost link when replies stop. startHeartBeat
 * fetches send and receive communicators for the configured heartbeat command and registers a
 * receiver whose only job is to zero the missed-tick counter. It then schedules a one-second task
 * on a single-thread executor. Each tick is handed to the main thread, where it sends the command
 * every fifth tick and bumps the counter; once the counter reaches the limit it tells the
 * connection manager and shuts the executor down.
 */
package com.nortetia.roav.bluetooth.ble;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 心跳检测引擎
 */
class HeartBeatEngine {

  private static final long HEAT_BEAT_INTERVAL = 1000L;
  private static final long HEAT_BEAT_DELAY = 1000L;
  /**
   * Ticks allowed without any reply: count hits 6 on the sixth silent tick and the seventh tick
   * reports the loss, about seven seconds at one tick per second.
   */
  private static final int TIME_OUT_COUNT = 6;

  private final IBLEConnManager bleConnManager = BLEConnManager.getInstance();

  private final BLECommandConfig heartBeatCommand = bleConnManager.getConnConfig().getHearBeatCommand();

  private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
  private Runnable heartBeatTask;
  private int hearBeatTime;
  private int count;



  private BLECommunicator heatBeatCommunicator;
  private BytesReceiver hearBeatBytesReceiver;
  private ScheduledExecutorService scheduledExecutorService;
  private BLECommunicator sendCommunicator;

  void startHeartBeat() {
    BTLog.i("startHeartBeat");
    // The previous executor is shut down before it is replaced, so repeated starts do not leave
    // two timers running.
    if (scheduledExecutorService != null) {
      stopHeartBeat();
    }
    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    // Detach the receiver from the last run so a stale registration cannot keep resetting count.
    if (heatBeatCommunicator != null && hearBeatBytesReceiver != null) {
      heatBeatCommunicator.drop(hearBeatBytesReceiver);
    }
    sendCommunicator = bleConnManager.getCommunicator
            (heartBeatCommand.getSendService(), heartBeatCommand.getSendCharacter());
    heatBeatCommunicator = bleConnManager.getCommunicator
            (heartBeatCommand.getReceiveService(), heartBeatCommand.getReceiveCharacter());
    // Without both characteristics nothing is scheduled and the new executor stays idle.
    if (sendCommunicator == null || heatBeatCommunicator == null) {
      return;
    }

    hearBeatBytesReceiver = new BytesReceiver() {
      @Override
      public void onReceive(byte[] bytes) {
        BTLog.i("heatBeat receive");
        // Any reply, whatever its bytes, counts as a sign of life.
        count = 0;
      }
    };
    hearBeatTime = 0;
    heatBeatCommunicator.receiveBytes(hearBeatBytesReceiver);
    count = 0;
    heartBeatTask = new Runnable() {
      @Override
      public void run() {
        // The executor thread only forwards; counters and sends are handled on the main thread.
        runOnUIThread(new Runnable() {
          @Override
          public void run() {
            doHeartBeat();
          }
        });
      }

      private void doHeartBeat() {
        BTLog.i("hearBeatTime:" + hearBeatTime + "count" + count);
        if (count >= TIME_OUT_COUNT) {
          bleConnManager.onDetectDisConnected();
          stopHeartBeat();
          return;
        }
        // Sends on ticks 0, 5, 10 and so on, about once every five seconds, while the timeout is
        // checked on every tick.
        if (hearBeatTime % 5 == 0) {
          sendCommunicator.sendBytes(heartBeatCommand.getSendCommand());
          BTLog.i("send heart Bytes ");
        }
        hearBeatTime++;
        count++;
      }
    };

    scheduledExecutorService.scheduleAtFixedRate(heartBeatTask, HEAT_BEAT_DELAY, HEAT_BEAT_INTERVAL, TimeUnit.MILLISECONDS);
  }

  void stopHeartBeat() {
    BTLog.i("stopHeartBeat");
    if (scheduledExecutorService != null) {
      try {
        scheduledExecutorService.shutdownNow();
      } catch (Exception e) {
        BTLog.i("stopHeartBeat " + e);
      }
    }
  }


  /**
   * Runs inline when already on the main thread, otherwise posts to the main looper.
   */
  void runOnUIThread(Runnable runnable) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      runnable.run();
    } else {
      mMainThreadHandler.post(runnable);
    }
  }

}
