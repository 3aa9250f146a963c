/*
 * Serves firmware parts packed into one image file that begins with a header describing them. The
 * constructor opens the file and keeps it open until close, then parseHeader reads the
 * fixed-position header fields and the part table into PartInfo entries. Later lookups scan that
 * list in file order. readSector seeks to the part's table offset plus 512 bytes per package, so
 * the offsets are absolute positions within the image. The file handle and length are static
 * fields shared by every instance, so a newer instance replaces the handle that the others read
 * from and close.
 */
package ota.firmware;

import android.util.Log;

import app.firmware.ByteUtils;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirmwarePartSource implements PartSource {
    private final String TAG = "FirmwarePartSource";
    public static RandomAccessFile file;
    public static long fileLength;
    private HashMap<Byte, PartInfo> partMap = new HashMap<>();
    private List<PartInfo> partInfos = new ArrayList<>();
    private String magic;
    private String sdkVersion;
    private String caseVersion;
    private String date;
    private String moduleNum;
    private byte[] securityData;
    private String securityMagic;
    private final UpdatePartConfig config;

    public FirmwarePartSource(String path, UpdatePartConfig config) throws IOException {
        this.config = config;
        try {
            // Open failures are logged and then rethrown to the caller.
            file = new RandomAccessFile(path, "r");
            fileLength = file.length();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        parseHeader();
    }

    /**
     * The offset of the last entry with this id is kept, and an unknown id yields 0, the start of
     * the file.
     */
    private int getPartOffset(byte partId) {
        int result = 0;
        for (int i = 0; i < partInfos.size(); i++) {
            if (partInfos.get(i).getPartId() == partId) {
                result = partInfos.get(i).getOffset();
            }
        }
        return result;
    }

    /**
     * Each header field is read after an explicit seek to its fixed position. Text fields are
     * decoded as GB2312 and trimmed, and bytes 17 to 23, after the part count, are never read.
     */
    private void parseHeader() throws IOException {
        byte[] bytes = new byte[4];
        //Magic 0-3 (4 bytes).
        file.seek(0);
        file.read(bytes);
        magic = new String(bytes, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart:magic " + magic);
        //validate first 3 characters.
        if (!magic.substring(0, 3).equals("OTA")) {
            Log.i(TAG, "OTA:magic !mMagic.equals(\"OTA\") " + magic);
            throw new IllegalStateException("Invalid firmware file");
        }
        //sdkVersion 4-7 (4 bytes).
        file.seek(4);
        file.read(bytes);
        sdkVersion = new String(bytes, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: sdkVersion" + sdkVersion);
        //caseVersion 8-11 (4 bytes).
        file.seek(8);
        file.read(bytes);
        caseVersion = new String(bytes, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: caseVersion" + caseVersion);

        //date 12-15 (4 bytes).
        file.seek(12);
        file.read(bytes);
        date = ByteUtils.ByteArrayHelper.toNibbleString(bytes, 0, 4);
        Log.i(TAG, "initFirmwarePart:date " + date);
        //part count at 16.
        file.seek(16);
        byte partCount = file.readByte();
        Log.i(TAG, "initFirmwarePart:totalPart " + partCount);

        byte[] bs2 = new byte[8];
        file.seek(24);
        file.read(bs2);
        moduleNum = new String(bs2, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: moduleNum" + moduleNum);
        //part list starts at 32 (0x20).
        int startPosition = 32;
        //Part Info：Tag（4 bytes）+ Size （4 bytes）+ Offset（4 bytes）+ CheckSum（2 bytes）+
        // Reserved（2 bytes）

        for (int i = 0; i < partCount; i++) {
            // Entry i starts at 32 + 16 * i, and startPosition advances through its fields and
            // past the 2 reserved bytes.
            byte[] bytes4 = new byte[4];
            //tag
            file.seek(startPosition);
            file.read(bytes4);
            int partId = ByteUtils.ByteConverter.readInt(bytes4);
            startPosition = startPosition + 4;
            // Only the low byte of the 4-byte tag is kept as the part id, while getPartMaxSize
            // receives the full int.
            byte id = (byte) partId;
            Log.i(TAG, "initFirmwarePart:partId " + id);
            //size
            file.seek(startPosition);
            file.read(bytes4);
            int partSize = ByteUtils.ByteConverter.readInt(bytes4);
            startPosition = startPosition + 4;
            Log.i(TAG, "initFirmwarePart:partSize " + partSize);
            //offset
            file.seek(startPosition);
            file.read(bytes4);
            int partOffset = ByteUtils.ByteConverter.readInt(bytes4);
            startPosition = startPosition + 4;
            Log.i(TAG, "initFirmwarePart:partOffset " + partOffset);

            //checkSum,
            byte[] bytes2 = new byte[2];
            file.seek(startPosition);
            file.read(bytes2);
            short partCheckSum = ByteUtils.ByteConverter.readShort(bytes2);
            startPosition = startPosition + 2;
            Log.i(TAG, "initFirmwarePart:partCheckSum " + partCheckSum);
            //skip reserved
            startPosition = startPosition + 2;
            PartInfo partInfo = new PartInfo(id, partSize, config.getPartMaxSize(partId), partOffset, partCheckSum);
            partMap.put(id, partInfo);
            partInfos.add(partInfo);
        }

        // The table always spans 16 entries, so the security block sits at 32 + 16 * 16 = 288.
        // With 3 parts the loop stops at 80, and 13 * 16 = 208 more bytes are skipped.
        if (partCount < 16) {
            // skip the unused part entries of the 16-entry table
            startPosition = startPosition + (16 - partCount) * 16;
        }
        file.seek(startPosition);
        file.read(bytes);
        securityMagic = new String(bytes, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: security magic " + securityMagic);

        // 40 bytes of security data follow the 4-byte security magic.
        securityData = new byte[40];
        file.seek(startPosition + 4);
        file.read(securityData);
    }

    @Override
    public int getPartSize(byte partId) {
        int result = 0;
        for (int i = 0; i < partInfos.size(); i++) {
            if (partInfos.get(i).getPartId() == partId) {
                // The byte size becomes 512-byte sectors, rounded up, so 1300 bytes gives 3
                // sectors, and an unknown id gives 0.
                result = (int) Math.ceil(1.0 * partInfos.get(i).getSize() / 512.0);
            }
        }
        return result;
    }

    @Override
    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    @Override
    public byte[] readSector(byte partId, short packageId) {
        byte[] bytes = new byte[512];
        try {
            int offset = getPartOffset(partId);
            // The last sector is not trimmed to the part's size, so it may carry bytes that follow
            // the part in the image. Failures are logged and the zeroed buffer is returned.
            file.seek(offset + packageId * 512);
            file.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasPart(byte partId) {
        boolean result = false;
        for (int i = 0; i < partInfos.size(); i++) {
            if (partInfos.get(i).getPartId() == partId) {
                result = true;
            }
        }
        return result;
    }

    public String getCaseVersion() {
        return caseVersion;
    }

    public String getModuleNum() {
        return moduleNum;
    }

    public boolean isSecurityValid() {
        // Case is ignored, so a trimmed security magic of dma- is accepted too.
        if (securityMagic.equalsIgnoreCase("DMA-")) {
            return true;
        }
        return false;
    }

    public byte[] getSecurityData() {
        return securityData;
    }
}
