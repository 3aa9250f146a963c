package ota.firmware;

/**
 * One firmware part as the OTA handshake describes it: its id, the size of its data, the size of
 * the partition it goes to (from the part config), where its data starts in its source, and the
 * 16-bit checksum of its data.
 */
public class PartInfo {
    private final byte partId;
    private final int size;
    /**
     * Comes from the part config, not from the image, so it can differ from size.
     */
    private final int partSize;
    private final int offset;
    /**
     * Stored as a signed short. Compare as partCheckSum & 0xFFFF when a value may be above 0x7FFF.
     */
    private final short partCheckSum;

    public PartInfo(byte partId, int size, int partSize, int offset, short partCheckSum) {
        this.partId = partId;
        this.size = size;
        this.partSize = partSize;
        this.offset = offset;
        this.partCheckSum = partCheckSum;
    }

    public byte getPartId() {
        return partId;
    }

    /** Bytes of the part's data. */
    public int getSize() {
        return size;
    }

    /** Bytes of the partition the part is written to. */
    public int getPartSize() {
        return partSize;
    }

    /** Where the part's data starts in its source. */
    public int getOffset() {
        return offset;
    }

    /** The address sent in the handshake: the part's start in its source. */
    public int getPartAddress() {
        return offset;
    }

    public short getPartCheckSum() {
        return partCheckSum;
    }
}
