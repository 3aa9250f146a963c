/*
 * Converts between Java integers and little-endian byte runs, and builds the frames the transport
 * sends. Each frame has a 16-byte header made of a two-byte marker, the type, the total length and
 * two 32-bit operands, followed by an optional payload padded to a multiple of four.
 */
package bluz.transport;

public class BluzCodec {
    public static class IntCodec {
        public static short readShort(byte[] src, int offset) {
            // Little-endian: bytes 0x34 then 0x12 give 0x1234, and the short cast keeps the sign,
            // so 0xFF, 0xFF gives -1.
            return (short) (((src[offset + 1] & 255) << 8) + ((src[offset] & 255) << 0));
        }

        public static int readInt(byte[] src, int offset) {
            return (int)((src[offset + 3] & 255) << 24) + (int)((src[offset + 2] & 255) << 16) + (int)((src[offset + 1] & 255) << 8) + (int)((src[offset] & 255) << 0);
        }

        public static void writeInt(byte[] dest, int offset, int value) {
            int pos = offset;
            dest[pos++] = (byte)((value >> 0) & 0xFF);
            dest[pos++] = (byte)((value >> 8) & 0xFF);
            dest[pos++] = (byte)((value >> 16) & 0xFF);
            dest[pos] = (byte)((value >> 24) & 0xFF);
        }
    }

    public static class PacketBuilder {
        public static byte[] buildPacket(int type, int opA, int opB, byte[] bArr) {
            int len = 16 + (bArr != null ? bArr.length : 0);
            // Pads with zero bytes up to a multiple of four; a 5-byte payload gives 21, rounded up
            // to 24.
            if ((len & 3) != 0) {
                len += (4 - (len & 3));
            }
            byte[] buffer = new byte[len];
            byte[] out = buffer;
            out[0] = 1;
            out[1] = (byte) 254;
            // The type goes high byte first, unlike the length and the operands; the length field
            // holds only the low 16 bits of the padded size, and bytes 2 and 3 stay zero.
            out[4] = (byte) ((type >> 8) & 255);
            out[5] = (byte) ((type >> 0) & 255);
            short realLen = (short) buffer.length;
            out[6] = (byte) (realLen & 255);
            out[7] = (byte) ((realLen >> 8) & 255);
            IntCodec.writeInt(buffer, 8, opA);
            IntCodec.writeInt(buffer, 12, opB);
            if (bArr != null) {
                System.arraycopy(bArr, 0, buffer, 16, bArr.length);
            }
            return buffer;
        }
    }
}
