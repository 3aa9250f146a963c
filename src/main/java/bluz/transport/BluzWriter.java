package bluz.transport;

import com.actions.ibluz.factory.IBluzIO;

import java.io.IOException;

/**
 * Writes to and reads from a Bluz IO stream.
 */
public class BluzWriter {
    private IBluzIO io;
    private boolean open = true;

    public BluzWriter(IBluzIO io) {
        this.io = io;
    }

    /**
     * Any failure closes the writer for good; later send calls are ignored.
     */
    private void fail(Exception ex) {
        ex.printStackTrace();
        this.open = false;
    }

    public void send(byte[] bytes) {
        if (!open) return;
        try {
            io.flush();
            io.write(bytes);
            io.flush();
        } catch (Exception ex) {
            fail(ex);
        }
    }

    /**
     * Blocks until len bytes have arrived; out must hold at least len. A failure after the first
     * byte ends the read there: the count that arrived is returned, and an interrupt stays set.
     */
    public int readBytes(byte[] out, int len) throws IOException, InterruptedException {
        int i = 0;
        try {
            for ( ; i < len ; i++) {
                out[i] = (byte) io.read();
            }
        } catch (IOException | InterruptedException e) {
            if (i == 0) throw e;
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
        return i;
    }
}
