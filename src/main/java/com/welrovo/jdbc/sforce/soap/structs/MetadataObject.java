/*
 * Base for metadata components: the constructor sets the xsi type sent with the component, and
 * fullName and label are kept as named entries. Subclasses use putOrRemove and getInteger to store
 * optional values as text and parse them back.
 */
package com.welrovo.jdbc.sforce.soap.structs;

import com.welrovo.jdbc.sforce.soap.MetadataInfo;

/** A component of the metadata API, sent with its xsi:type. */
public class MetadataObject extends MetadataInfo {
    protected MetadataObject(String xsiType) {
        setXsiType(xsiType);
    }

    public String getFullName() {
        return getString("fullName");
    }

    public void setFullName(String fullName) {
        put("fullName", fullName);
    }

    public void setLabel(String label) {
        put("label", label);
    }

    public String getLabel() {
        return getString("label");
    }

    /**
     * A null value deletes the entry. Any other value is stored through toString, so an Integer 80
     * becomes "80".
     */
    protected void putOrRemove(String name, Object value) {
        if (value == null) {
            remove(name);
        } else {
            put(name, value.toString());
        }
    }

    protected Integer getInteger(String name) {
        String s = getString(name);
        // Integer.valueOf throws NumberFormatException if the stored text is not a whole number.
        return s == null ? null : Integer.valueOf(s);
    }
}
