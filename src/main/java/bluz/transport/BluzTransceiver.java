/*
 * Runs a framed, two-way link over an IBluzIO stream. A reader thread, started by start(), scans
 * for the marker, checks the key and reads the length and two operands. It then either hands the
 * payload to the listener or, on a frame of kind 0x5200, moves the outgoing segmented transfer on.
 * Sends and the 500 ms retry timer share one scheduler thread, and any exception passed to onError
 * clears running, which ends the reader loop and turns send and write into no-ops.
 */
package bluz.transport;

import android.util.Log;

import com.actions.ibluz.factory.IBluzIO;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Main Bluz transport/framing class.
 * Handles:
 * - frame parsing/building
 * - raw read/write loop
 * - listener callbacks
 * - segmented transmission timeout and retry
 */
public class BluzTransceiver implements BluzLink {
    private static final String TAG = "BluzTransceiver";

    ReceiveListener listener = null;
    IBluzIO io = null;
    private boolean running = true;
    private boolean rawMode = false;
    private SegmentBuffer segment = null;
    private boolean segmentMode = false;
    private int retryCount = 0;
    /**
     * The chunk last sent in a segmented transfer. timeoutTask resends it, and the next
     * writeSegment advances the segment by its length before taking a new chunk; null means
     * nothing is outstanding.
     */
    private byte[] pending;
    private volatile ScheduledFuture<?> timeoutFuture;

    /**
     * Fires 500 ms after each scheduleRetry and resends while retryCount is below 3. A chunk sent
     * at 0 ms is resent at 500, 1000 and 1500 ms, and if no 0x5200 frame arrives, the run at 2000
     * ms only logs and arms nothing further.
     */
    private final Runnable timeoutTask = new Runnable() {
        public synchronized void run() {
            if (retryCount >= 3) {
                notifyFail();
            } else {
                try {
                    synchronized (timeoutTask) {
                        scheduleRetry();
                    }
                    Log.i(TAG, "segment timeout");
                    retryCount++;
                } catch (Exception e) {
                    notifyFail();
                }
            }
        }
    };

    /**
     * The field positions match PacketBuilder: marker, a discarded 16-bit field, key, a 16-bit
     * length that counts the 16 header bytes, and two little-endian ints. A failed marker or key
     * check resumes scanning at the next byte.
     */
    private Thread readerThread = new Thread(new Runnable() {
        public void run() {
            while (running) {
                try {
                    if (!readHeader()) {
                        Log.i(TAG,"pollThread run: not valid head");
                        continue;
                    }
                    short key = io.readShort();
                    if (!validateKey(key)) {
                        Log.i(TAG,"pollThread run: not valid key "+key);
                        continue;
                    }
                    byte[] buffer = new byte[4];
                    byte[] data = new byte[0];
                    io.read(buffer, 0, 2);
                    int len = BluzCodec.IntCodec.readShort(buffer, 0);
                    io.read(buffer, 0, 4);
                    int arg1 = BluzCodec.IntCodec.readInt(buffer, 0);
                    io.read(buffer, 0, 4);
                    int arg2 = BluzCodec.IntCodec.readInt(buffer, 0);
                    // A 0x5200 frame only advances the outgoing segment; no payload is read for
                    // it.
                    if (isFinal(key)) {
                        writeSegment();
                        continue;
                    }

                    // 20736 and 16640 are 0x5100 and 0x4100, the same keys send leaves out of its
                    // log; outside raw mode validateKey already rejects 0x51xx keys.
                    if ((key != 20736) && (key != 16640)) {
                        Log.v(TAG,"key:"+key);
                        Log.v(TAG,"length:"+len);
                        Log.v(TAG,"arg1:"+arg1);
                        Log.v(TAG,"arg2:"+arg2);
                    }

                    // A length field of 24 gives an 8-byte payload, which includes any zero
                    // padding; a length of 16 or less leaves data empty.
                    len -= 16;

                    if (((short) len) > 0) {
                        data = new byte[((short)len)];
                        readPayload(data);
                    }
                    if (listener != null){
                        listener.onReceive(key,arg1,arg2,data);
                    }
                } catch (Exception e) {
                    Log.w(TAG,"run Exception");
                    onError(e);
                }
            }
        }
    });

