/*
 * Ties a SQL-facing column name to its table and to the native field behind it; type and
 * primary-key questions are answered by that field.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A column of the SQL view: the mapped name of a field. */
public class ColumnMeta {
    private final TableMeta table;
    private final String name;
    private final FieldMeta field;

    public ColumnMeta(TableMeta table, String name, FieldMeta field) {
        this.table = table;
        this.name = name;
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public TableMeta getTable() {
        return table;
    }

    public TableMeta getTableMeta() {
        return table;
    }

    public FieldMeta getField() {
        return field;
    }

    public FieldMeta getMetaField() {
        return field;
    }

    public int getPrimaryKeyOrdinal() {
        // The field's ordinal starts at -1 unless a part sets it.
        return field.getPrimaryKeyOrdinal();
    }

    public int getSqlType() {
        return field.getSqlType();
    }

    @Override
    public String toString() {
        // Example: column Name of table Account prints "Account.Name".
        return table.getName() + "." + name;
    }
}
