package ota.firmware;

import java.util.List;

/** Where the data of one or more firmware parts is read from, 512-byte sector by sector. */
public interface PartSource {

    List<PartInfo> getPartInfos();

    boolean hasPart(byte partId);

    /** Number of sectors of the part. */
    int getPartSize(byte partId);

    /**
     * Returns one 512-byte sector. packageId counts sectors within the part.
     */
    byte[] readSector(byte partId, short packageId);

    void close();
}