    /**
     * Clears the retry count and cancels the timer under the timeoutTask lock, then either sends
     * the next chunk with a new timer or drops a finished segment.
     */
    private void writeSegment() {
        Log.d(TAG, "writeSegment() called with: ");
        synchronized (timeoutTask) {
            retryCount = 0;
            if (timeoutFuture != null) timeoutFuture.cancel(false);
        }
        if (segment != null && !segment.isComplete()) {
            if (pending != null) {
                segment.advance(pending.length);
            }
            pending = segment.nextChunk();
            scheduleRetry();
        } else {
            pending = null;
            segment = null;
        }
    }

    private void writeByte(byte b) {
        notifySent(false, new byte[]{
                (byte) ((b) & 0xFF)
        });
    }

    private void onError(Exception e) {
        e.printStackTrace();
        running = false;
    }

    /**
     * Reads a byte at a time so that a mismatch loses only that byte.
     */
    private boolean readHeader() {
        try {

            int b1 = io.read();
            writeByte((byte) (b1 & 255));
            if (b1 != 1) {
                return false;
            }
            int b2 = io.read();
            writeByte((byte) (b2 & 255));
            if (b2 != 254) {
                return false;
            }
            writeShort(io.readShort());
            return true;
        } catch (Exception e) {
            onError(e);
            return false;
        }
    }

    private void writeShort(short i) {
        notifySent(false, new byte[]{
                (byte) ((i) & 0xFF), (byte) ((i >> 8) & 0xFF)
        });
    }


    private void notifySent(boolean fromUser, final byte[] bytes) {
    }

    /**
     * Outside raw mode the high byte must be 0x41 or 0x52, so 0x4105 passes and 0x5100 fails.
     */
    private boolean validateKey(int key) {
        if (rawMode) {
            return true;
        }
        writeShort((short) key);
        int kind = key & 65280;
        if (kind != 16640 && kind != 20992) {
            Log.e(TAG,"key:"+key);
            return false;
        }
        return true;
    }

    private ScheduledThreadPoolExecutor poll;

    public BluzTransceiver(IBluzIO inIo) {
        this(inIo, false);
    }

    /**
     * The reader thread is not started here; start() must be called exactly once, since
     * Thread.start throws on a second call.
     */
    public BluzTransceiver(IBluzIO inIo, boolean raw) {
        io = inIo;
        rawMode = raw;
        this.poll = new ScheduledThreadPoolExecutor(1);
        notifySent(true, null);
    }

    private boolean isFinal(int key) {
        int kind = key & 65280;
        return kind == 20992;
    }

    private void notifyFail() {
        Log.e(TAG,"segment notifyFail");
    }

    private void readPayload(byte[] payload) throws IOException, InterruptedException {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) io.read();
        }
        notifySent(false, payload);
    }

    /**
     * The single executor thread keeps writes in submission order so they never interleave.
     */
    private void sendAsync(final byte[] bytes) {
        poll.execute(new Runnable() {
            public void run() {
                try {
                    io.flush();
                    io.write(bytes);
                    io.flush();
                } catch (Exception ex) {
                    onError(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    private void scheduleRetry() {
        resend();
        timeoutFuture = poll.schedule(timeoutTask, 500, TimeUnit.MILLISECONDS);
    }

    private void resend() {
        if (pending != null) {
            sendAsync(pending);
        }
    }

    public void start() {
        Log.d(TAG, "start() called with: ");
        readerThread.start();
    }



    /**
     * Payloads under 600 bytes go as one packet unless segment mode is on, and larger ones are
     * always segmented. Clearing pending keeps writeSegment from advancing the new buffer, which
     * replaces any transfer already in progress.
     */
    public void send(int key, int arg1, int arg2, byte[] payload) {
        if (!running) return;
        try {
            if ((key != 0x5100) && (key != 0x4100)) {
                Log.i(TAG,"send key:"+key);
            }
            if (!segmentMode) {
                if (payload == null || payload.length < 600) {
                    sendAsync(BluzCodec.PacketBuilder.buildPacket(key, arg1, arg2, payload));
                    return;
                }
            }
            segment = new SegmentBuffer(key, arg1, arg2, payload);
            pending = null;
            writeSegment();
        } catch (Exception e) {
            onError(e);
        }
    }
    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void setSegmentMode(boolean b) {
        segmentMode = b;
    }

    public void write(byte[] bytes) {
        if (!running) return;
        try {
            sendAsync(bytes);
        } catch (Exception e) {
            onError(e);
        }
    }


}
