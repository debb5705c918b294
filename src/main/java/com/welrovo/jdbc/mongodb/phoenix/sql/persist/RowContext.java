package com.welrovo.jdbc.mongodb.phoenix.sql.persist;

import com.welrovo.jdbc.mongodb.phoenix.sql.Row;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.index.IndexAccess;

import java.util.ArrayList;

/**
 * The rows of one table as a session holds them in memory: each attached row gets an id (its
 * position) and goes into the table's index.
 */
public class RowContext {

    public final TableMeta table;
    /** rows by id; a removed row leaves a null */
    private final ArrayList<Row> rows = new ArrayList<Row>();
    private int rowCount;
    public boolean caching;

    public RowContext(TableMeta table) {
        this.table = table;
    }

    public Row createRow(Session session, Object[] data, boolean tx) {
        return new Row(table, data);
    }

    public void attachRow(Session session, Row row) {
        // A row's id is its index in rows and is never reused. Removing leaves a null, so later
        // ids do not shift.
        row.position = rows.size();
        rows.add(row);
        // rowCount counts live rows only, so it can be less than rows.size().
        rowCount++;
        IndexAccess index = table.getIndex();
        if (index != null) {
            // The row has its position before it goes into the index.
            index.addRow(session, this, row);
        }
    }

    public void removeRow(Session session, Row row) {
        // Only the very row stored at that id is taken out. A row with an out-of-range or stale
        // position leaves the list and the count unchanged.
        if (row.position >= 0 && row.position < rows.size() && rows.get(row.position) == row) {
            rows.set(row.position, null);
            rowCount--;
        }
        // The row is flagged deleted and removed from the index even when it was not held here.
        row.setDeleted(true);
        IndexAccess index = table.getIndex();
        if (index != null) {
            index.removeRow(session, this, row);
        }
    }

    /** the row of this id, null if there is none or it was removed */
    public Row getRow(int id, boolean keep) {
        // keep does not affect the lookup.
        return id >= 0 && id < rows.size() ? rows.get(id) : null;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void clear() {
        // Live rows are flagged deleted before the list is emptied. Ids start again at 0
        // afterwards.
        for (Row r : rows) {
            if (r != null) {
                r.setDeleted(true);
            }
        }
        rows.clear();
        rowCount = 0;
        IndexAccess index = table.getIndex();
        if (index != null) {
            index.clear();
        }
    }
}
