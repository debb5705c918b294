/*
 * Keeps a table's rows in an ArrayList sorted by the indexed columns, found by binary search over
 * whole row arrays. addRow inserts each row after any rows with an equal key, and find, probe and
 * openIterator return a ListIterator over a new list, so later changes to the index do not alter
 * an iterator already opened. A table without key columns keeps insertion order, and find then
 * compares whole rows. removeRow finds its row by identity with a linear scan.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.index;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.Row;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;
import java.util.List;

/**
 * An index over columns of a table, held in memory as a list kept in key order. A table with no
 * key columns is indexed in the order rows are added.
 */
public class IndexDef implements IndexAccess {

    public final NameUtil.ExecContext name;
    public final long id;
    public final TableMeta table;
    public final int[] columns;
    final boolean[] descending;
    final Collator[] types;
    public final boolean isPrimaryKey;
    public final boolean isUnique;

    private final ArrayList<Row> rows = new ArrayList<Row>();

    public IndexDef(NameUtil.ExecContext name, long id, TableMeta table, int[] columns,
            boolean[] descending, boolean[] nullsLast, Collator[] types, boolean pk, boolean unique,
            boolean constraint, boolean forward) {
        this.name = name;
        this.id = id;
        this.table = table;
        // A null column list becomes an empty one, which sends addRow, find and openIterator down
        // their no-key paths.
        this.columns = columns == null ? new int[0] : columns;
        // A null descending array becomes all false, so every key column sorts ascending.
        this.descending = descending == null ? new boolean[this.columns.length] : descending;
        this.types = types;
        this.isPrimaryKey = pk;
        this.isUnique = unique;
    }

    /**
     * Both arrays are whole rows indexed by table column number, not by key position. With columns
     * {2,0} and descending {false,true}, column 2 is compared ascending first, then column 0 with
     * its result negated.
     */
    int compareKeys(Session session, Object[] a, Object[] b, int count) {
        for (int i = 0; i < count; i++) {
            int col = columns[i];
            // A missing type array or entry falls back to Collator.DEFAULT.
            Collator type = types == null || types[i] == null ? Collator.DEFAULT : types[i];
            int c = type.compare(session, a[col], b[col]);
            if (c != 0) {
                return descending[i] ? -c : c;
            }
        }
        return 0;
    }

    /** first position whose key is not below data's key (over the first count columns) */
    private int lowerBound(Session session, Object[] data, int count) {
        // With keys [1,3,3,5] and a key of 3 this returns 1, the first of the equal rows.
        int lo = 0;
        int hi = rows.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (compareKeys(session, rows.get(mid).values, data, count) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    @Override
    public void addRow(Session session, RowContext context, Row row) {
        if (columns.length == 0) {
            rows.add(row);
            return;
        }
        // after the rows of an equal key, so equal keys keep the order they were added in
        int lo = 0;
        int hi = rows.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            // Using <= rather than < moves past equal keys: inserting 3 into [1,3,3,5] lands at
            // position 3.
            if (compareKeys(session, rows.get(mid).values, row.values, columns.length) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        rows.add(lo, row);
    }

    @Override
    public void removeRow(Session session, RowContext context, Row row) {
        for (int i = 0; i < rows.size(); i++) {
            // Compares by reference, so an equal but different Row object is not removed.
            if (rows.get(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    @Override
    public RowIterator find(Session session, RowContext context, Object[] data) {
        if (columns.length > 0) {
            return new ListIterator(rowsOfKey(session, data, columns.length));
        }
        // no key: a row matches when all its values are equal
        List<Row> found = new ArrayList<Row>();
        for (Row r : rows) {
            // Without key columns, rows match through equals on every value, not through the
            // collators.
            if (java.util.Arrays.equals(r.values, data)) {
                found.add(r);
            }
        }
        return new ListIterator(found);
    }

    /** the rows whose first count key columns equal those of key, in key order */
    private List<Row> rowsOfKey(Session session, Object[] key, int count) {
        List<Row> found = new ArrayList<Row>();
        // The scan stops at the first unequal key, which is correct because rows sorted on all key
        // columns are also sorted on any leading part of them.
        for (int i = lowerBound(session, key, count); i < rows.size(); i++) {
            Row r = rows.get(i);
            if (compareKeys(session, r.values, key, count) != 0) {
                break;
            }
            found.add(r);
        }
        return found;
    }

    @Override
    public RowIterator probe(Session session, RowContext context, Object[] data) {
        return find(session, context, data);
    }

    @Override
    public RowIterator openIterator(Session session, RowContext context, Object[] bounds) {
        // With no bounds or no key columns every row is returned, in index order, from a copy of
        // the list.
        if (bounds == null || columns.length == 0) {
            return new ListIterator(new ArrayList<Row>(rows));
        }
        int count = Math.min(bounds.length, columns.length);
        // Bounds are spread into a row-shaped array at the indexed column positions because
        // compareKeys reads by table column number; with columns {2,0} and bounds {7}, key[2] is 7
        // and only the first key column is compared.
        Object[] key = new Object[table == null ? bounds.length : table.getColumnCount()];
        for (int i = 0; i < count; i++) {
            key[columns[i]] = bounds[i];
        }
        return new ListIterator(rowsOfKey(session, key, count));
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public void clear() {
        rows.clear();
    }

    /** walks a list of rows taken when the iterator was opened */
    static final class ListIterator implements RowIterator {

        private final List<Row> list;
        private int pos;

        ListIterator(List<Row> list) {
            this.list = list;
        }

        @Override
        public Row fetchRow() {
            return pos < list.size() ? list.get(pos++) : null;
        }

        @Override
        public boolean hasNext() {
            return pos < list.size();
        }

        @Override
        public void release() {
            // Moving to the end makes hasNext false and fetchRow return null from then on.
            pos = list.size();
        }
    }
}
