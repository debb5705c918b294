/*
 * Pairs a column's metadata with one value and writes them as name=value. With a column named qty
 * and value 5, appendTo adds "qty=5", and a null value adds "qty=null".
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

public class NamedValue {
    private ColumnMetadata column;
    private Object value;

    public NamedValue(ColumnMetadata column, Object value) {
        this.column = column;
        this.value = value;
    }

    public ColumnMetadata getColumn() {
        return this.column;
    }

    public Object getValue() {
        return this.value;
    }

    public void appendTo(StringBuilder buf) {
        buf.append(this.column.getColumnDef().getName());
        buf.append("=");
        buf.append(this.value);
    }
}
