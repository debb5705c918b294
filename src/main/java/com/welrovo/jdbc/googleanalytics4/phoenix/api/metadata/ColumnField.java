package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** A column as a reader fills it. */
public interface ColumnField {
    String getName();

    /**
     * Null where none was set, since a FieldMeta starts with no default.
     */
    String getDefaultValue();
}
