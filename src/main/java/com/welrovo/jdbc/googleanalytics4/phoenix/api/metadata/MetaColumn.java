/*
 * Shows a FieldMeta at its position in a table's column list; the name, default value and category
 * are read from the field on each call, so later changes to the field appear here.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** A column of a table in a query: a field at its position. */
public class MetaColumn implements ColumnMeta, ColumnField {
    private final FieldMeta field;
    /**
     * Zero-based position, set by TableDescriptor in the order of the meta object's fields.
     */
    private final int index;

    public MetaColumn(FieldMeta field, int index) {
        this.field = field;
        this.index = index;
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public String getDefaultValue() {
        return field.getDefaultValue();
    }

    public FieldMeta.Category getCategory() {
        return field.getCategory();
    }

    public FieldMeta getField() {
        return field;
    }

    public int getIndex() {
        return index;
    }
}
