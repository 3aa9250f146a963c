/*
 * Receives discovered devices with their RSSI and raw advertisement, or scan errors.
 */
package bluetooth.scan;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanError(ScanError error);
}
