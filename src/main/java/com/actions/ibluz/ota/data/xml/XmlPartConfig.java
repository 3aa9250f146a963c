/*
 * Maps one part element for the Simple XML library: id and desc attributes, a required param
 * child, and inline sub children.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "part")
public class XmlPartConfig {

    @Attribute(name = "id")
    private int mId;

    @Element(name = "param")
    private XmlPartParam mXmlPartParam;

    /**
     * This list is optional, so it stays null when a part has no sub elements, and callers of
     * getXmlPartSubs must allow for that.
     */
    @ElementList(inline = true, required = false)
    private List<XmlPartSub> mXmlPartSubs;

    @Attribute(name = "desc")
    private String mDescription;

    public XmlPartConfig() {
    }

    public XmlPartConfig(String description, int id, XmlPartParam param, List<XmlPartSub> subs) {
        mDescription = description;
        mId = id;
        mXmlPartParam = param;
        mXmlPartSubs = subs;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getId() {
        return mId;
    }

    public XmlPartParam getXmlPartParam() {
        return mXmlPartParam;
    }

    public List<XmlPartSub> getXmlPartSubs() {
        return mXmlPartSubs;
    }
}
