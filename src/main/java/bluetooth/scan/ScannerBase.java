package bluetooth.scan;

/**
 * A Bluetooth-LE scanner that can be started and stopped; scanning tells whether a scan runs.
 */
public abstract class ScannerBase {
    /**
     * True only after a scan was started; stop and a scan failure clear it.
     */
    protected boolean scanning = false;

    public abstract void start();

    public abstract void stop();
}
