/*
 * Represents a mapped SQL table: its name, the native object it comes from, the catalog it belongs
 * to and its columns in order. Columns are found by position or by name ignoring case. The row-id
 * column is the first one with a non-negative primary key ordinal.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** A table of the SQL view: the mapped name of a native object and its columns. */
public class TableMeta {
    private final MetaContext catalog;
    private final String name;
    private final MetaObject metaObject;
    private final List<ColumnMeta> columns = new ArrayList<>();

    public TableMeta(MetaContext catalog, String name, MetaObject metaObject) {
        this.catalog = catalog;
        this.name = name;
        this.metaObject = metaObject;
    }

    public String getName() {
        return name;
    }

    public MetaContext getCatalog() {
        return catalog;
    }

    public MetaMap getMetaMap() {
        // Delegates to the catalog; a table has no map of its own.
        return catalog.getMetaMap();
    }

    public MetaObject getMetaObject() {
        return metaObject;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnMeta getColumnMeta(int i) {
        return columns.get(i);
    }

    /**
     * Same as getColumnMeta.
     */
    public ColumnMeta getColumn(int i) {
        return columns.get(i);
    }

    /**
     * Returns the first match ignoring case, or null; getColumnIndex returns -1 in the same case.
     */
    public ColumnMeta findColumn(String columnName) {
        for (ColumnMeta c : columns) {
            if (c.getName().equalsIgnoreCase(columnName)) {
                return c;
            }
        }
        return null;
    }

    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public ColumnMeta[] getColumns() {
        // Builds a fresh array on each call, so changing it leaves the table's columns alone.
        return columns.toArray(new ColumnMeta[0]);
    }

    public void addColumn(ColumnMeta c) {
        columns.add(c);
    }

    /** The column of the row id (primary key), or null. */
    public ColumnMeta getRowIdColumn() {
        for (ColumnMeta c : columns) {
            // A negative ordinal marks a non-key column. With a composite key this returns the
            // first key column in column order, which need not be ordinal 0.
            if (c.getPrimaryKeyOrdinal() >= 0) {
                return c;
            }
        }
        return null;
    }
}
