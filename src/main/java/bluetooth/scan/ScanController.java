/*
 * Picks one scanner by the running API level: OreoScanner from Oreo on, LollipopScanner from
 * Lollipop up to Oreo, and otherwise LegacyScanner, the only one here that takes the Context.
 * start and stop just forward to that scanner.
 */
package bluetooth.scan;

import android.content.Context;
import android.os.Build;

public class ScanController {
    private static final String TAG = "ScanController";
    public ScannerBase scanner;

    public ScanController(Context context, ScanCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanner = new OreoScanner(callback);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanner = new LollipopScanner(callback);
            } else {
                scanner = new LegacyScanner(context, callback);
            }
        }
    }

    public void start() {
        scanner.start();
    }

    public void stop() {
        scanner.stop();
    }
}
