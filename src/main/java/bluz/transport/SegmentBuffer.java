package bluz.transport;

/**
 * A large frame sent in chunks: the whole packet is built once, each chunk is handed out until
 * the device acknowledges it, then the buffer advances past it.
 */
public class SegmentBuffer {
    /**
     * A 1300-byte packet goes out as chunks of 512, 512 and 276 bytes.
     */
    private static final int CHUNK_SIZE = 512;

    private final byte[] packet;
    private int offset = 0;

    public SegmentBuffer(int key, int arg1, int arg2, byte[] payload) {
        packet = BluzCodec.PacketBuilder.buildPacket(key, arg1, arg2, payload);
    }

    public boolean isComplete() {
        return offset >= packet.length;
    }

    /**
     * Returns the same chunk until advance is called; once complete it returns an empty array.
     */
    public byte[] nextChunk() {
        int len = Math.min(CHUNK_SIZE, packet.length - offset);
        byte[] chunk = new byte[len];
        System.arraycopy(packet, offset, chunk, 0, len);
        return chunk;
    }

    /**
     * sent must be the length of the acknowledged chunk, or the next chunk starts at the wrong
     * offset.
     */
    public void advance(int sent) {
        offset += sent;
    }
}
