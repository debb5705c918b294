/*
 * Builds a table's column list once, from the meta object's fields in order, and pairs each field
 * with its position. The list is fixed at construction, so fields added to the meta object later
 * do not appear.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaObjectBase;

/** A table as a query uses it: its meta object and its columns in order. */
public class TableDescriptor {
    private final MetaObjectBase metaObject;
    private final List<MetaColumn> columns = new ArrayList<>();

    public TableDescriptor(MetaObjectBase metaObject) {
        this.metaObject = metaObject;
        // Positions count from zero, so fields a, b and c become columns 0, 1 and 2.
        int i = 0;
        for (FieldMeta f : metaObject.getFields())
            columns.add(new MetaColumn(f, i++));
    }

    public MetaObjectBase getMetaObject() {
        return metaObject;
    }

    public String getName() {
        return metaObject.getName();
    }

    public List<MetaColumn> getColumns() {
        return columns;
    }

    public MetaColumn[] getMetaColumns() {
        // toArray returns a new array on each call, so changing it leaves the column list
        // unchanged, unlike getColumns, which returns the list itself.
        return columns.toArray(new MetaColumn[0]);
    }
}
