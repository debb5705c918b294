package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.SelectPlan;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SortSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.Map;

/**
 * A navigator over the rows the engine makes for a statement.
 */
public abstract class BaseNavigator extends ParameterBatch {

    /** the position of this block's first row in the whole result */
    protected int rowOffset;

    /** for a navigator of a query's rows: the session and the query */
    protected Session session;
    protected SelectPlan plan;
    /** rows registered as they are added, for lookups a statement makes later; null for none */
    protected Map<Object[], Object[]> rowMap;
    /** the number of the row at the cursor, -1 before the first */
    protected int rowNumber = -1;
    /** the empty buffer a released navigator holds */
    protected Object[][] releasedRows = new Object[0][];
    /** the columns the query shows, and those after them it only sorts on */
    protected int visibleColumnCount;
    protected int hiddenColumnCount;
    /** whether rows are compared on their hidden columns rather than the visible ones */
    protected boolean compareHiddenColumns;
    /** the size of the largest row measured */
    protected int maxRowSize;

    protected BaseNavigator() {
    }

    protected BaseNavigator(Session session, SelectPlan plan) {
        this.session = session;
        this.plan = plan;
        this.visibleColumnCount = plan.selectColumnCount;
        // Columns after selectColumnCount are hidden ones: 5 columns with selectColumnCount 3 give
        // 3 visible and 2 hidden.
        this.hiddenColumnCount = plan.columns.length - plan.selectColumnCount;
    }

    /** adds a row the query made */
    public void append(Object[] row) {
        addRow(row);
    }

    /** whether the rows are held in buffers that may spill to disk */
    public boolean isBuffered() {
        return false;
    }

    /** the size of the row at the cursor, where the navigator measures rows */
    public int currentSize() {
        return 0;
    }

    int computeSize() {
        return size;
    }

    /**
     * Orders two rows on their visible columns (or their hidden ones when flagged), by the types
     * of the result's columns; a null sorts after any value.
     */
    public int compare(Object a, Object b) {
        Object[] left = (Object[]) a;
        Object[] right = (Object[]) b;
        // Hidden columns run from visibleColumnCount up to visibleColumnCount + hiddenColumnCount;
        // visible ones from 0 up to visibleColumnCount.
        int from = compareHiddenColumns ? visibleColumnCount : 0;
        int to = compareHiddenColumns ? visibleColumnCount + hiddenColumnCount
                : (visibleColumnCount > 0 ? visibleColumnCount : Math.min(left.length, right.length));
        for (int i = from; i < to; i++) {
            Object l = left[i];
            Object r = right[i];
            if (l == null || r == null) {
                if (l != r) {
                    // The null side is the greater one; two nulls are equal and the next column
                    // decides.
                    return l == null ? 1 : -1;
                }
                continue;
            }
            Collator type = metaData != null && i < metaData.types.length && metaData.types[i] != null
                    ? metaData.types[i] : null;
            // A column type, where the result has one, decides the order; otherwise the values
            // must be Comparable and of one kind, else the cast throws.
            int c = type != null ? type.compare(session, l, r) : ((Comparable<Object>) l).compareTo(r);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void beforeExecute(Session session) {
    }

    /** no more rows come: buffered rows are put in their final order */
    public void finishInput(Session session) {
    }

    public void setSortSpec(Session session, SortSpec sortSpec) {
    }

    public void setRange(int offset, int limit) {
    }

    private java.util.List<Object[]> rowsOf(BaseNavigator nav) {
        java.util.List<Object[]> list = new java.util.ArrayList<Object[]>();
        // The cursor is reset before and after, so it ends before the first row and any earlier
        // position is lost.
        nav.reset();
        while (nav.next()) {
            list.add(nav.getCurrentRow());
        }
        nav.reset();
        return list;
    }

    private int indexOf(java.util.List<Object[]> rows, Object[] row) {
        for (int i = 0; i < rows.size(); i++) {
            // Rows are equal when compare gives 0, so rows that differ only in columns it does not
            // look at count as the same row.
            if (compare(rows.get(i), row) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the rows of this navigator that are (keepFound) or are not in other; with all, each
     * row of other matches one row only, else the result has no duplicates.
     */
    private void filter(BaseNavigator other, boolean keepFound, boolean all) {
        // Both sides are searched linearly, so the cost grows with the product of their row
        // counts.
        java.util.List<Object[]> mine = rowsOf(this);
        java.util.List<Object[]> theirs = rowsOf(other);
        java.util.List<Object[]> kept = new java.util.ArrayList<Object[]>();
        for (Object[] row : mine) {
            int i = indexOf(theirs, row);
            // Without all a row is kept once at most: with this {a, a, a} and other {a}, EXCEPT
            // keeps {} and INTERSECT keeps {a}.
            if ((i >= 0) == keepFound && (all || indexOf(kept, row) < 0)) {
                kept.add(row);
            }
            if (all && i >= 0) {
                // With all, a matched row of other is used up: the same {a, a, a} and {a} give {a,
                // a} for EXCEPT ALL and {a} for INTERSECT ALL.
                theirs.remove(i);
            }
        }
        // The rows were copied into lists beforehand, so clearing loses none of them.
        clear();
        for (Object[] row : kept) {
            addRow(row);
        }
    }

    /** UNION: the rows of both navigators, each once */
    public void union(Session session, BaseNavigator other) {
        java.util.List<Object[]> all = rowsOf(this);
        all.addAll(rowsOf(other));
        // This navigator's rows come first and the first of equal rows is kept: {a, b} with {b, c}
        // gives {a, b, c}.
        java.util.List<Object[]> distinct = new java.util.ArrayList<Object[]>();
        for (Object[] row : all) {
            if (indexOf(distinct, row) < 0) {
                distinct.add(row);
            }
        }
        clear();
        for (Object[] row : distinct) {
            addRow(row);
        }
    }

    public void unionAll(Session session, BaseNavigator other) {
        // Rows are appended with no check for duplicates; this navigator's own rows stay as they
        // are.
        for (Object[] row : rowsOf(other)) {
            addRow(row);
        }
    }

    public void except(Session session, BaseNavigator other) {
        filter(other, false, false);
    }

    public void exceptAll(Session session, BaseNavigator other) {
        filter(other, false, true);
    }

    public void intersect(Session session, BaseNavigator other) {
        filter(other, true, false);
    }

    public void intersectAll(Session session, BaseNavigator other) {
        filter(other, true, true);
    }

    public void setRowOffset(int offset) {
        rowOffset = offset;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    /** writes the block's place in the result and its size to a log message the caller started */
    public void logRows(com.ellefen.portal.api.LoggerAPI log, String label) {
        if (label != null) {
            log.addText(label);
        }
        // The casts make each value go to the Object-typed parameter.
        log.addLogPair("rowOffset", (Object) Integer.valueOf(rowOffset));
        log.addLogPair("rows", (Object) Integer.valueOf(getSize()));
    }
}
