package bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.Collections;

/**
 * LE scanner on the BluetoothLeScanner API (Lollipop to Nougat): low-latency scan without filters.
 */
public class LollipopScanner extends ScannerBase {
    /**
     * Receives every result and every error of this scanner.
     */
    protected final ScanCallback callback;
    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record reaches the callback with null data.
            callback.onDeviceFound(result.getDevice(), result.getRssi(),
                    result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Cleared before the error is reported, so the callback already sees no scan running.
            scanning = false;
            callback.onScanError(ScanError.SCAN_FAILED);
        }
    };

    public LollipopScanner(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Overridden by OreoScanner; start() reads it on every call.
     */
    protected ScanSettings settings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    @Override
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, a disabled adapter and no LE scanner are all reported as BLUETOOTH_OFF, and
        // scanning stays false.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanError(ScanError.BLUETOOTH_OFF);
            return;
        }
        // An empty filter list reports every advertisement in range.
        scanner.startScan(Collections.emptyList(), settings(), leCallback);
        scanning = true;
    }

    @Override
    public void stop() {
        // Cleared first, so scanning is false even when the adapter is off and stopScan cannot be
        // reached.
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(leCallback);
        }
    }
}
