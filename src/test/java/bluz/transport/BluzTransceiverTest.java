/*
 * Exercises BluzTransceiver over an in-memory channel: the test queues device bytes that the
 * started transceiver reads, and inspects what it writes. One test checks that leading noise and
 * an unwanted frame are skipped before a good frame reaches the listener. Another checks that a
 * 1000-byte payload goes out as a 512-byte chunk, with the rest only after an acknowledgement
 * frame. The last checks that BluzDirect.fetch returns the bytes read before an interrupt and
 * leaves the interrupt flag set.
 */
package bluz.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.actions.ibluz.direct.BluzDirect;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.IBluzIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluzTransceiverTest {

    /** Device side of the channel: bytes queued here are read by the transceiver. */
    private static class Channel implements IBluzIO {
        /**
         * Each byte is held as 0..255; take() in read blocks until the test feeds more, so the
         * transceiver simply waits on an empty queue.
         */
        final BlockingQueue<Integer> in = new LinkedBlockingQueue<>();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void feed(byte[] bytes) {
            // Masking keeps bytes unsigned: 0xFE, which is -2 as a byte, is queued as 254, so the
            // shifts in readShort and readInt build the right value.
            for (byte b : bytes) in.add(b & 0xFF);
        }

        /**
         * Synchronized with write, since the transceiver writes from its own thread while the test
         * reads the total.
         */
        synchronized byte[] written() {
            return out.toByteArray();
        }

        @Override public synchronized void write(byte[] data) { out.write(data, 0, data.length); }
        @Override public void flush() { }
        @Override public int read() throws InterruptedException { return in.take(); }
        /**
         * Big-endian: bytes 0x12 then 0x34 give 0x1234.
         */
        @Override public short readShort() throws InterruptedException { return (short) ((read() << 8) | read()); }
        /**
         * Masking the low half stops a negative short from sign-extending over the high half:
         * shorts 1 and -1 give 0x0001FFFF.
         */
        @Override public int readInt() throws InterruptedException { return (readShort() << 16) | (readShort() & 0xFFFF); }
        @Override public int read(byte[] b, int off, int len) throws InterruptedException {
            for (int i = 0; i < len; i++) b[off + i] = (byte) read();
            return len;
        }
    }

    /**
     * Builds a 16-byte header: bytes 0 and 1 fixed, key big-endian in 4 and 5, total length low
     * byte first in 6 and 7, arg1 at 8 and arg2 at 12 in BluzCodec's int layout, payload from 16.
     * A 6-byte payload gives a 22-byte frame with 22 in byte 6 and 0 in byte 7.
     */
    private static byte[] frame(int key, int arg1, int arg2, byte[] payload) {
        byte[] f = new byte[16 + payload.length];
        f[0] = 1;
        f[1] = (byte) 0xFE;
        f[4] = (byte) (key >> 8);
        f[5] = (byte) key;
        f[6] = (byte) f.length;
        f[7] = (byte) (f.length >> 8);
        BluzCodec.IntCodec.writeInt(f, 8, arg1);
        BluzCodec.IntCodec.writeInt(f, 12, arg2);
        System.arraycopy(payload, 0, f, 16, payload.length);
        return f;
    }

    /** Noise before a frame and frames of an unknown kind are skipped; the next good frame arrives whole. */
    @Test
    public void resynchronisesAndDeliversOnlyValidFrames() throws Exception {
        Channel channel = new Channel();
        BluzTransceiver transceiver = new BluzTransceiver(channel);
        BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        transceiver.setListener((key, arg1, arg2, data) -> received.add(new Object[] {key, arg1, arg2, data}));
        transceiver.start();

        // Three noise bytes come first, then an empty frame of key 0x6000, then the frame the
        // listener should get.
        channel.feed(new byte[] {0x33, 0x01, 0x02});
        channel.feed(frame(0x6000, 0, 0, new byte[0]));
        byte[] command = {0x0D, 0x06, 0x03, 0x02, 0x01, 0x0E};
        channel.feed(frame(0x4181, 7, -1, command));

        Object[] got = received.poll(5, TimeUnit.SECONDS);
        assertEquals(0x4181, got[0]);
        assertEquals(7, got[1]);
        assertEquals(-1, got[2]);
        assertArrayEquals(command, (byte[]) got[3]);
        // Nothing else may follow: neither the noise nor the 0x6000 frame reaches the listener.
        assertEquals(null, received.poll(200, TimeUnit.MILLISECONDS));
    }

    /** A payload of 600 bytes or more goes out in chunks, each only after the device acknowledges the last. */
    @Test
    public void sendsLargePayloadInAcknowledgedChunks() throws Exception {
        Channel channel = new Channel();
        BluzTransceiver transceiver = new BluzTransceiver(channel);
        transceiver.start();
        byte[] payload = new byte[1000];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        // The full expected byte stream is built by the same codec, to compare against what
        // arrives in pieces.
        byte[] whole = BluzCodec.PacketBuilder.buildPacket(0x5300, 1, 2, payload);

        transceiver.send(0x5300, 1, 2, payload);
        // Gives the transceiver time to write; exactly 512 bytes shows it stopped after the first
        // chunk.
        Thread.sleep(200);
        byte[] first = channel.written();
        assertEquals(512, first.length);

        // An empty 0x5200 frame acts as the acknowledgement that releases the remaining bytes.
        channel.feed(frame(0x5200, 0, 0, new byte[0]));
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until at least the whole packet is written; only that
        // prefix is compared.
        while (channel.written().length < whole.length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        byte[] all = channel.written();
        byte[] sent = new byte[whole.length];
        System.arraycopy(all, 0, sent, 0, sent.length);
        assertArrayEquals(whole, sent);
    }

    /** A direct read cut short by an interrupt hands over the bytes that came, and the interrupt stays set. */
    @Test
    public void directFetchKeepsTheBytesReadBeforeAnInterrupt() {
        Channel io = new Channel() {
            @Override public int read() throws InterruptedException {
                // Throws once the three fed bytes are used up, as an interrupt would mid-read.
                if (in.isEmpty()) throw new InterruptedException();
                return super.read();
            }
        };
        io.feed(new byte[] {7, 8, 9});
        // Every method of this proxy device returns the channel, whatever BluzDirect asks it for.
        IBluzDevice device = (IBluzDevice) Proxy.newProxyInstance(IBluzDevice.class.getClassLoader(),
                new Class<?>[] {IBluzDevice.class}, (proxy, method, args) -> io);
        byte[] buffer = new byte[8];

        assertEquals(3, new BluzDirect(null, device).fetch(buffer, 8));
        assertArrayEquals(new byte[] {7, 8, 9}, Arrays.copyOf(buffer, 3));
        // Thread.interrupted also clears the flag, so this both shows fetch left it set and keeps
        // it from reaching later tests.
        assertTrue(Thread.interrupted());
    }
}
