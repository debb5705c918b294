package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;

/**
 * Table description with its record schema, fields, path and options.
 */
public interface DataTable {
    DataObject getRecordSchema();

    ValueSource[] getFields();

    String getName();

    MetaPath getMetaPath();

    boolean isPartitioned();

    MetaElement getOptions();
}
