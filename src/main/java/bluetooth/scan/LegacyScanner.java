/*
 * Runs Bluetooth LE discovery through the adapter's startLeScan/stopLeScan API and relays each
 * advertisement to the ScanCallback given at construction. The adapter is looked up once in the
 * constructor. When no adapter was returned, start reports BLUETOOTH_OFF through the callback
 * instead of scanning, and stop clears the inherited scanning flag before stopping.
 */
package bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

public class LegacyScanner extends ScannerBase {
    private static final String TAG = "LegacyScanner";
    public BluetoothAdapter adapter = null;
    private ScanCallback callback = null;
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onDeviceFound(device, rssi, scanRecord);
        }
    };

    public LegacyScanner(Context context, ScanCallback callback) {
        this.callback = callback;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

        @Override
    public void start() {
        if (adapter != null) {
            // The boolean result of startLeScan becomes the scanning flag, so a refused start
            // leaves scanning false.
            scanning = adapter.startLeScan(scanCallback);
            Log.i(TAG, "mBluetooth.startLeScan() " + scanning);
        } else {
            callback.onScanError(ScanError.BLUETOOTH_OFF);
        }
    }

    @Override
    public void stop() {
        scanning = false;
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }
}
