/*
 * Sends a patch file to a BLE device through a message-driven state machine that runs on its own
 * HandlerThread. start registers for BLE state changes and posts EVENT_START to the idle state.
 * From then on, connection changes and GATT callbacks reach the state machine as events, and the
 * state objects call back into connect, sendCommand, transferDataBlock, transitionTo and the other
 * overrides here. BLE writes and user callbacks are posted to the main thread. handleFinish
 * reports the status, unregisters the listeners and quits the machine's looper.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class F3OtaUpLoader extends OtaIUpLoader {
    private static final boolean DEBUG_EVENT = true;
    private static final boolean DEBUG_CHAR = true;
    private static final boolean DEBUG_DATA = true;
    private static final boolean DEBUG = true;

    /**
     * Largest chunk written per data block, in bytes.
     */
    private static final int DATE_BLOCK_SIZE = 20;
    /**
     * Delay before a requested transition takes effect, in milliseconds.
     */
    private static final int TRANSITION_DELAY_TIME = 200;
    private static final String TAG = "F3OtaUpLoader";

    /**
     * Bytes already read from the patch and written; together with mPatchSize it drives progress
     * and the completion check.
     */
    private int mOffset;
    private CRC32 mCrc32;
    private int mPatchSize;

    private BufferedInputStream mInputStream;

    private Handler mainHandler;

    private BLECommunicator mControlPointCommunicator;
    private BLECommunicator dataCommunicator;

    private IBLEConnManager bleConnManager;
    /**
     * Set when connect runs before the BLE function is available; onServiceConnected then starts
     * the connection.
     */
    private boolean tryConnectWhenBind; // connect once the BLE service is bound


    @Override
    public void start(Context mContext, String mDeviceAddress, String mPatchFilePath, OtaCallback mCallback) {
        // The listener must be registered before start() posts EVENT_START, so connection
        // callbacks are not lost.
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(bleStateListener);
        mainHandler = new Handler(Looper.getMainLooper());

        this.mContext = mContext;
        this.mDeviceAddress = mDeviceAddress;
        this.mPatchFilePath = mPatchFilePath;
        this.mCallback = mCallback;
        start();
    }

    @Override
    public void start() {
        // Stops the heartbeat so it does not compete with the upload traffic.
        BLEConnManager.getInstance().stopHeartBeat();
        // A running machine is reused; a new one is built only after handleFinish has cleared it.
        if (mStateMachine == null) {
            HandlerThread handlerThread = new HandlerThread("");
            handlerThread.start();
            Looper mLooper = handlerThread.getLooper();
            mStateMachine = new StateMachine(mLooper);
            mStateMachine.start();
        }
    }

    @Override
    public void stop() {
        // Requests an abort through the current state rather than tearing down directly. Clearing
        // mCallback stops progress and finish reports from then on.
        Log.d(TAG, "stop()");
        if (mStateMachine != null) {
            mStateMachine.stop();
        }
        mCallback = null;
    }

    @Override
    public int getPatchSize() {
        // File.length gives 0 for a missing file, and the cast assumes the patch fits in an int.
        File file = new File(mPatchFilePath);
        return (int)file.length();
    }

    @Override
    public void startTimeout(StateBase state) {
        if (mStateMachine != null) {
            Message msg = mStateMachine.obtainMessage(StateMachine.MSG_TIMEOUT, state);
            mStateMachine.sendMessageDelayed(msg, StateMachine.TIMEOUT_PROCESS_EVENT);
        }
    }

    @Override
    public void stopTimeout() {
        // Removes every pending timeout, not only the one a given state armed.
        mStateMachine.removeMessages(StateMachine.MSG_TIMEOUT);
    }

    @Override
    public void transitionTo(int state, int status) {
        if (mStateMachine != null) {
            mStateMachine.transitionTo(state, status);
        }
    }

    @Override
    public int connect() {
        Log.d(TAG, "connect()");
        if (!bleConnManager.isBLEFunctionEnable()) {
            tryConnectWhenBind = true;
            Log.d(TAG, "tryConnectWhenBind");
        } else {
            if(bleConnManager.isConnected()){
                postEvent(OtaEvent.EVENT_CONNECTED, 0);
                Log.d(TAG, "f3BLEService isConnected");
            }else {
                bleConnManager.startConnect();
                Log.d(TAG, "connect f3BLEService ");
            }
        }

        return F3OtaStatus.STATUS_OK;
    }

    @Override
    public int handleConnected() {
        Log.d(TAG, "handleConnected()");

       if(!bleConnManager.isBLEFunctionEnable()){
           Log.e(TAG, "handleConnected(), f3BLEService = null");
           return F3OtaStatus.STATUS_UNKNOWN;
       }
        mControlPointCommunicator = bleConnManager.getCommunicator(
                "", "");
        dataCommunicator = bleConnManager.getCommunicator(
                "", "");

        if ((mControlPointCommunicator == null) || (dataCommunicator == null)) {
            Log.e(TAG, "mControlPointCommunicator" + mControlPointCommunicator);
            Log.e(TAG, "dataCommunicator" + dataCommunicator);
            return F3OtaStatus.STATUS_UNKNOWN;
        }

        return F3OtaStatus.STATUS_OK;
    }

    @Override
    public int enableNotification() {
        Log.d(TAG, "enableNotification()");
        postEvent(OtaEvent.EVENT_NOTIFY_SENT, 0);
        return F3OtaStatus.STATUS_OK;
    }

    @Override
    public int sendCommand(int data) {
        // Only the low byte is sent; for example 0x104 becomes 0x04.
        return sendCommand(new byte[] {(byte)(data&0xFF)});
    }

    @Override
    public int sendCommand(int op, short appId) {
       return sendCommand(new byte[] {});
    }

    @Override
    public int sendCommand(int op, int data) {
        return sendCommand(new byte[] {});
    }

    /**
     * Queues the write on the main thread and returns 0 at once, so the result covers only the
     * queuing. The write outcome arrives later through the GATT callback as EVENT_COMMAND_WRITTEN.
     */
    private int sendCommand(final byte[] value) {
        if (DEBUG) Log.d(TAG, "sendCommand(), value = " + Arrays.toString(value));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mControlPointCommunicator.sendBytes(value);
            }
        });
        return 0;
    }

    /**
     * Same pattern as sendCommand, but on the data communicator; completion shows up as
     * EVENT_DATA_SENT.
     */
    private int sendUpgradeData(final byte[] value) {
        if (DEBUG) Log.d(TAG, "sendUpgradeData(), value = " + Arrays.toString(value));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dataCommunicator.sendBytes(value);
            }
        });
        return 0;
    }

    @Override
    public int initPatchSize() {
        mPatchSize = getPatchSize();
        return mPatchSize;
    }

    @Override
    public int initDataTransfer() {
        if (DEBUG) Log.d(TAG, "initDataTransfer(), mPatchFilePath = " + mPatchFilePath);
        int ret = F3OtaStatus.STATUS_INVALID_FILE_PATH;
        if (mPatchFilePath != null) {
            try {
                File patchFile = new File(mPatchFilePath);
                FileInputStream fileInputStream = new FileInputStream(patchFile);
                mInputStream = new BufferedInputStream(fileInputStream);
                ret = F3OtaStatus.STATUS_OK;
            } catch (Exception e) {
                Log.e(TAG, "initDataTransfer(), e = " + e);
            }
        }
        mOffset = 0;
        mCrc32 = new CRC32();
        return  ret;
    }

    @Override
    public void deinitDataTransfer() {
        Log.d(TAG, "deinitDataTransfer()");
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException ex) {
            ;
        } finally {
            mInputStream = null;
        }
    }

    @Override
    public int getCrc32Value() {
        return mCrc32.getValue();
    }

    @Override
    public int transferDataBlock() {
        if (DEBUG) Log.d(TAG, "transferDataBlock()");
        int ret = F3OtaStatus.STATUS_OK;
        try {
            int sendSize = mPatchSize - mOffset;

            if (sendSize > DATE_BLOCK_SIZE) {
                sendSize = DATE_BLOCK_SIZE;
            }

            byte[] value = new byte[sendSize];
            mInputStream.read(value, 0, sendSize);
            mCrc32.update(value, sendSize);
            mOffset += sendSize;

            ret = sendUpgradeData(value);
        } catch (IOException e) {
            if (DEBUG) Log.d(TAG, "transferDataBlock(), e = " + e);

            ret = F3OtaStatus.STATUS_IO_ERROR;
        }
        return ret;
    }

    private StateMachine mStateMachine;
    private final UUID pointUUID = UUID.fromString("");
    private final UUID dataUUID = UUID.fromString("");
    private final UUID configUUID = UUID.fromString("");

    @Override
    public boolean isAllDataTransfered() {
        // Equality is enough, because each block is capped at the remaining size and mOffset
        // cannot pass mPatchSize.
        return mPatchSize == mOffset;
    }

    private void postEvent(int event, int status) {
        // After handleFinish has cleared the machine, late BLE callbacks are dropped here.
        if (mStateMachine != null) {
            mStateMachine.postEvent(event, status);
        }
    }

    /**
     * Registered with the connection manager in onServiceConnected; it turns GATT results into
     * state-machine events.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (DEBUG_CHAR) Log.d(TAG, "onCharacteristicChanged(), uuid = " + uuid);
            if(uuid.equals(pointUUID)){

                // Only the first byte of a control point notification is forwarded, as the event
                // status. Being a signed byte, 0x81 arrives as -127.
                byte[] data = characteristic.getValue();
                byte value = data[0];
                postEvent(OtaEvent.EVENT_COMMAND_NOTIFIED, value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getUuid();
            if (uuid.equals(configUUID)) {
                // The GATT status of the descriptor write becomes the event status.
                postEvent(OtaEvent.EVENT_NOTIFY_SENT, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            // Data writes and control point writes map to separate events, so states can tell a
            // finished block from a finished command. Other characteristics are only logged.
            if (uuid.equals(dataUUID)) {
                if (DEBUG_CHAR) Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + ":data");
                postEvent(OtaEvent.EVENT_DATA_SENT, status);
            } else if(uuid.equals(pointUUID)){
                postEvent(OtaEvent.EVENT_COMMAND_WRITTEN, status);
                if (DEBUG_CHAR) Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + ":command");
            }else{
                if (DEBUG_CHAR) Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + "other");
            }

        }
    };
    BLEStateListener bleStateListener = new BLEStateListener() {

        @Override
        public void onServiceConnected() {
            // The GATT callback is registered here, once the BLE service is bound, and not in
            // start().
            bleConnManager.registerGattCallback(mGattCallback);

            if (tryConnectWhenBind && !bleConnManager.isConnected()) {
                bleConnManager.startConnect();
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // The heartbeat is stopped again because the link may have come up after start() had
            // already stopped it.
            bleConnManager.stopHeartBeat();
            postEvent(OtaEvent.EVENT_CONNECTED, 0);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            postEvent(OtaEvent.EVENT_DISCONNECTED, F3OtaStatus.STATUS_DISCONNECT);
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }
    };


    @Override
    public void handleProgress() {
        if (DEBUG) Log.d(TAG, "handleProgress(), mOffset = " + mOffset + ", mPatchSize = " + mPatchSize);

        if (mCallback != null) {
            // Whole-number percent; for example, 50 of 200 bytes gives 25. The offset shown is
            // read later, when the runnable runs on the main thread.
            final int precent = mOffset * 100 / mPatchSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onProgress(mOffset, precent);
                    }
                }
            });

        }
    }

    @Override
    public void handleFinish(final int status) {
        Log.d(TAG, "handleFinish(), status = " + status);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFinish();
                if (mCallback != null) {
                    mCallback.onFinish(status);
                }
            }
        });

        mStateMachine.quit();
        mStateMachine = null;

    }

    /**
     * Runs on the main thread before the user callback. Failures while unregistering are logged
     * and swallowed.
     */
    private void onFinish() {
        Log.d(TAG, "onFinish");
        if (bleConnManager != null) {
            try {
                bleConnManager.unRegisterBLEStateListener(bleStateListener);
                bleConnManager.unRegisterGattCallback(mGattCallback);
            } catch (Exception e) {
                Log.d(TAG, "onFinish e" + e.getMessage());
            }

        }
    }
    /**
     * Runs every state callback on the HandlerThread's looper. Events carry the state object that
     * was current when they were posted, and transitions are applied after TRANSITION_DELAY_TIME,
     * only if no newer transition request has replaced them. mLock guards mCurrState because
     * postEvent reads it from other threads.
     */
    private final class StateMachine extends Handler {
        static final int MSG_TRANSITION_TO = 1;
        static final int MSG_POST_EVENT = 2;
        static final int MSG_TIMEOUT = 3;
        static final int MSG_QUIT = 4;

        private static final int TIMEOUT_PROCESS_EVENT = 10000;

        /**
         * mCurrState is the state that is active now. mDestState is the most recently requested
         * destination, set at request time on the caller's thread.
         */
        private StateBase mCurrState;
        private StateBase mDestState;

        private final StateBase STATE_IDLE_PROCESS = new StateIdle(F3OtaUpLoader.this);
        private final StateBase STATE_CONNECTING_PROCESS = new StateConnecting(F3OtaUpLoader.this);
        private final StateBase STATE_ENABLE_NOTIFICATION_PROCESS = new StateEnableNotification(F3OtaUpLoader.this);
        private final StateBase STATE_PREPRARE_DOWNLOAD_PROCESS = new StatePrepareDownload(F3OtaUpLoader.this);
        private final StateBase STATE_READY_FOR_DOWNLOAD_PROCESS = new StateReadyForDownload(F3OtaUpLoader.this);
        private final StateBase STATE_DATA_TRANSFER_PROCESS = new StateDataTransfer(F3OtaUpLoader.this);
        private final StateBase STATE_VERIFICATION_PROCESS = new StateVerification(F3OtaUpLoader.this);
        private final StateBase STATE_ABORT_PROCESS = new StateAbort(F3OtaUpLoader.this);
        private final StateBase STATE_FINISH_PROCESS = new StateFinish(F3OtaUpLoader.this);

        private Object mLock = new Object();

        public StateMachine(Looper looper) {
            super(looper);

            mCurrState = STATE_IDLE_PROCESS;
        }

        public void start() {
            postEvent(OtaEvent.EVENT_START, 0);
        }

        /**
         * Aborts through the current state as EVENT_ABORT with STATUS_ABORT, rather than stopping
         * the looper.
         */
        public void stop() {
            postEvent(OtaEvent.EVENT_ABORT, F3OtaStatus.STATUS_ABORT);
        }

        public void quit() {
            // Looper.quit drops messages still queued, so pending transitions and timeouts never
            // run.
            sendMessage(obtainMessage(MSG_QUIT));
        }

        public void postEvent(int event, int status) {
            // The target state is captured now, so an event posted before a transition is
            // delivered to the old state even if it is handled after the switch.
            if (DEBUG_EVENT) Log.d(TAG, "postEvent:" + event + "status" + status);

            StateBase destState = null;
            synchronized(mLock) {
                destState = mCurrState;
            }
            Message msg = obtainMessage(MSG_POST_EVENT);
            msg.obj = (StateBase)destState;
            msg.arg1 = event;
            msg.arg2 = status;

            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (DEBUG_EVENT) Log.d(TAG, "handleMessage " + msg);
            switch(msg.what) {
                case MSG_TRANSITION_TO:
                    handleTransitionTo((StateBase)msg.obj, (int)msg.arg1);
                    break;
                case MSG_POST_EVENT:
                    handlePostEvent((StateBase)msg.obj, (int)msg.arg1, (int)msg.arg2);
                    break;
                case MSG_TIMEOUT:
                    handlePostEvent(mCurrState, OtaEvent.EVENT_TIMEOUT, F3OtaStatus.STATUS_TIMEOUT);
                    break;
                case MSG_QUIT:
                    handleQuit();
                    break;
            }
        }

        /**
         * Records the destination immediately but defers the switch. If transitionTo(A) is
         * followed by transitionTo(B) within 200 ms, A's message no longer matches mDestState and
         * is discarded, so only B is entered.
         */
        void transitionTo(int state, int status) {
            StateBase destState = getStateProcess(state);
            if (DEBUG_EVENT) Log.d(TAG, "transitionTo destState = " + destState + ", status = " + status);
            mDestState = destState;

            Message msg = obtainMessage(MSG_TRANSITION_TO);
            msg.obj = (StateBase)destState;
            msg.arg1 = status;

            sendMessageDelayed(msg, TRANSITION_DELAY_TIME);
        }

        private StateBase getStateProcess(int state) {
            StateBase stateProcess = null;
            switch(state) {
                case F3OtaState.STATE_IDLE:
                    stateProcess = STATE_IDLE_PROCESS;
                    break;
                case F3OtaState.STATE_CONNECTING:
                    stateProcess = STATE_CONNECTING_PROCESS;
                    break;
                case F3OtaState.STATE_ENABLE_NOTIFICATION:
                    stateProcess = STATE_ENABLE_NOTIFICATION_PROCESS;
                    break;
                case F3OtaState.STATE_PREPRARE_DOWNLOAD:
                    stateProcess = STATE_PREPRARE_DOWNLOAD_PROCESS;
                    break;
                case F3OtaState.STATE_READY_FOR_DOWNLOAD:
                    stateProcess = STATE_READY_FOR_DOWNLOAD_PROCESS;
                    break;
                case F3OtaState.STATE_DATA_TRANSFER:
                    stateProcess = STATE_DATA_TRANSFER_PROCESS;
                    break;
                case F3OtaState.STATE_VERIFICATION:
                    stateProcess = STATE_VERIFICATION_PROCESS;
                    break;
                case F3OtaState.STATE_ABORT:
                    stateProcess = STATE_ABORT_PROCESS;
                    break;
                case F3OtaState.STATE_FINISH:
                    stateProcess = STATE_FINISH_PROCESS;
                    break;
            }
            // Unknown IDs, such as 6, resolve to the idle state instead of null.
            return (stateProcess != null) ? stateProcess : STATE_IDLE_PROCESS;
        }

        private void handlePostEvent(StateBase state, int event, int status) {
            Log.d(TAG, "handlePostEvent mDestState = " + mDestState + ", state = " + state + ", event = " + event + ", status = " + status);
            // The state receives the pending destination as well, so it can see which transition
            // is still in flight.
            state.handleEvent(mDestState, event, status);
        }

        private void handleTransitionTo(StateBase state, int status) {
            Log.d(TAG, "handleTransitionTo mDestState = " + mDestState + ", destState = " + state + ", mCurrState = " + mCurrState);
            if (state == mDestState) {
                StateBase currState;
                synchronized(mLock) {
                    currState = mCurrState;
                }
                // The old state exits before mCurrState changes, and the status is set before
                // enter, so enter can read the reason for the move.
                currState.exit();

                synchronized(mLock) {
                    mCurrState = state;
                }

                state.setStatus(status);
                state.enter();

                Log.d(TAG, "handleTransitionTo end mCurrState" + mCurrState);
            }
        }

        private void handleQuit() {
            // Ends the HandlerThread; any later message sent to this handler is not processed.
            StateMachine.this.getLooper().quit();
        }
    };
}
