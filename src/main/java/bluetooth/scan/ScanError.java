package bluetooth.scan;

/**
 * Why a scan could not run.
 */
public enum ScanError {
    /**
     * Also used when there is no adapter or no LE scanner.
     */
    BLUETOOTH_OFF,
    /**
     * The platform's error code is not passed on.
     */
    SCAN_FAILED
}
