/*
 * Byte-array helpers for the checksum, merge and OTA packet code: hex and colon-separated
 * formatting, zero-padding to a four-byte multiple, concatenation, and access to 16- and 32-bit
 * values, little-endian in ByteConverter and big-endian in readShortBigEndian. Apart from
 * toMacString, ranges are not checked, so an offset or length past the array end throws
 * ArrayIndexOutOfBoundsException.
 */
package app.firmware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Objects;

public class ByteUtils {

    public static <T> T checkNotNull(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }

    /**
     * Formats the first len bytes as two-digit hex separated by single spaces, e.g. {0x0A, (byte)
     * 0xFF} with len 2 gives "0A FF", and len 0 gives an empty string. Masking with 0xff before
     * the shift keeps a negative byte from sign-extending into an out-of-range index.
     */
    public static String toHexString(byte[] bytes, int len) {
        String _digitsLowerString = "0123456789ABCDEF";
        char[] digitsLower = _digitsLowerString.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(digitsLower[(bytes[i] & 0xff) >> 4]).append(digitsLower[bytes[i] & 0x0f]).append(' ');
        }
        return sb.toString().trim().toUpperCase(Locale.US);
    }
    /**
     * Same format for len bytes starting at offset; len comes before offset in the parameter list.
     */
    public static String toHexStringRange(byte[] bytes, int len, int offset) {
        String _digitsLowerString = "0123456789ABCDEF";
        char[] digitsLower = _digitsLowerString.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            sb.append(digitsLower[(bytes[i] & 0xff) >> 4]).append(digitsLower[bytes[i] & 0x0f]).append(' ');
        }
        return sb.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * Rounds the length up to a multiple of four with trailing zeros, e.g. 5 bytes become 8. A new
     * array is returned even when the length is already aligned.
     */
    public static byte[] padToFourBytes(byte[] data) {
        byte[] target = new byte[data.length % 4 != 0 ? data.length + (4 - data.length % 4) : data.length];
        System.arraycopy(data, 0, target, 0, data.length);
        return target;
    }

    public static byte[] concat(byte[] dom, byte[] sub){
        byte[] result = new byte[dom.length + sub.length];
        System.arraycopy(dom, 0, result, 0, dom.length);
        System.arraycopy(sub, 0, result, dom.length, sub.length);
        return result;
    }

    /**
     * Formats six bytes from start as colon-separated hex, e.g. "0A:1B:2C:3D:4E:5F", and returns
     * an empty string when fewer than six bytes remain.
     */
    public static String toMacString(byte[] srcArr, int start) {
        int len = 6;
        int end = start+len;
        if(end>srcArr.length)return "";
        String _digitsLowerString = "0123456789ABCDEF";
        char[] digitsLower = _digitsLowerString.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(digitsLower[(srcArr[i] & 0xff) >> 4]).append(digitsLower[srcArr[i] & 0x0f]);
            if(i!=end-1)sb.append(':');
        }
        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static class ByteConverter {

        public static int readInt(byte[] target) {
            return readIntAt(target, 0);
        }

        /**
         * Least significant byte first: bytes 78 56 34 12 read as 0x12345678.
         */
        public static int readIntAt(byte[] target, int offset) {
            return (target[offset + 3] & 0xff) << 24
                   | (target[offset + 2] & 0xff) << 16
                   | (target[offset + 1] & 0xff) << 8
                   | (target[offset] & 0xff);
        }


        public static short readShort(byte[] target) {
            return readShortAt(target, 0);
        }

        public static short readShortAt(byte[] target, int offset) {
            return (short) ((target[offset + 1] & 0xff) << 8
                            | (target[offset] & 0xff));
        }

        public static void writeInt(byte[] targetArr, int offset, int value) {
            targetArr[offset + 0] = (byte) (value >> 0 & 0xff);
            targetArr[offset + 1] = (byte) (value >> 8 & 0xff);
            targetArr[offset + 2] = (byte) (value >> 16 & 0xff);
            targetArr[offset + 3] = (byte) (value >> 24 & 0xff);
        }

        public static void writeShort(byte[] targetArr, int offset, short value) {
            targetArr[offset + 0] = (byte) (value >> 0 & 0xff);
            targetArr[offset + 1] = (byte) (value >> 8 & 0xff);
        }

        /**
         * Returns the value high byte first, e.g. 0x12345678 gives 12 34 56 78. putInt on a
         * default buffer is big-endian, and put(byte[]) copies those bytes unchanged whatever
         * order the target buffer is set to.
         */
        public static byte[] intToBytes(int i) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.putInt(i);
            byte[] bigEndianBytes = bb.array();
            byte[] ret = new byte[4];
            ByteBuffer.wrap(ret).order(ByteOrder.LITTLE_ENDIAN).put(bigEndianBytes);
            return ret;
        }
    }

    public static class ByteArrayHelper {


        /**
         * Each char is narrowed to its low eight bits, so only characters up to U+00FF stay
         * intact. values.length bytes are written from offset.
         */
        public static void writeChars(byte[] targetArr, int offset, char[] values) {
            for (int i = 0, length = values.length; i < length; i++) {
                targetArr[offset + i] = (byte) values[i];
            }
        }

        /**
         * Each byte is sign-extended into the char, so ASCII bytes round-trip with writeChars, but
         * a byte such as 0x80 becomes U+FF80.
         */
        public static char[] readChars(byte[] target, int offset, int len) {
            char[] values = new char[len];
            int start = offset;

            for(int i = 0; i < len; ++i) {
                values[i] = (char)target[i + start];
            }

            return values;
        }

        /**
         * Unlike ByteConverter, this reads the high byte first: 12 34 gives 0x1234.
         */
        public static short readShortBigEndian(byte[] srcArr, int i) {
            return (short) ((srcArr[i] & 0xff) << 8
                            | (srcArr[i + 1] & 0xff));
        }

        /**
         * Writes each nibble as a decimal number, so 0x25 gives "25" but 0x3C gives "312", because
         * the nibble 12 prints as two digits.
         */
        public static String toNibbleString(byte[] srcArr, int start, int len) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String msb = String.valueOf((byte) ((srcArr[start + i] >> 4) & 0x0F));
                String lsb = String.valueOf((byte) (srcArr[start + i] & 0x0F));
                sb.append(msb).append(lsb);
            }
            return sb.toString();
        }
    }


}
