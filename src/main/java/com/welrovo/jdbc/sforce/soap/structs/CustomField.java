/*
 * Holds the settings of one custom field as named entries under the xsi type CustomField, using
 * the storage of MetadataObject. Typed getters and setters convert to and from those entries. The
 * field type is stored by its XML name and read back through SoapFieldType.fromXmlName, and
 * isMasterDetail is derived from that type.
 */
package com.welrovo.jdbc.sforce.soap.structs;

import com.welrovo.jdbc.sforce.soap.SoapFieldType;

/** A custom field of the metadata API. */
public class CustomField extends MetadataObject {
    public CustomField() {
        super("CustomField");
    }

    public SoapFieldType getType() {
        return SoapFieldType.fromXmlName(getString("type"));
    }

    /**
     * A null type removes the entry rather than storing a null, and any other type is stored as
     * its XML name.
     */
    public void setType(SoapFieldType type) {
        putOrRemove("type", type == null ? null : type.getXmlName());
    }

    /**
     * getSoapType and setSoapType are aliases for getType and setType and share the same type
     * entry.
     */
    public SoapFieldType getSoapType() {
        return getType();
    }

    public void setSoapType(SoapFieldType type) {
        setType(type);
    }

    public Boolean getRequired() {
        return getBooleanObject("required");
    }

    /**
     * A null leaves the field without a required entry. Any other value is stored as its text,
     * true or false.
     */
    public void setRequired(Boolean required) {
        putOrRemove("required", required);
    }

    public Boolean getUnique() {
        return getBooleanObject("unique");
    }

    /**
     * This setter and the later ones for externalId, precision, scale, visibleLines and the
     * relationship settings go straight to put with the raw value. They do not go through
     * putOrRemove.
     */
    public void setUnique(boolean unique) {
        put("unique", unique);
    }

    public void setExternalId(boolean externalId) {
        put("externalId", externalId);
    }

    public Integer getLength() {
        return getInteger("length");
    }

    /**
     * A null length removes the entry. getLength parses the stored text back with Integer.valueOf,
     * so a length of 255 is kept as "255" and read back as 255.
     */
    public void setLength(Integer length) {
        putOrRemove("length", length);
    }

    public void setPrecision(int precision) {
        put("precision", precision);
    }

    public void setScale(int scale) {
        put("scale", scale);
    }

    public void setVisibleLines(int lines) {
        put("visibleLines", lines);
    }

    public void setDefaultValue(String value) {
        putOrRemove("defaultValue", value);
    }

    public void setMaskChar(String c) {
        put("maskChar", c);
    }

    public void setMaskType(String t) {
        put("maskType", t);
    }

    public Integer getStartingNumber() {
        return getInteger("startingNumber");
    }

    public void setStartingNumber(Integer n) {
        putOrRemove("startingNumber", n);
    }

    public void setRelationshipName(String name) {
        put("relationshipName", name);
    }

    public void setRelationshipLabel(String label) {
        put("relationshipLabel", label);
    }

    public void setRelationshipOrder(int order) {
        put("relationshipOrder", order);
    }

    public void setRelationshipAlias(String alias) {
        put("relationshipAlias", alias);
    }

    public void setReferenceTo(String objectName) {
        put("referenceTo", objectName);
    }

    public void setWriteRequiresMasterRead(boolean b) {
        put("writeRequiresMasterRead", b);
    }

    /**
     * The parsed type is compared by identity with MASTER_DETAIL, and the result is autoboxed, so
     * it is never null.
     */
    public Boolean isMasterDetail() {
        return getType() == SoapFieldType.MASTER_DETAIL;
    }
}
