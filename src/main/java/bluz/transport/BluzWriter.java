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
     * Blocks until len bytes have arrived; out must hold at least len.
     */
    public void readBytes(byte[] out, int len) throws IOException, InterruptedException {
        for (int i = 0 ; i < len ; i++) {
            out[i] = (byte) io.read();
        }
    }
}
