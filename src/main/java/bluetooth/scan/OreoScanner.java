package bluetooth.scan;

import android.bluetooth.le.ScanSettings;

/**
 * LE scanner for Oreo and later: as LollipopScanner, but reports legacy and extended
 * advertisements on every PHY the adapter supports.
 */
public class OreoScanner extends LollipopScanner {

    public OreoScanner(ScanCallback callback) {
        super(callback);
    }

    @Override
    protected ScanSettings settings() {
        // setLegacy and setPhy exist only from API 26, so this class must only be used on Oreo or
        // later.
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setLegacy(false)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .build();
    }
}
