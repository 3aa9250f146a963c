/*
 * Serves firmware parts stored as one file per part id, to be read sector by sector. At
 * construction it opens the part whose id comes first in the map's iteration order. It also builds
 * one PartInfo per entry, each with offset 0 because every part starts its own file. Afterwards
 * one FirmwareFile is kept open at a time: getPartSize and readSector switch to a requested part
 * when it differs from the current one, and the switch closes the previous file.
 */
package ota.firmware;

import android.util.Log;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilePartSource implements PartSource {
    private static final String TAG = "FilePartSource";
    private List<PartInfo> partInfos = new ArrayList<>();
    private HashMap<Byte, String> partPaths;
    private FirmwareFile currentFile;
    private byte currentPartId;
    private UpdatePartConfig config;

    public FilePartSource(HashMap<Byte, String> paths, UpdatePartConfig config) {
        partPaths = paths;
        this.config = config;
        init();
    }

    private void init() {
        switchToPart(firstPartId());
        Set<Map.Entry<Byte, String>> entries = partPaths.entrySet();
        for (Map.Entry<Byte, String> entry : entries) {
            // Each entry is opened here only to read its length and checksum, then closed again.
            FirmwareFile tmpFile = new FirmwareFile(entry.getValue());
            PartInfo partInfo = new PartInfo(entry.getKey(), tmpFile.getFileLength(),
                    config.getPartMaxSize(entry.getKey()), 0, tmpFile.getChecksum());
            partInfos.add(partInfo);
            tmpFile.close();
        }
    }

    private byte firstPartId() {
        return partPaths.keySet().iterator().next();
    }

    @Override
    public int getPartSize(byte partId) {
        if (partId != currentPartId) {
            switchToPart(partId);
        }
        // This is the part's size in 512-byte sectors, not in bytes.
        return currentFile.getSectorCount();
    }

    @Override
    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    @Override
    public byte[] readSector(byte partId, short packageId) {
        if (partId != currentPartId) {
            switchToPart(partId);
        }
        return currentFile.readSector(packageId);
    }

    @Override
    public void close() {
        if (currentFile != null) {
            currentFile.close();
        }
    }

    @Override
    public boolean hasPart(byte partId) {
        // Each key is unboxed and compared with partId, which gives the same answer as
        // containsKey.
        Set<Byte> ids = partPaths.keySet();
        for (byte id : ids) {
            if (id == partId) {
                return true;
            }
        }
        return false;
    }

    public void switchToPart(byte partId) {
        Log.d(TAG, "initFileByPartId() called with: partId = [" + partId + "]");
        if (currentFile != null) {
            currentFile.close();
        }
        // A missing id passes null as the path, and FirmwareFile then throws.
        currentFile = new FirmwareFile(partPaths.get(partId));
        currentPartId = partId;
    }

}
