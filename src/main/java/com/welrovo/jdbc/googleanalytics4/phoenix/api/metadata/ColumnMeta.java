package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** A column of a table in a query. */
public interface ColumnMeta {
    /**
     * MetaColumn answers with its field's name.
     */
    String getName();
}
