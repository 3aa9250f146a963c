/*
 * Additive checksums that sum little-endian 32-bit or 16-bit words over a range, starting from an
 * optional previous value, and log each call.
 */
package app.firmware;

import android.util.Log;

public class CheckSumUtils {

    /**
     * The whole array is zero-padded to four bytes first, so a short last word counts only its
     * real bytes: 5 bytes at offset 0 sum the words at 0 and 4, and the second word is just
     * data[4]. Overflow wraps modulo 2^32.
     */
    public static int calcCheckSumInt(byte[] data, int offset, int len, int preval){
        byte[] padded = ByteUtils.padToFourBytes(data);
        Log.d("CheckSumUtils", "calcCheckSumInt() called with: data = [" + data + "], offset = [" + offset + "], len = [" + len + "], preval = [" + preval + "]");
        for (int i = offset; i < offset+len; i+=4) {
            preval += ByteUtils.ByteConverter.readIntAt(padded, i);
        }
        Log.d("CheckSumUtils", "calcCheckSumInt() returned: " + preval);
        return preval;
    }

    public static short calcCheckSumShortDefault(byte[] data, int offset, int len){
        return calcCheckSumShort(data, offset, len, (short) 0);
    }

    public static short calcCheckSumShort(byte[] data, int offset, int len, short preval){
        Log.d("CheckSumUtils", "calcCheckSumShort() called with: data = [" + data + "], offset = [" + offset + "], len = [" + len + "], preval = [" + preval + "]");
        // There is no padding here: an odd len reads one byte past offset+len, and that byte must
        // exist in data. Only the low 16 bits of the long sum are returned.
        long sum = preval;
        for (int i = offset; i < offset+len; i+=2) {
            sum += ByteUtils.ByteConverter.readShortAt(data, i);
        }
        Log.d("CheckSumUtils", "calcCheckSumShort() returned: " + sum);
        short ret = (short) sum;
        return ret;
    }


    public static int calcCheckSumIntDefault(byte[] data, int offset, int len) {
        return calcCheckSumInt(data, offset, len, 0);
    }

}
