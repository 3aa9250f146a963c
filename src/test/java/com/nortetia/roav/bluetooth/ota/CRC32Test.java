package com.nortetia.roav.bluetooth.ota;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CRC32Test {
    /** The firmware image check sums the upload with this CRC: it must be the standard CRC-32. */
    @Test
    public void matchesStandardCrc32() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data, data.length);
        // The check value of the standard CRC-32 for the nine ASCII digits "123456789".
        assertEquals(0xCBF43926, crc.getValue());

        byte[] all = new byte[256];
        // Every byte value appears exactly once in the input.
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        CRC32 ours = new CRC32();
        ours.update(all, all.length);
        java.util.zip.CRC32 ref = new java.util.zip.CRC32();
        ref.update(all);
        // java.util.zip gives the CRC as a non-negative long. The cast keeps its low 32 bits to
        // match this class's int value, which can be negative as in the literal above.
        assertEquals((int) ref.getValue(), ours.getValue());
    }
}
