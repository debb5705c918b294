/*
 * Holds one pick-list value with its display label and whether it is the default; these start as
 * null, null and false.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** One allowed value of a pick list. */
public class PickListEntry {
    private String label;
    private String value;
    private boolean isDefault;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
