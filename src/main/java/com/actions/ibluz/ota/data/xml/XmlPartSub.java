/*
 * Maps a sub element of a part, keeping only its name attribute.
 */
package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "sub")
public class XmlPartSub {

    @Attribute(name = "name")
    private String name;

    public XmlPartSub() {

    }

    public XmlPartSub(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
