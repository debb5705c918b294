package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

/**
 * A row of a table held by the engine: its values and its place in the table's row context.
 */
public class Row {

    public final TableMeta table;
    public Object[] values;
    /** the row's id within its row context, -1 before it is attached */
    public int position = -1;
    private long rowIndex;
    /**
     * False for a new row; set only through setDeleted.
     */
    boolean deleted;

    public Row(TableMeta table, Object[] values) {
        this.table = table;
        this.values = values;
    }

    public Object[] getData() {
        return values;
    }

    public long getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(long rowIndex) {
        this.rowIndex = rowIndex;
    }

    /** true once the row was removed from its row context */
    public boolean isDeleted(Session session, RowContext context) {
        // Reads only the flag; the session and context do not change the answer.
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
