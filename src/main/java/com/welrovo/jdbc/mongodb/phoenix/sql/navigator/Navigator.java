package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.Row;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;

/**
 * The rows a statement changes: rows to delete, or rows to update with their new values and the
 * columns that change. The statement applies them to the table after collecting all of them.
 */
public class Navigator {

    final Session session;
    private final ArrayList<Row> rows = new ArrayList<Row>();
    private final ArrayList<Object[]> newData = new ArrayList<Object[]>();
    private final ArrayList<int[]> changedColumns = new ArrayList<int[]>();
    private boolean mainDataSetEnded;

    public Navigator(Session session) {
        this.session = session;
    }

    /** a row to delete; a row added twice is kept once */
    public void addRow(Row row) {
        // A row already held, whether to delete or to update, is not added again. The lookup is
        // linear in the rows held.
        if (rows.contains(row)) {
            return;
        }
        rows.add(row);
        // newData and changedColumns stay index-aligned with rows. A null entry in newData marks
        // the row as one to delete.
        newData.add(null);
        changedColumns.add(null);
    }

    /**
     * A row to update; updating a row again replaces the values of the columns changed again.
     */
    public void addUpdate(Session session, Row row, Object[] data, Collator[] types, int[] columns) {
        // A row is found again by equals, so an update of a row already collected merges into its
        // entry rather than adding a second one.
        int i = rows.indexOf(row);
        if (i >= 0) {
            Object[] current = newData.get(i);
            // A row first added by addRow has no new values yet, so it takes data whole.
            if (current == null) {
                newData.set(i, data);
            } else {
                // Only the columns changed this time are copied, into the earlier array in place.
                // The recorded changed columns stay those given first.
                for (int c : columns) {
                    current[c] = data[c];
                }
            }
            return;
        }
        // The three lists are appended in step, so index i names the same row in all of them.
        rows.add(row);
        newData.add(data);
        changedColumns.add(columns);
    }

    /** no more rows come from the statement itself (cascaded changes would follow) */
    public void endMainDataSet() {
        mainDataSetEnded = true;
    }

    public boolean isMainDataSetEnded() {
        return mainDataSetEnded;
    }

    public int getSize() {
        return rows.size();
    }

    public Row getRow(int i) {
        return rows.get(i);
    }

    /** the new values of the i-th row, null for a row to delete */
    public Object[] getNewData(int i) {
        return newData.get(i);
    }

    public int[] getChangedColumns(int i) {
        return changedColumns.get(i);
    }
}
