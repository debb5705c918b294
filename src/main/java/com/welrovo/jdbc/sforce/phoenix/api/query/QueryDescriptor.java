package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

/** The table and columns a reader reads, and the parent rows it follows. */
public interface QueryDescriptor {
    /**
     * Columns and references are read by index, from 0 to the count minus one.
     */
    TableMeta getTableMeta();

    int getColumnCount();

    ColumnMeta getColumn(int i);

    int getReferenceCount();

    ReferenceNode getReference(int i);
}
