/*
 * Binder interface that reports a Bluetooth device's pairing, connectability and connection state,
 * and lists the connected devices.
 */
package bluetooth.ipc;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;

public interface BluetoothDeviceService extends IInterface {

    boolean isConnectable(BluetoothDevice device);

    BluetoothDevice[] getConnectedDevices();
    boolean isPaired(BluetoothDevice device);
    int getConnectionState(BluetoothDevice device);
}
