/*
 * Top-level firmwareupdate element holding every part element as an inline list; strict = false
 * lets the parser ignore other unmapped content.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "firmwareupdate", strict = false)
public class XmlRoot {

    @ElementList(inline = true)
    private List<XmlPartConfig> mXmlPartConfigs;

    public XmlRoot() {

    }

    public XmlRoot(List<XmlPartConfig> xmlPartConfigs) {
        mXmlPartConfigs = xmlPartConfigs;
    }

    public List<XmlPartConfig> getXmlPartConfigs() {
        return mXmlPartConfigs;
    }
}
