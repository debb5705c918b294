/*
 * Holds one table's columns in the order they were added. That order gives the index findColumn
 * returns and, by the session's contract, the order of values in a row array. The native entity
 * and each column's native field are kept as plain objects for whatever reader built them.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.metadata;

import com.welrovo.jdbc.dynamics365.phoenix.api.type.TypeSystem;

import java.util.ArrayList;
import java.util.List;

/** A table of the map: its columns and the service's object it stands for. */
public class MetaTable {
    public static final class Column {
        private final String name;
        private final TypeSystem.SqlType type;
        private final boolean key;
        private final Object nativeField;

        public Column(String name, TypeSystem.SqlType type, boolean key, Object nativeField) {
            this.name = name;
            this.type = type;
            this.key = key;
            this.nativeField = nativeField;
        }

        public String getName() {
            return name;
        }

        public TypeSystem.SqlType getType() {
            return type;
        }

        public boolean isKey() {
            return key;
        }

        public Object getNativeField() {
            return nativeField;
        }
    }

    private final String name;
    private final Object nativeEntity;
    private final List<Column> columns = new ArrayList<>();

    public MetaTable(String name, Object nativeEntity) {
        this.name = name;
        this.nativeEntity = nativeEntity;
    }

    public String getName() {
        return name;
    }

    public Object getNativeEntity() {
        return nativeEntity;
    }

    public void addColumn(Column c) {
        columns.add(c);
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Names match ignoring case and the first match wins, so "Name" and "NAME" find the same
     * column. An absent name gives -1, which a caller must check before indexing a row.
     */
    public int findColumn(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }
}
