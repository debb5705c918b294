package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ItemList;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.OrderedSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import org.hsqldb.lib.HashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table of a query (a range of rows): the table, the name the query gives it, its conditions
 * and the rows it reads, held in its store.
 */
public class CursorInfo extends TableSource {

    /** the table read */
    public TableMeta table;
    /** where the rows read are held: the table itself or a store filled for the query */
    public TableMeta store;
    /** the table a cache keeps the rows in */
    public TableMeta cacheTable;
    public final NameUtil.AliasName alias;
    /** the names the query gives the columns, null for the table's own */
    public ItemList columnNames;
    public final SessionContext.SessionOptions options;
    OrderedSet usedNames;

    /** the range's position among the ranges of its statement, set by the compiler; 0 for the first */
    public int cursorId;
    public Object[] defaultRow;
    /** the columns the query reads */
    public boolean[] keptColumns;
    /** the columns the query uses anywhere */
    public boolean[] usedColumns;
    /** values of the leading key columns the rows must have, null for all rows */
    public Object[] bounds;
    public Branch[] nodes;
    public Branch[] secondaryNodes;
    public boolean noLeft;
    public boolean noRight;
    public int fetchMode;
    public boolean caching;
    public boolean forceReload;
    public long previousTime;
    int limit = Integer.MAX_VALUE;
    boolean isDerived;
    boolean isFullScan = true;
    CursorInfo[] parents = new CursorInfo[0];
    CursorInfo[] children = new CursorInfo[0];
    final HashMap<String, FileReader> namedFilters = new HashMap<String, FileReader>();
    List<ReferenceLink> references;

    public CursorInfo(TableMeta table, NameUtil.AliasName alias, OrderedSet usedNames,
            NameUtil.AliasName[] columnNameArray, SessionContext.SessionOptions options) {
        this.table = table;
        // Store and cache start as the table itself; hasIndex and reset compare by identity to
        // tell a separate store apart.
        this.store = table;
        this.cacheTable = table;
        this.alias = alias;
        this.usedNames = usedNames;
        this.options = options;
        // The per-column arrays follow the table's column count, not the number of names the query
        // gives.
        int count = table.getColumnCount();
        defaultRow = new Object[count];
        keptColumns = new boolean[count];
        usedColumns = new boolean[count];
        if (columnNameArray != null) {
            columnNames = new ItemList();
            for (NameUtil.AliasName n : columnNameArray) {
                columnNames.add(n.name);
            }
        }
        // Makes sure the table has a row context before any cursor reads it.
        if (table.rowContext == null) {
            table.getRowContext(null);
        }
        // Each array starts with one node for this table; the filter and the cursors use only
        // nodes[0].
        nodes = new Branch[] {new Branch(this)};
        secondaryNodes = new Branch[] {new Branch(this)};
    }

    void resetBuilt() {
    }

    boolean isCacheable() {
        return false;
    }

    boolean isRefreshable() {
        return false;
    }

    /** true when the rows are held in a store keyed for the query */
    boolean hasIndex() {
        // A store that is the table itself never counts here, even when the table has a primary
        // key.
        return store != table && store.hasPrimaryKey();
    }

    public void onStart() {
    }

    /** noLeft / noRight: the table is the inner side of a left / right outer join */
    public void setFlags(boolean noLeft, boolean noRight) {
        this.noLeft = noLeft;
        this.noRight = noRight;
    }

