/*
 * Serializes writes to a connected BLE GATT device. Callers queue Data under a key, and one item
 * at a time is written to the characteristic whose UUID string equals that key. enqueue and
 * insertFirst fill the per-key deques, and updateGatt installs the gatt and registers
 * characteristics. Each time a write or descriptor write starts, the ready flag blocks further
 * sends until nextDataSendForce is called, so the owner's GATT callback must call it after each
 * write completes. Characteristic writes run on the main thread.
 */
package com.nortetia.roav.bluetooth.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.nortetia.adapt.level.CheckPermission;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * DataSender Send {@link Data} contains {@link BluetoothGattCharacteristic} by {@link BluetoothGatt}.
 * <p>Method {@link DataSender#updateGatt(BluetoothGatt, BluetoothGattCharacteristic)}
 * & {@link DataSender#nextDataSendForce()} must be called correctly</p>
 */
public class DataSender {

    /**
     * Only keys that also appear among the registered characteristics are ever sent; items under
     * any other key stay queued.
     */
    private Map<String, Deque<Data>> mDataSendQueue = new HashMap<>(); // 列表 序列化标识符触发的数据发送队列
    private Map<String, BluetoothGattCharacteristic> mGattCharacteristics; // 特征列表
    private BluetoothGatt mGatt; // 设备
    /**
     * Cleared each time a write is started and set again only by nextDataSendForce or
     * resetSendFlag; while it is false, new items just accumulate.
     */
    private boolean mReadyForSendFlag = true; // 是否准备好发送
    private Handler mMainThreadHandler;

    public DataSender() {
        mGattCharacteristics = new HashMap<>();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 加入数据到队尾
     *
     * @param msgid 数据序列化Id，和特征名称对应
     * @param data 需要发送的数据
     */
    public synchronized void enqueue(String msgid, Data data) {
        BTLog.i("enqueue :" + data);
        if (!mDataSendQueue.containsKey(msgid)) {
            mDataSendQueue.put(msgid, new ArrayDeque<Data>());
        }
        mDataSendQueue.get(msgid).add(data);
        nextDataSendOrWait();
    }

    /**
     * 加入数据到队首
     *
     * @param msgid 数据序列化Id，和特征名称对应
     * @param data 需要发送的数据
     */
    public synchronized void insertFirst(String msgid, Data data) {
        BTLog.i("insertFirst :" + data);
        if (!mDataSendQueue.containsKey(msgid)) {
            mDataSendQueue.put(msgid, new ArrayDeque<Data>());
        }
        // The item moves to the head of its own key's deque only, so an older head in another
        // deque is still sent first.
        mDataSendQueue.get(msgid).addFirst(data);
        nextDataSendOrWait();
    }

    /**
     * update gatt & characteristic into it
     *
     * @param gatt           that current connected
     * @param characteristic that to be updated
     */
    public synchronized void updateGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BTLog.i("updateGatt " + (gatt == null) + "characteristic" + (characteristic == null));
        mGatt = gatt;
        // A null gatt drops every characteristic but keeps the queued data, so nothing is sent
        // until characteristics are registered again. Registering does not start a send by itself;
        // the next enqueue or nextDataSendForce does.
        if (gatt == null) {
            mGattCharacteristics.clear();
        } else {
            if (characteristic != null) {
                mGattCharacteristics.put(characteristic.getUuid().toString(), characteristic);
            }
        }
    }

    /**
     * 强制准备好并且触发下一次发送事件
     */
    public synchronized void nextDataSendForce() {
        BTLog.i("nextDataSendForce");
        mReadyForSendFlag = true;
        nextDataSendOrWait();
    }

    /**
     * Unlike nextDataSendForce, this starts no send and is not synchronized, so queued items wait
     * for the next enqueue or force call.
     */
    public void resetSendFlag() {
        mReadyForSendFlag = true;
    }

    /**
     * 移除队列中的所有数据
     *
     * @param msgid 数据序列化Id，和特征名称对应
     */
    @SuppressWarnings("unused")
    public synchronized void drop(String msgid) {
        if (mDataSendQueue.containsKey(msgid)) {
            Deque<Data> q = mDataSendQueue.get(msgid);
            q.clear();
        }
    }

    /**
     * send the data or wait if not ready.
     */
    private void nextDataSendOrWait() {
        BTLog.i("nextDataSendOrWait rfs" + mReadyForSendFlag + "mGatt:" + (mGatt == null) + "mdsq" + mDataSendQueue.isEmpty() + "mgc" + mGattCharacteristics.isEmpty());
        // A map that holds only empty deques passes this check; that case ends at the null check
        // after the selection loop.
        if (!mReadyForSendFlag || mGatt == null
                || mDataSendQueue.isEmpty() || mGattCharacteristics.isEmpty()) {
            return; // 关键判断语句，必须满足发送情形
        }

        Data data2Sent = null;
        BluetoothGattCharacteristic charc = null;

        // 根据时间戳选择最早的数据
        for (String key : mDataSendQueue.keySet()) {
            if (!mGattCharacteristics.containsKey(key)) {
                continue;
            }
            BluetoothGattCharacteristic c = mGattCharacteristics.get(key);
            if (c == null) {
                continue;
            }
            Data d = mDataSendQueue.get(key).peekFirst();
            if (d == null)
                continue;
            // The comparison is strict, so among heads with equal timestamps the first key in
            // HashMap iteration order wins. For example, with heads at 100 ms and 50 ms, the 50 ms
            // item is chosen whatever its key.
            if (data2Sent != null && d.timeInMilliseconds >= data2Sent.timeInMilliseconds) {
                continue;
            }
            data2Sent = d;
            charc = c;
        }
        BTLog.i("data2Sent" + data2Sent);
        if (data2Sent == null) {
            return;
        }
        // 数据弹出队列
        for (String key : mDataSendQueue.keySet()) {
            Deque<Data> q = mDataSendQueue.get(key);
            // An identity comparison against each head finds the deque that owns the chosen item
            // and removes exactly that one item.
            if (data2Sent == q.peekFirst()) {
                q.removeFirst();
                break;
            }
        }
        final BluetoothGattCharacteristic characteristic = charc; // 特征
        // 向蓝牙设备发送数据
        writeData(characteristic, data2Sent);
    }

    private void writeData(final BluetoothGattCharacteristic characteristic, Data data2Sent) {
        switch (data2Sent.type) {
            case 0: // 字符串
                characteristic.setValue((String) data2Sent.value);
                BTLog.i("[ble] send string : " + data2Sent + "uid:" + characteristic.getUuid());
                break;

            case 1: // 整数
                // Encodes the Integer as a single unsigned byte at offset 0.
                characteristic.setValue((Integer) data2Sent.value, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                BTLog.i("[ble] send: int" + data2Sent + "uid:" + characteristic.getUuid());
                break;
            case 2: // 字节数组
                characteristic.setValue((byte[]) data2Sent.value);
                BTLog.i("[ble] send: bytes" + data2Sent + "uid:" + characteristic.getUuid());
                break;
            case 3: // 开启通知
                if (!CheckPermission.checkBlueConnectPermission())
                    return;
                // The value holds a descriptor UUID. Notification is enabled locally, and then the
                // descriptor write is issued on the calling thread instead of being posted.
                mGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor((UUID) data2Sent.value);
                if (descriptor == null) {
                    BTLog.i("[ble] send descriptor is null " + characteristic.getUuid());
                    // Nothing was written, so forcing the next send keeps the queue moving. This
                    // re-enters the sender while the lock is held, which Java monitors allow
                    // because they are reentrant.
                    nextDataSendForce();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mGatt.writeDescriptor(descriptor);
                // Blocks the next item until the descriptor-write callback calls
                // nextDataSendForce.
                mReadyForSendFlag = false;
                BTLog.i("[ble] send: notify" + characteristic.getUuid());
                return; // !IMPORTANT

            default:
                // An unrecognized type is logged and still falls through to writing the
                // characteristic with whatever value it already holds.
                BTLog.i("[ble] send: notify not the type");
        }

        // 发送数据到当前连接的设备
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The gatt is checked again inside the runnable because updateGatt(null) may run
                // between posting and execution.
                if (mGatt != null) {
                    if (!CheckPermission.checkBlueConnectPermission())
                        return;
                    mGatt.writeCharacteristic(characteristic);
                }
            }
        });
        // The flag is cleared right after posting, so it is already false before a posted write
        // runs on the main thread.
        mReadyForSendFlag = false;
    }

    /**
     * 运行在主线程
     *
     * @param r 线程
     */
    private void runOnUIThread(Runnable r) {
        // Runs inline when already on the main thread; any other thread posts to the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            mMainThreadHandler.post(r);
        }

    }

    /**
     * 获取队列中待发送数据的数量
     *
     * @param uuid 数据序列化Id，和特征名称对应
     * @return 数据Size
     */
    public synchronized int getNeedSendDataSize(String uuid) {
        if (mDataSendQueue == null) return 0;
        Queue<?> queueList = mDataSendQueue.get(uuid);
        if (queueList == null) return 0;
        return queueList.size();
    }

    /**
     * 清空队列中的数据
     */
    public synchronized void clearData() {
        // Only empties the deques; the keys, the characteristics and the ready flag are left
        // unchanged.
        for (Map.Entry<String, Deque<Data>> dataDequeEntry : mDataSendQueue.entrySet()) {
            Queue<Data> queueList = dataDequeEntry.getValue();
            if (queueList == null) continue;
            queueList.clear();
        }
    }
}
