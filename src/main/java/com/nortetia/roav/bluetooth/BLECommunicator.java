package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.bluetooth.util.Data;
import com.nortetia.roav.bluetooth.util.DataSender;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to one characteristic of the connected gatt: sends go through the shared DataSender queue
 * keyed by the characteristic UUID, notified bytes go to the registered receivers. BasicBleService
 * rebinds it (onGattChanged) after every discovery and unbinds it (null, null) on clearData.
 */
public class BLECommunicator {

    /** Client Characteristic Configuration descriptor, written to switch notifications on. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mCharacteristicUUID;
    private final DataSender mDataSender;
    /**
     * Copy-on-write so a receiver may register or drop itself while a notification is being
     * delivered; the loop below walks a snapshot.
     */
    private final List<BytesReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public BLECommunicator(String characteristicUUID, DataSender dataSender) {
        mCharacteristicUUID = characteristicUUID;
        mDataSender = dataSender;
    }

    /**
     * Binds the communicator to a new gatt and its characteristic; a notifying characteristic gets
     * its notifications switched on through the queue.
     */
    public void onGattChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Runs before the null check, so an unbind with (null, null) still reaches the sender.
        mDataSender.updateGatt(gatt, characteristic);
        if (gatt != null && characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            // Queued with insertFirst, unlike the sends below, which use enqueue; type 3 carries
            // the descriptor UUID.
            mDataSender.insertFirst(mCharacteristicUUID, new Data(3, CLIENT_CHARACTERISTIC_CONFIG));
        }
    }

    public void onDataReceive(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A characteristic without a value reaches no receiver.
        if (value == null) return;
        BTLog.i("[ble] receive " + value.length + " bytes on " + mCharacteristicUUID);
        for (BytesReceiver receiver : mReceivers) {
            receiver.onReceive(value);
        }
    }

    public void receiveBytes(BytesReceiver receiver) {
        // A receiver registered twice still gets each notification only once.
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void drop(BytesReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void sendBytes(byte[] bytes) {
        // Type 2 queues the raw array for this characteristic.
        mDataSender.enqueue(mCharacteristicUUID, new Data(2, bytes));
    }

    public void sendString(String value) {
        // Type 0 queues the string for this characteristic.
        mDataSender.enqueue(mCharacteristicUUID, new Data(0, value));
    }

    /**
     * Counts only the items queued under this characteristic's UUID.
     */
    public int getNeedSendDataSize() {
        return mDataSender.getNeedSendDataSize(mCharacteristicUUID);
    }
}
