/*
 * Encodes messages for an update exchange. It maps a part type and id to an update code, wraps
 * data in fixed-layout packets, and builds handshake payloads that describe each part and carry a
 * 16-bit additive checksum. Numbers are written little-endian, except the packet code, which goes
 * high byte first.
 */
package app.firmware;

import android.util.Log;

import java.util.List;

import ota.firmware.PartInfo;

public class OtaData {

    /**
     * Each type accepts one id range (two for type 2) and adds a fixed base, e.g. type 1 with id
     * 24 gives 20504. An id outside the range or an unknown type gives -1.
     */
    public static int mapUpdateCode(int type, int partId) {
        switch (type) {
            case 1:
                if (partId >= 24 && partId <= 33) {
                    return partId + 20480;
                }
                break;
            case 2:
                if ((partId >= 0&& partId <= 9) || (partId >= 50 && partId <= 59)) {
                    return partId + 17152;
                }
                break;
            case 3:
                if (partId >= 112 && partId <= 191) {
                    return partId + 20736;
                }
                break;
            case 4:
                if (partId >= 112 && partId <= 191) {
                    return partId + 21248;
                }
                break;
            case 5:
                if (partId >= 112 && partId <= 191) {
                    return partId + 16640;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    public static boolean isHandshakeCode(int code) {
        return code == 510;
    }

    /**
     * The total size is 16 header bytes plus the data rounded up to a multiple of four, e.g. 5
     * data bytes give 24; with null data it is 16. Bytes 2-3 and the tail padding stay zero. The
     * length field at 6-7 keeps only the low 16 bits of that size.
     */
    public static byte[] encodePacket(int code, int head, int partData, byte[] data) {
        byte[] result = new byte[data!=null?4*((16+ data.length)/4+(((16+ data.length)%4)!=0?1:0)):16];
        result[0] = 0x01;//sync
        result[1] = (byte) 0xfe;//sync
        // code
        result[4] = (byte) (code >> 8 & 0xff);
        result[5] = (byte) (code & 0xff);
        // length
        result[6] = (byte) (result.length & 0xff);
        result[7] = (byte) (result.length >> 8 & 0xff);
        //head
        ByteUtils.ByteConverter.writeInt(result, 8, head);
        //partData
        ByteUtils.ByteConverter.writeInt(result, 12, partData);
        //data
        if(data!=null){
            System.arraycopy(data, 0, result, 16, data.length);
        }
        return result;
    }

    /**
     * Only bits 8-15 are compared, so e.g. 0x4105 and 0x52FF both pass whatever the low byte.
     */
    public static boolean isValidResponseCode(int code) {
        return (code & 0xff00) == 0x4100 || (code & 0xff00) == 0x5200;
    }


    /**
     * Byte 0 holds the part count, which wraps past 255, and byte 1 stays zero. Then come 10 bytes
     * per part: 1, part id, sector count, address cut to 16 bits, two zero bytes and checksum.
     * Three parts give 32 bytes.
     */
    public static byte[] encodeShakePartData(List<PartInfo> partInfos) {
        int tail = partInfos.size();
        int length = 2 + tail * 10;
        byte[] target = new byte[length];
        int bufferOffset = 0;
        target[bufferOffset + 0] = (byte) partInfos.size(); // number of parts
        bufferOffset += 2;
        for (PartInfo partInfo : partInfos) {
            Log.i("OTAData", "initOtaInfo:  partId " + partInfo.getPartId());
            target[bufferOffset + 0] = (byte) 1; // RESERVED
            target[bufferOffset + 1] = partInfo.getPartId(); // partId
            bufferOffset += 2;
            short partSectors = FileUtils.bytesToSectors(partInfo.getPartSize()); // partSize
            ByteUtils.ByteConverter.writeShort(target, bufferOffset, partSectors);
            bufferOffset += 2;
            ByteUtils.ByteConverter.writeShort(target, bufferOffset, (short) partInfo.getPartAddress());
            bufferOffset += 2;
            bufferOffset += 2;
            ByteUtils.ByteConverter.writeShort(target, bufferOffset, partInfo.getPartCheckSum());
            bufferOffset += 2;
        }
        Log.d("OTAData", "encodeShakePartData() returned: length :" +length+"  "+ ByteUtils.toHexString(target, length));
        return target;
    }

    /**
     * Header layout: checksum 0-1, zero 2-3, pid 4-5, vid 6-7, version 8-11, code 12-15, zero
     * 16-17, part id 18, zero 19. The version must be at most four characters to stay in its
     * field.
     */
    public static byte[] encodeShakeData(short pid, short vid, String version, int code, byte partId, byte[] partInfo_s) {
        Log.d("OTAData", "encodeShakeData() called with: pid = [" + pid + "], vid = [" + vid + "], versionName = [" + version + "], updateCode = [" + code + "], partId = [" + partId + "], otaInfo = [" + partInfo_s + "]");
        byte header[] = new byte[20];
        ByteUtils.ByteConverter.writeShort(header, 4, pid);
        ByteUtils.ByteConverter.writeShort(header, 6, vid);
        // version
        ByteUtils.ByteArrayHelper.writeChars(header, 8, version.toCharArray());
        // code
        ByteUtils.ByteConverter.writeInt(header, 12, code);
        // partition type, reserved
        ByteUtils.ByteConverter.writeShort(header, 16, (short) 0);
        header[18] = partId;
        byte[] data = ByteUtils.concat(header, partInfo_s);
        // The checksum covers everything after its own two bytes. The total stays even when the
        // part data has even length, so the 16-bit sum stays inside the array.
        int checkSum = CheckSumUtils.calcCheckSumShortDefault(data, 2, data.length - 2);
        ByteUtils.ByteConverter.writeShort(data, 0, (short) checkSum); // checksum
        Log.d("OTAData", "getShakeData() returned: " + ByteUtils.toHexString(data, data.length));
        return data;
    }

    public static byte[] encodeShakeRequest(short code, byte[] data) {
        byte[] head = new byte[4];
        ByteUtils.ByteConverter.writeShort(head,2, code);
        byte[] result = ByteUtils.concat(head, data);
        // The sum always covers 512 bytes after the checksum field, so data must be at least 510
        // bytes long or the read throws.
        short checkSum = CheckSumUtils.calcCheckSumShortDefault(result, 2, 512);
        ByteUtils.ByteConverter.writeShort(result, 0, checkSum);
        return result;
    }

}
