package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;

public interface DataTable {
    /** The object whose records the table holds. */
    DataObject getMetaObjectNode();

    /** The table's key columns. */
    ValueSource[] getPrimaryColumnArray();

    String getName();

    MetaPath getMetaPath();

    /** True for a table of a complex field inside the records rather than of whole records. */
    boolean hasMapping();

    /** The schema the table belongs to. */
    MetaElement getCatalogNode();

    /** Same as getMetaObjectNode. */
    default DataObject getRecordSchema() {
        return getMetaObjectNode();
    }

    /** Same as getPrimaryColumnArray. */
    default ValueSource[] getFields() {
        return getPrimaryColumnArray();
    }

    /** Same as hasMapping. */
    default boolean isPartitioned() {
        return hasMapping();
    }

    /** Same as getCatalogNode. */
    default MetaElement getOptions() {
        return getCatalogNode();
    }
}
