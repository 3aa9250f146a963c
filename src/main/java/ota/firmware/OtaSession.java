/*
 * Combines one or more PartSource objects into a single update session and produces its encoded
 * messages through OtaData. The constructor picks a random nonce, then concatenates every source's
 * PartInfo list in source order and encodes it once as the part checksum data sent with each
 * handshake. Later calls find a part by asking each source in turn and use the first one that has
 * it. The concatenated list sets the part order used by isLastPart and getNextPartId, and release
 * closes all sources.
 */
package ota.firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OtaSession {
    private final String TAG = "OtaSession";
    /**
     * packageId and checksumSeed are never assigned in this class, so handshakes carry 0 for both.
     */
    private short packageId;
    private short checksumSeed;
    private String version = "00.0";
    private byte[] checksum;
    private List<PartInfo> partInfos = new ArrayList<>();
    private List<PartSource> parts = new ArrayList<>();
    private int nonce;

    public OtaSession(List<PartSource> partSources) {
        nonce = new Random().nextInt();
        addParts(partSources);
        buildData();
    }

    private void addParts(List<PartSource> partSources) {
        if (partSources != null && partSources.size() > 0) {
            parts.addAll(partSources);
        }
    }

    private void buildData() {
        for (PartSource part : parts) {
            partInfos.addAll(part.getPartInfos());
        }
        checksum = app.firmware.OtaData.encodeShakePartData(partInfos);
    }

    /**
     * -1 stands for the session-wide handshake, which getShakeData accepts without looking up a
     * part.
     */
    public byte getStartPartId() {
        return -1;
    }

    public byte[] getShakeData(byte partId) {
        Log.d(TAG, "getShakeData() called with: partId = [" + partId + "]");
        if (partId == -1) {
            return app.firmware.OtaData.encodeShakeData(packageId, checksumSeed, version, nonce, partId, checksum);
        }
        //ensure another requesting part is valid.
        for (PartSource part : parts) {
            if (part.hasPart(partId)) {
                return app.firmware.OtaData.encodeShakeData(packageId, checksumSeed, version, nonce, partId, checksum);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte[] getPartData(byte partId, short packageId) {
        for (PartSource part : parts) {
            if (part.hasPart(partId)) {
                return app.firmware.OtaData.encodeShakeRequest(packageId, part.readSector(partId, packageId));
            }
        }
        throw new IllegalArgumentException("No such part data with partId: " + partId + " and packageId: " + packageId);
    }

    public void release() {
        for (PartSource part : parts) {
            part.close();
        }
    }

    public boolean isLastPart(byte partId) {
        // An empty part list makes get throw IndexOutOfBoundsException.
        return partId == partInfos.get(partInfos.size() - 1).getPartId();
    }

    public int getPartSize(byte partId) {
        for (PartSource part : parts) {
            if (part.hasPart(partId)) {
                return part.getPartSize(partId);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    /**
     * With parts 1, 2 and 5, id 2 gives 5, while id 5 or an unknown id throws.
     */
    public byte getNextPartId(byte partId) {
        for (int i = 0; i < partInfos.size(); i++) {
            if (partId == partInfos.get(i).getPartId()) {
                if (i < partInfos.size() - 1) {
                    return partInfos.get((i + 1)).getPartId();
                }
            }
        }
        throw new IllegalArgumentException("No more next part with this current partId " + partId);
    }
}
