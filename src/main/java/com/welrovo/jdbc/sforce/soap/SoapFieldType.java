/*
 * Maps each metadata API field type to the exact type name used in CustomField XML and back:
 * getXmlName gives the name to write, and fromXmlName turns a name that was read into its
 * constant.
 */
package com.welrovo.jdbc.sforce.soap;

/** Field types of the metadata API (CustomField.type). */
public enum SoapFieldType {
    AUTO_NUMBER("AutoNumber"),
    CHECKBOX("Checkbox"),
    CURRENCY("Currency"),
    DATE("Date"),
    DATE_TIME("DateTime"),
    EMAIL("Email"),
    ENCRYPTED_TEXT("EncryptedText"),
    HTML("Html"),
    LONG_TEXT_AREA("LongTextArea"),
    LOOKUP("Lookup"),
    MASTER_DETAIL("MasterDetail"),
    MULTISELECT_PICKLIST("MultiselectPicklist"),
    NUMBER("Number"),
    PERCENT("Percent"),
    PHONE("Phone"),
    PICKLIST("Picklist"),
    TEXT("Text"),
    TEXT_AREA("TextArea"),
    TIME("Time"),
    URL("Url");

    private final String xmlName;

    SoapFieldType(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }

    /**
     * Linear, case-sensitive search over the constants, e.g. "Text" gives TEXT but "text" gives
     * null; an unknown name or null gives null, so callers must check the answer.
     */
    public static SoapFieldType fromXmlName(String name) {
        for (SoapFieldType t : values()) {
            if (t.xmlName.equals(name)) {
                return t;
            }
        }
        return null;
    }
}
