package com.actions.ibluz.ota.updater;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartSub;
import com.actions.ibluz.ota.data.xml.XmlRoot;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts a device may be updated with, from the OTA.xml description (firmwareupdate root with
 * part elements) or given directly: each part's id, the largest size its data may have and the
 * names of the files that make it up.
 */
public class UpdatePartConfig {
    private final List<XmlPartConfig> parts;

    public UpdatePartConfig(InputStream xml) throws Exception {
        // Parses the XML with simple-xml, so a malformed document throws here, before any part is
        // looked up.
        this(new Persister().read(XmlRoot.class, xml).getXmlPartConfigs());
    }

    public UpdatePartConfig(List<XmlPartConfig> parts) {
        // The list is kept as given, not copied, and every lookup reads it again.
        this.parts = parts;
    }

    /**
     * Linear search. With duplicate ids the first listed part wins, and an unknown id gives null.
     */
    private XmlPartConfig find(int partId) {
        for (XmlPartConfig part : parts) {
            if (part.getId() == partId) {
                return part;
            }
        }
        return null;
    }

    public boolean isValidFilePartId(int partId) {
        return find(partId) != null;
    }

    public boolean isValidFilePartId(Byte partId) {
        // Unboxes, so a null partId throws NullPointerException.
        return isValidFilePartId(partId.intValue());
    }

    /** Largest size in bytes of the part's data; 0 for a part the config does not name. */
    public int getPartMaxSize(int partId) {
        XmlPartConfig part = find(partId);
        return part == null ? 0 : part.getXmlPartParam().getSize();
    }

    public int getPartMaxSize(Byte partId) {
        return getPartMaxSize(partId.intValue());
    }

    public boolean isValidFilePartSize(int partId, int size) {
        // The id is checked first because an unknown part's maximum is 0, which would otherwise
        // let size 0 pass. A size equal to the maximum is accepted: with a maximum of 4096, 4096
        // passes and 4097 fails.
        return isValidFilePartId(partId) && size <= getPartMaxSize(partId);
    }

    public boolean isValidFilePartSize(Byte partId, int size) {
        return isValidFilePartSize(partId.intValue(), size);
    }

    /** Names of the files that make up the part, in the order the config lists them. */
    public List<String> getPartFileNames(int partId) {
        List<String> names = new ArrayList<>();
        XmlPartConfig part = find(partId);
        // A part with no sub elements gives an empty list, never null.
        if (part != null && part.getXmlPartSubs() != null) {
            for (XmlPartSub sub : part.getXmlPartSubs()) {
                names.add(sub.getName());
            }
        }
        return names;
    }

    public boolean isValidFilePartFileName(int partId, String fileName) {
        // Exact, case-sensitive match against the listed names. An unknown part id gives false.
        return getPartFileNames(partId).contains(fileName);
    }
}
