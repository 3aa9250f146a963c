/*
 * Reads one firmware image as 512-byte sectors and computes a checksum over its full content in
 * the constructor, which closes the file afterwards, while readSector reopens it on every call.
 * The handle and the length are static and shared by every instance, so getFileLength returns the
 * length of the most recently constructed file.
 */
package ota.firmware;

import android.util.Log;

import java.io.RandomAccessFile;

public class FirmwareFile {
    private static final String TAG = "FirmwareFile";
    public static RandomAccessFile file;
    public static long fileLength;
    private String path;
    private short checksum;
    private int sectorCount;

    public FirmwareFile(String path) {
        this.path = path;
        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length();
            // Rounding up makes a partial tail count as a sector: 1000 bytes gives 2 sectors.
            sectorCount = (int) Math.ceil(1.0 * fileLength / 512.0);
            Log.i(TAG, sectorCount + "");
            byte[] header = new byte[(int) fileLength];
            file.read(header);
            checksum = app.firmware.CheckSumUtils.calcCheckSumShortDefault(header, 0, (int) fileLength);

        } catch (Exception e) {
            e.printStackTrace();
            // Open or read failures, including a null path, surface as an unchecked exception that
            // names the path.
            throw new RuntimeException("Cannot read firmware file: " + path, e);
        } finally {
            try {
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public short getChecksum() {
        return checksum;
    }

    public byte[] readSector(short sectorIndex) {
        byte[] bytes = new byte[512];
        try {
            file = new RandomAccessFile(path, "r");
            file.seek(sectorIndex * 512);
            // Past the end of the file the rest of the buffer stays zero, and on failure the
            // zeroed buffer is returned.
            file.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    public int getFileLength() {
        return (int) fileLength;
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSectorCount() {
        return sectorCount;
    }
}