    public void bindLib(OrderedSet names) {
        this.usedNames = names;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public void onFinish() {
    }

    public void putFilter(String name, FileReader filter) {
        namedFilters.put(name, filter);
    }

    /** the column of this name (or of the name the query gives it), null if there is none */
    public ColumnRef findColumn(String name) {
        // When the query names the columns, only those names are searched, and the table's own
        // names are no longer found.
        int i = -1;
        if (columnNames != null) {
            i = columnNames.indexOf(name);
        } else {
            i = getTableMeta().findColumn(name);
        }
        // A negative index means no column has the name.
        return i < 0 ? null : new ColumnRef(this, i);
    }

    public TableMeta getTableMeta() {
        return table;
    }

    /** adds a reference to each column */
    public void addColumns(ItemList dest) {
        // Appends at the end, skipping no column.
        addColumnRefs(dest, dest.size(), null);
    }

    /** inserts a reference to each column not named in skip at pos; returns the next position */
    public int addColumnRefs(ItemList columns, int pos, HashSet skip) {
        TableMeta meta = getTableMeta();
        int count = meta.getColumnCount();
        for (int i = 0; i < count; ++i) {
            // A skip set is checked against the names the query gives, when it gives any, not the
            // table's.
            String name = columnNames == null ? meta.getColumnAt(i).getKey() : (String) columnNames.get(i);
            if (skip != null && skip.contains(name)) {
                continue;
            }
            // pos grows with each insert, so the references stay in column order: from pos 2 with
            // 3 columns, none skipped, they go to 2, 3 and 4 and 5 is returned.
            columns.add(pos++, new ColumnRef(this, i));
        }
        return pos;
    }

    /** joins item under this table, with its join condition */
    public void addChildren(CursorInfo item, FileReader joinCondition, HashSet skip) {
        // The array is copied, one longer, so the children keep the order they were joined in.
        CursorInfo[] grown = new CursorInfo[children.length + 1];
        System.arraycopy(children, 0, grown, 0, children.length);
        grown[children.length] = item;
        children = grown;
        if (joinCondition != null) {
            // The join condition becomes the child's filter, replacing any it had, and its rows
            // are tested by it as they are read.
            item.setFilter(joinCondition);
        }
    }

    public void onClose() {
    }

    public FileReader getFilter() {
        return nodes[0].filter;
    }

    public void setFilter(FileReader filter) {
        nodes[0].filter = filter;
    }

    public void onReset() {
        // With no bounds, the next cursor opened reads every row.
        bounds = null;
    }

    public void setChildren(CursorInfo[] parents, CursorInfo[] children) {
        // Null becomes an empty array, so the arrays are never null.
        this.parents = parents == null ? new CursorInfo[0] : parents;
        this.children = children == null ? new CursorInfo[0] : children;
    }

    /** sets the names of the columns from a derived column list */
    public void setNames(Session session, NameList names, NameList[] others) {
        // Null names keep the names already set.
        if (names != null) {
            columnNames = new ItemList();
            for (int i = 0; i < names.size(); i++) {
                columnNames.add(names.get(i));
            }
        }
    }

    public String getNameAt(Session session, int i) {
        return columnNames == null ? getTableMeta().getColumnAt(i).getKey() : (String) columnNames.get(i);
    }

    /** a cursor over the rows held in the store, in key order, that pass the table's filter */
    public RowCursor createCursor(Session session) {
        StoreCursor cursor = new StoreCursor(session, this);
        // The session state is given each cursor when it is made.
        session.state.register(cursor);
        return cursor;
    }

    public RowCursor openCursor(Session session) {
        return createCursor(session);
    }

    public String getPrimaryTableName() {
        return table.getIdentifier().name;
    }

    public void linkReferences(Session session, List<ReferenceLink> links) {
        this.references = links;
    }

    // --- TableSource: how the adapter's query tree sees this table

    @Override
    public TableMeta getTableRef() {
        return table;
    }

    @Override
    public QueryColumn getCondition() {
        return null;
    }

    @Override
    public boolean[] getSelectedColumns() {
        return keptColumns;
    }

    @Override
    public boolean[] getUsedColumns() {
        // A copy, so usedColumns itself is not changed; both arrays have the table's column count
        // from the constructor.
        boolean[] used = usedColumns.clone();
        for (int i = 0; i < used.length; i++) {
            used[i] |= keptColumns[i];
        }
        return used;
    }

    @Override
    public boolean isDerived() {
        return isDerived;
    }

    @Override
    public boolean isFullScan() {
        return isFullScan;
    }

    @Override
    public boolean isOuterJoin() {
        return noLeft || noRight;
    }

    @Override
    public TableSource findTable(String schema, String tableName) {
        NameUtil.ExecContext id = table.getIdentifier();
        // The name must match the table's name or else its alias.
        if (id == null || !id.name.equals(tableName)) {
            if (alias == null || !alias.name.equals(tableName)) {
                return null;
            }
        }
        // A given schema must match the table's, even when the alias matched; a null schema, or a
        // table with no schema, matches any.
        if (schema != null && id != null && id.schema != null && !schema.equals(id.schema.name)) {
            return null;
        }
        return this;
    }

    @Override
    public void addRow(Session session, Object[] row, boolean checkExists) {
        com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext context = store.getRowContext(session);
        // With checkExists, a row the store's index already finds is dropped without error, so it
        // is not stored twice.
        if (checkExists && store.getIndex().probe(session, context, row).hasNext()) {
            return;
        }
        store.storeRow(session, context, row);
    }

    @Override
    public void attach(Session session) {
    }

    @Override
    public void detach(Session session) {
    }

    @Override
    public void reset() {
        // Only a separate store is cleared; the rows of the table itself are never removed here.
        if (store != table) {
            store.clear(store.rowContext);
        }
    }

    /**
     * Walks the rows held in a table node's store; a row is returned when the node's filter
     * accepts it.
     */
    static class StoreCursor implements RowCursor {

        final Session session;
        final CursorInfo owner;
        RowIterator it;
        Row currentRow;
        boolean filterEnabled = true;
        long count;

        StoreCursor(Session session, CursorInfo owner) {
            this.session = session;
            this.owner = owner;
        }

        @Override
        public boolean next() {
            // The iterator opens on the first next, over the bounds set at that moment; later
            // changes to the bounds apply only after release.
            if (it == null) {
                it = owner.store.getIndex().openIterator(session, owner.store.getRowContext(session), owner.bounds);
            }
            // limit counts accepted rows only, and is checked before a fetch, so no row is read
            // once it is reached; Integer.MAX_VALUE means no limit and 0 gives no rows.
            while (count < owner.limit && (currentRow = it.fetchRow()) != null) {
                // The filter is read for each row, so one set after the cursor opened applies to
                // the rows read after.
                FileReader filter = owner.nodes[0].filter;
                if (!filterEnabled || filter == null || filter.test(session)) {
                    count++;
                    return true;
                }
            }
            // Once the rows run out, getCurrentRow returns null.
            currentRow = null;
            return false;
        }

        @Override
        public boolean hasNext() {
            // True before the first next, without reading the store; after that, the iterator's
            // answer, to which neither the filter nor the limit is applied.
            return it == null || it.hasNext();
        }

        @Override
        public boolean isBeforeFirst() {
            return it == null;
        }

        @Override
        public Row getCurrentRow() {
            return currentRow;
        }

        /** back before the first row; the rows are read again from the store */
        @Override
        public void release() {
            if (it != null) {
                it.release();
            }
            // With the iterator dropped, the next call to next opens a new one and the count
            // starts again from 0.
            it = null;
            currentRow = null;
            count = 0;
        }

        @Override
        public void reset() {
            release();
        }

        @Override
        public int getCursorId() {
            return owner.cursorId;
        }

        @Override
        public void disableFilter() {
            // From here every row read is returned, up to the limit; release does not switch the
            // filter back on.
            filterEnabled = false;
        }
    }
}
