package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;

/**
 * A column of a table the statement reads: its value is that of the row the table's cursor is on.
 */
public class ColumnRef extends Expression implements ColumnSource {

    /** the table the column is of: its CursorInfo, or the query of a system table */
    Object range;
    int columnIndex;

    /** the name the statement gave, until it is bound to its table */
    String columnName;

    public ColumnRef(CursorInfo range, int column) {
        super(OpTypes.COLUMN);
        this.nodes = emptyArray;
        this.range = range;
        this.columnIndex = column;
    }

    ColumnRef(String name) {
        this(null, -1);
        this.columnName = name;
    }

    @Override
    void resolve(Object node, String[] columnNames) {
        bind(node, columnNames);
    }

    /** finds the named column among the table's columns */
    void bind(Object node, String[] columnNames) {
        // A reference built with an index is already bound; no name is checked.
        if (columnIndex >= 0) {
            return;
        }
        // An exact match wins over a case-insensitive one, so with columns "a" and "A" the name
        // "A" binds to "A".
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equals(columnName)) {
                range = node;
                columnIndex = i;
                return;
            }
        }
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                range = node;
                columnIndex = i;
                return;
            }
        }
        // No column of that name: error 5501 with the name given.
        throw ErrorFactory.error(5501, columnName);
    }

    @Override
    Object getValue(SessionContext state) {
        Object[] row = state.getCurrentRow(range);
        // A table with no current row gives null for each of its columns.
        return row == null ? null : row[columnIndex];
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public Collator getDataType() {
        // The type is looked up once and cached. A range that is not a CursorInfo leaves dataType
        // as it stands.
        if (dataType == null && range instanceof CursorInfo) {
            dataType = ((CursorInfo) range).getTableMeta().getColumnAt(columnIndex).getDataType();
        }
        return dataType;
    }
}
