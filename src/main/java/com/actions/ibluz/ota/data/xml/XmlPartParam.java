/*
 * Holds a part's backup flag and size attributes.
 */
package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class XmlPartParam {

    @Attribute(name = "needbackup")
    private int needBackUp;

    @Attribute(name = "size")
    private String size;

    public XmlPartParam() {

    }

    public XmlPartParam(int needbackup, String size) {
        this.needBackUp = needbackup;
        this.size = size;
    }

    /**
     * Integer.decode accepts hex or decimal, so "0x1000" yields 4096 and "10" yields 10.
     */
    public int getSize() {
        return Integer.decode(size);
    }

    /**
     * Only the value 1 counts as true.
     */
    public boolean needBackUp() {
        return needBackUp == 1;
    }
}
