/*
 * Holds one column's name, type name, precision, nullability, remarks and default, and copies them
 * into a seven-entry row headed by a 1-based position. Only the default can change after
 * construction.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

public class ColumnInfo {
    private final String       name;
    private final String       typeName;
    private final int          precision;
    private final String       remarks;
    private final boolean      nullable;
    private       String      defaultValue;

    public ColumnInfo(
            String name,
            String typeName,
            int precision,
            boolean nullable,
            String remarks,
            String defaultValue) {
        this.name         = name;
        this.typeName     = typeName;
        this.precision    = precision;
        this.nullable     = nullable;
        this.remarks      = remarks;
        this.defaultValue = defaultValue;
    }

    /**
     * row needs at least seven slots. rowId is 0-based, so rowId 0 writes position 1; precision
     * and nullability are stored boxed.
     */
    public void fillRow(int rowId, Object row[]) {
        row[0] = rowId + 1;                                             // 1-based position

        row[1] = this.name;

        row[2] = this.typeName;

        row[3] = this.precision;

        row[4] = this.nullable;

        row[5] = this.remarks;

        row[6] = this.defaultValue;
    }

    public String getName() {
        return this.name;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }
}
