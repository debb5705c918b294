/*
 * Supplies a table's rows to the SQL layer by building a Query from the table metadata and the
 * branch conditions, then running it through the session's executor. prepare, prepareAll or
 * openWithColumns fill columnMap, which tells every cursor and row copy where each table column
 * sits in the reader's output, so one of them must run before any rows are read. createCursor
 * either streams rows through a registered ScanCursor or loads them all into a new RowStore with
 * buildTable and defers to the base cursor. BuiltCursor and IndexCursor load a reader into a
 * RowStore or a one-column index when constructed, then walk it within owner.bounds. All three
 * cursors test rows with the first branch's filter.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnAlias;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueCollection;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.index.IndexDef;
import org.hsqldb.lib.HashSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.IndexedColumnMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ItemList;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.OrderedSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Many overrides below only forward to CursorInfo; the behaviour specific to this class lies in
 * query preparation, store building and the three cursor types.
 */
public class TableNode extends CursorInfo {

    public Query query;
    final TableMetadata tableMeta;

    /**
     * Maps each table column index to the position the reader returns it at, or UNMAPPED when the
     * column is not fetched; the cursors and copyRow read values through it.
     */
    private int[] columnMap;
    /**
     * True once this.store holds the fully loaded rows; createCursor then skips reading and goes
     * straight to the base cursor.
     */
    private boolean built;
    /**
     * Guards prepare and openWithColumns so the query columns and columnMap are built only once;
     * reprepare clears it again.
     */
    public boolean prepared;

    /**
     * The store given at construction, kept even after buildTable or buildIndexed replace
     * this.store with a new RowStore.
     */
    public final BoundTableRef table;

    static final int UNMAPPED = -1;

    /**
     * Passed to executeReader only by createCursor's streaming branch and openReader; every other
     * read passes false.
     */
    public boolean forUpdate;
    /**
     * Passed to executeReader by the streaming paths; any nonzero value also makes ScanCursor copy
     * each raw row and hand it to notifyUpdate.
     */
    public long offset;

    /**
     * Relative cost set by applyReferences: 1 when no references are given, otherwise scaled by
     * the query's child and reference column counts.
     */
    float costFactor;

    /**
     * Chooses, in createCursor, between streaming rows through a ScanCursor and loading them all
     * into a RowStore first.
     */
    public boolean streaming;

    /**
     * When not null, applied to the new store in buildTable before rows are added.
     */
    int[] columnOrder;

    /**
     * Filter groups fetched once from the table metadata and cached by getAliasGroups.
     */
    private List<List<ColumnAlias>> aliasGroups;

    FileReader[] filters;
    /**
     * Set by openWithColumns; collators[i] is the collator ScanCursor passes when reading
     * aggregate value i.
     */
    String[] aliases = null;
    Collator[] collators = null;

    boolean enabled = true;

    /**
     * The inherited store must be a BoundTableRef, since it is cast here without a check;
     * tableMeta is that reference's API-level metadata.
     */
    public TableNode(TableMeta table, NameUtil.AliasName store, OrderedSet conn, NameUtil.AliasName[] columnNameArray, SessionContext.SessionOptions options) {
        super(table, store, conn, columnNameArray, options);
        this.table = (BoundTableRef) this.store;
        tableMeta = this.table.apiMeta;
    }

    /**
     * True when either flag set by setFlags is on; buildConditions uses the same flags to drop the
     * first secondary condition.
     */
    public boolean isSkipped() {
        return noLeft || noRight;
    }

    @Override
    void resetBuilt() {
        // Nodes with an index keep their built store; only index-less nodes are made to reload on
        // the next createCursor.
        if (!hasIndex()) {
            built = false;
        }
    }

    @Override
    boolean isCacheable() {
        return true;
    }

    public QueryColumn getCondition() {
        return this.query.getCondition();
    }

    /**
     * Always returns null; no parameter lookup is done for table nodes.
     */
    public Object lookupParam(String name, String var) {
        return null;
    }

    @Override
    boolean isRefreshable() {
        return true;
    }

    public boolean isColumnFilterable(int column) {
        return query.isColumnFilterable(column);
    }

    /**
     * The new column is AND-combined with the current condition instead of replacing it, so
     * repeated calls narrow the query.
     */
    public void addCondition(QueryColumn column) {
        QueryColumn condition = query.getCondition();
        query.setCondition(QueryColumn.combineAnd(condition, column));
    }

    private ArrayList<ValueCollection> valueSets;

    /**
     * The list is created on first use; nothing checks for duplicates, so the same collection can
     * be added more than once.
     */
    void addValueSet(ValueCollection valueMatches) {
        if (valueSets == null) {
            valueSets = new ArrayList<ValueCollection>();
        }
        valueSets.add(valueMatches);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setFlags(boolean noLeft, boolean noRight) {
        super.setFlags(noLeft, noRight);
    }

    @Override
    public void bindLib(OrderedSet conn) {
        super.bindLib(conn);
    }

    @Override
    public void setLimit(int value) {
        super.setLimit(value);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void putFilter(String args, FileReader filter) {
        super.putFilter(args, filter);
    }

    @Override
    public ColumnRef findColumn(String name) {
        return super.findColumn(name);
    }

    @Override
    public TableMeta getTableMeta() {
        return table;
    }

    @Override
    public void addColumns(ItemList dest) {
        super.addColumns(dest);
    }

    @Override
    public int addColumnRefs(ItemList columns, int pos, HashSet colSet) {
        TableMeta meta = getTableMeta();
        int count = meta.getColumnCount();
        for (int i = 0; i < count; ++i) {
            ColumnMeta column = meta.getColumnAt(i);
            String name = columnNames == null ? column.getFieldInfo().name : (String) columnNames.get(i);
            if (colSet != null && colSet.contains(name)) continue;
            ColumnRef ref = new ColumnRef(this, i);
            columns.add(pos++, ref);
        }
        return pos;
    }

    @Override
    public void addChildren(CursorInfo item, FileReader updateFilter, HashSet colSet) {
        super.addChildren(item, updateFilter, colSet);
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public FileReader getFilter() {
        return super.getFilter();
    }

    @Override
    public void setFilter(FileReader filterExp) {
        super.setFilter(filterExp);
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void setChildren(CursorInfo[] backChild, CursorInfo[] top) {
        super.setChildren(backChild, top);
    }

    @Override
    public void setNames(Session ses, NameList names, NameList[] top) {
        super.setNames(ses, names, top);
    }

    @Override
    public String getNameAt(Session ses, int idx) {
        return super.getNameAt(ses, idx);
    }

    /**
     * Replaces the current condition with the converted filter rather than combining it, unlike
     * addCondition.
     */
    public void applyCondition(Session ses, FileReader filter) {
        QueryColumn fe = filter.toColumn(ses, this);
        query.setCondition(fe);
    }

    /**
     * Unlike prepare, maps each primary-key or kept column to its own table index and adds no
     * columns to the query, so the reader's columns must line up with the table's. A query must
     * already exist.
     */
    public void prepareAll(Session ses) {
        assert query != null;
        int count = tableMeta.getColumnCount();
        columnMap = new int[count];
        for (int i = 0; i < count; ++i) {
            ColumnMetadata cm = tableMeta.getColumn(i);
            if (cm.getPrimaryKeyOrdinal() >= 0 || keptColumns[i]) {
                columnMap[i] = i;
            } else {
                columnMap[i] = UNMAPPED;
            }
        }
        prepared = true;
    }

    /**
     * Streams rows straight from a ReadResult, building one table-sized row per read and applying
     * the first branch's filters unless disableFilter was called. Rows are not kept, so the cursor
     * can be walked only once; reset does nothing.
     */
    class ScanCursor implements RowCursor {

        Session session;
        int cursorId;
        Object[] rowValues;
        Row currentRow;
        boolean beforeFirst;
        TableNode owner;
        ReadResult reader;
        Object[] extraValues;
        /**
         * Number of query columns at construction; raw values sit in extraValues from 0 to
         * baseCount - 1, and aggregate values follow them.
         */
        final int baseCount;
        Branch[] nodes;
        /**
         * Counts every row built, including rows later rejected by filters, so row ids follow scan
         * order rather than returned order.
         */
        long rowIndex;
        int aggCount;
        /**
         * When false, next returns each row without running any branch filter.
         */
        public boolean enabled;

        private ScanCursor(Session session, TableNode owner, ReadResult reader) {
            this(session, owner, reader, 0);
        }

        private ScanCursor(Session session, TableNode owner, ReadResult reader, int aggCount) {
            this.cursorId = owner.cursorId;
            this.session = session;
            this.owner = owner;
            this.rowValues = owner.defaultRow;
            this.beforeFirst = true;
            this.reader = reader;
            this.baseCount = owner.query.getColumnCount();
            this.nodes = owner.nodes;
            this.aggCount = aggCount;
            enabled = true;
        }

        /**
         * Returns aggregate value i, stored after the baseCount raw columns; it is only filled
         * once next has read a row while aggCount is above zero.
         */
        public Object getExtra(int i) {
            return extraValues[i + baseCount];
        }

        @Override
        public Row fetchRow() {
            return null;
        }

        @Override
        public Object[] fetchValues() {
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void clearState() {

        }

        @Override
        public boolean checkColumns(boolean[] columns) {
            return false;
        }

        @Override
        public void release() {
            // Closes only the reader; the current row and values stay readable afterwards.
            if (reader != null) {
                reader.close();
            }
        }

        @Override
        public boolean isBeforeFirst() {
            return false;
        }

        @Override
        public boolean next() {
            // Loops until a row is accepted, so false means the reader is exhausted.
            while (reader.read()) {
                // a copy of the raw row is kept when aggregates or an offset need it
                boolean useExtra = aggCount > 0 || owner.offset != 0;
                if (useExtra) {
                    // Allocated once and reused for every row, so each read overwrites the
                    // previous row's raw values.
                    if (extraValues == null) {
                        extraValues = new Object[baseCount + aggCount];
                    }
                    for (int i = 0; i < baseCount; ++i) {
                        extraValues[i] = reader.getData(i);
                    }
                }
                if (owner.query.lazy) {
                    TableNode.this.table.touch(reader.getLastModifiedTime());
                }
                // notifyUpdate receives the raw copy, which exists here because a nonzero offset
                // forces useExtra.
                if (owner.offset != 0) {
                    TableNode.this.table.notifyUpdate(session, extraValues);
                }
                // Deleted rows are skipped only when the query loads eagerly, and they do not
                // advance rowIndex.
                if (owner.query.eagerLoad && reader.isRowDeleted()) {
                    continue;
                }

                // Each aggregate is read with the collator at the same position in
                // owner.collators; with baseCount 3 and two aliases the values land in
                // extraValues[3] and extraValues[4].
                if (aggCount > 0) {
                    for (int i = 0; i < aggCount; ++i) {
                        extraValues[baseCount + i] = reader.getDataForAggregatedColumn(baseCount + i, owner.collators[i]);
                    }
                }

                // A fresh array per row, so rows handed out earlier keep their values; unmapped
                // columns stay null.
                rowValues = new Object[owner.tableMeta.getColumnCount()];
                // columnMap can be longer than the row when openWithColumns sized it with
                // aggregate slots; those trailing entries are UNMAPPED and skipped.
                for (int i = 0; i < owner.columnMap.length; ++i) {
                    int colIndex = owner.columnMap[i];
                    if (colIndex != UNMAPPED) {
                        if (useExtra) {
                            rowValues[i] = extraValues[colIndex];
                        } else {
                            rowValues[i] = reader.getData(colIndex);
                        }
                    }
                }

                currentRow = new Row(owner.table, rowValues);
                currentRow.setRowIndex(rowIndex++);

                // With filtering disabled, every non-deleted row is returned as read.
                if (!enabled) return true;

                // Only the first branch's filter is tested, against the session's current state; a
                // failed test moves on to the next reader row.
                FileReader filter = nodes[0].filter;
                if (filter != null && !filter.test(session)) {
                    continue;
                }

                // Every non-null extra filter must pass; the first failure rejects the row.
                boolean deeper = true;
                if (nodes[0].extraFilters != null) {
                    for (FileReader extra : nodes[0].extraFilters) {
                        if (extra != null && !extra.test(session)) {
                            deeper = false;
                            break;
                        }
                    }
                }
                if (deeper) return true;
            }
            return false;
        }

        @Override
        public Row getCurrentRow() {
            return currentRow;
        }

        @Override
        public Object[] getCurrentValues() {
            return rowValues;
        }

        @Override
        public Object getValue(int column) {
            return rowValues == null ? null : rowValues[column];
        }

        @Override
        public void setValues(Object[] values) {

        }

        /**
         * Puts the store id in the high 32 bits and the row index in the low bits: store id 5 and
         * row index 7 give 5 * 2^32 + 7 = 21474836487. Before the first row it returns 0.
         */
        @Override
        public long getRowId() {
            // row & store
            return currentRow == null ? 0 : (((long) owner.store.getStoreId()) << 32) +
                    currentRow.getRowIndex();
        }

        @Override
        public Object getRowObject() {
            // Boxes the same id, or gives null before the first row.
            return currentRow == null ? null : NumberFactory.ofLong(getRowId());
        }

        @Override
        public void reset() {

        }

        @Override
        public int getCursorId() {
            return cursorId;
        }

        @Override
        public void disableFilter() {
            enabled = false;
        }
    }

    /**
     * Loads every query row into the current store from offset 0 through copyRow, which drops rows
     * the store's index already finds; the reader is closed after the loop.
     */
    public void scanAll(Session ses) {
        ReadResult result = ses.getIoFor(tableMeta).executeReader(query, 0, false);
        while (result.read()) {
            copyRow(ses, result);
        }
        result.close();
    }

    /**
     * Returns an open reader from offset 0 without locking; the caller must close it.
     */
    public ReadResult openScan(Session ses) {
        return ses.getIoFor(tableMeta).executeReader(query, 0, false);
    }

    /**
     * columnMap must be built and the column mapped; its reader position comes from columnMap.
     */
    public Object getValueAt(Session ses, ReadResult reader, ColumnMetadata cm) {
        return reader.getData(columnMap[cm.getIndex()]);
    }

    /**
     * columnMap must cover the current store's column count; unmapped columns stay null, and the
     * row goes in only if the index finds no equal one.
     */
    public void copyRow(Session ses, ReadResult reader) {
        int count = store.columnCount;
        Object[] values = new Object[count];
        for (int i = 0; i < count; ++i) {
            int colIndex = columnMap[i];
            if (colIndex != UNMAPPED) {
                values[i] = reader.getData(colIndex);
            }
        }
        insertRow(ses, values, true);
    }

    @Override
    public String getPrimaryTableName() {
        return this.tableMeta.getPrimaryTableName();
    }

    /**
     * Loads every reader row into a private RowStore when constructed, then walks that store's
     * index within owner.bounds. Because the rows are kept, reset lets the cursor be walked again
     * without reading the reader a second time.
     */
    static class BuiltCursor implements RowCursor {

        Session session;
        int cursorId;
        RowIterator rowIter;
        RowContext rowContext;
        Object[] rowValues;
        Row currentRow;
        boolean beforeFirst;
        TableNode owner;
        ReadResult reader;

        final Object[] columnBuffer;
        final int columnCount;

        Branch[] nodes;

        RowStore builtStore;
        BoundTableRef table;
        com.welrovo.jdbc.mongodb.phoenix.sql.index.IndexAccess index;

        BuiltCursor(Session session, TableNode owner, ReadResult reader) {
            this.cursorId = owner.cursorId;
            this.session = session;
            this.owner = owner;
            this.rowValues = owner.defaultRow;
            this.beforeFirst = true;
            this.reader = reader;
            this.columnCount = owner.query.getColumnCount();
            this.columnBuffer = new Object[columnCount];

            this.nodes = owner.nodes;

            // copy and get columns to build table.
            BoundTableRef table = this.table = owner.table;
            // Columns are keyed by their column key in table order, the same layout buildTable and
            // buildIndexed use.
            IndexedColumnMap columns = new IndexedColumnMap();
            Collator[] collators = table.collatorArray;
            int count = table.columnCount;
            for (int i = 0; i < count; ++i) {
                ColumnMeta column = table.getColumnAt(i);
                columns.put(column.getKey(), column);
            }
            NameUtil.ExecContext storeCtx = session.database.contextFactory.createContext();
            int type = 2;
            // The store gets its own row context, held by both the store and this cursor; rows are
            // attached through it below.
            this.builtStore = new RowStore(session.database, storeCtx, type, collators, columns, table.columnIndexes);
            builtStore.rowContext = rowContext = session.persistence.openContext(builtStore, true);

            Object[] data;
            Row row;
            // Reads the whole reader in the constructor; rows map through owner.columnMap, so the
            // owner must be prepared before this cursor is built.
            while (reader.read()) {
                data = new Object[count];
                for (int i = 0; i < count; ++i) {
                    int colIndex = owner.columnMap[i];
                    if (colIndex != UNMAPPED) {
                        data[i] = reader.getData(colIndex);
                    }
                }
                row = rowContext.createRow(session, data, false);
                rowContext.attachRow(session, row);
            }
            // The store's index is what next iterates over.
            index = builtStore.getIndex();
        }

        @Override
        public Row fetchRow() {
            return null;
        }

        @Override
        public Object[] fetchValues() {
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void clearState() {

        }

        @Override
        public boolean checkColumns(boolean[] columns) {
            return false;
        }

        @Override
        public void release() {
            if (reader != null) {
                reader.close();
            }
        }

        @Override
        public long getRowId() {
            return 0;
        }

        @Override
        public boolean isBeforeFirst() {
            return beforeFirst;
        }

        @Override
        public boolean next() {
            // The iterator is opened lazily on the first call, and again after reset.
            if (beforeFirst) {
                beforeFirst = false;
                openRowIterator();
            }

            boolean cont = true;
            do {
                currentRow = rowIter.fetchRow();
                // The iterator is released as soon as it runs out.
                if (currentRow == null) {
                    rowIter.release();
                    return false;
                }
                rowValues = currentRow.values;

                // A null filter accepts the row at once; otherwise rows are fetched until one
                // passes or the iterator ends.
                FileReader filter = nodes[0].filter;
                if (filter == null) break;
                cont = filter.test(session);
            } while (!cont);

            return true;
        }

        @Override
        public Row getCurrentRow() {
            return currentRow;
        }

        @Override
        public Object[] getCurrentValues() {
            return rowValues;
        }

        @Override
        public Object getValue(int column) {
            return rowValues == null ? null : rowValues[column];
        }

        @Override
        public void setValues(Object[] values) {

        }

        @Override
        public Object getRowObject() {
            return null;
        }

        @Override
        public void reset() {
            // Releases the iterator and restores the default row; the loaded store is kept, so
            // next reopens an iterator over the same rows.
            if (rowIter != null) {
                rowIter.release();
            }
            rowIter = null;
            rowValues = owner.defaultRow;
            currentRow = null;
            beforeFirst = true;
        }

        @Override
        public int getCursorId() {
            return cursorId;
        }

        /**
         * owner.bounds is read when iteration starts, not when the cursor is built.
         */
        protected void openRowIterator() {
            rowIter = index.openIterator(session, rowContext, owner.bounds);
        }

        @Override
        public void disableFilter() {

        }
    }

    /**
     * Builds an IndexDef over one fixed column of the table when constructed, adding each reader
     * row as an IndexRow with a sequential row number, and walks it within owner.bounds the same
     * way BuiltCursor does.
     */
    static class IndexCursor implements RowCursor {

        Session session;
        int cursorId;
        RowIterator rowIter;
        RowContext rowContext;
        Object[] rowValues;
        Row currentRow;
        boolean beforeFirst;
        TableNode owner;
        ReadResult reader;

        final Object[] columnBuffer;
        final int columnCount;

        Branch[] nodes;

        IndexDef indexer;

        IndexCursor(Session session, TableNode owner, ReadResult reader) {
            this.cursorId = owner.cursorId;
            this.session = session;
            this.owner = owner;
            this.rowValues = owner.defaultRow;
            this.beforeFirst = true;
            this.reader = reader;
            this.columnCount = owner.query.getColumnCount();
            this.columnBuffer = new Object[columnCount];

            this.nodes = owner.nodes;

            BoundTableRef table = owner.table;
            NameUtil.ExecContext context = table.newContext();
            this.rowContext = table.createRowContext(session);

            // single-column index over column 3
            int[] columnIndexes = new int[1];
            columnIndexes[0] = 3;
            boolean[] flags = new boolean[columnIndexes.length];
            Collator[] collators = new Collator[columnIndexes.length];
            collators[0] = Collator.DEFAULT;
            NameUtil.ExecContext indexCtx = session.database.contextFactory.createIndexContext(
                    "IDX", context, table.keyName,
                    20);
            indexer = new IndexDef(indexCtx, session.database.idGenerator.nextId(),
                    table, columnIndexes, flags, flags,
                    collators, false, false, false, false);

            int rowIndex = 0;
            // Only the first columnCount reader values are buffered, so every mapped position in
            // columnMap must be below the query's column count.
            while (reader.read()) {
                for (int i = 0; i < columnCount; ++i) {
                    columnBuffer[i] = reader.getData(i);
                }
                rowValues = new Object[owner.tableMeta.getColumnCount()];
                for (int i = 0; i < owner.columnMap.length; ++i) {
                    int colIndex = owner.columnMap[i];
                    if (colIndex != UNMAPPED) {
                        rowValues[i] = columnBuffer[colIndex];
                    }
                }
                // rowIndex counts from 0 in read order and identifies the row within the index.
                IndexRow indexRow = new IndexRow(owner.table, rowValues, rowIndex, rowContext);

                indexer.addRow(session, rowContext, indexRow);
                ++rowIndex;
            }
        }

        @Override
        public Row fetchRow() {
            return null;
        }

        @Override
        public Object[] fetchValues() {
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void clearState() {

        }

        @Override
        public boolean checkColumns(boolean[] columns) {
            return false;
        }

        @Override
        public void release() {
            if (reader != null) {
                reader.close();
            }
        }

        @Override
        public long getRowId() {
            return 0;
        }

        @Override
        public boolean isBeforeFirst() {
            return false;
        }

        @Override
        public boolean next() {
            // As in BuiltCursor, the iterator opens on the first call; isBeforeFirst here reports
            // false regardless of this flag.
            if (beforeFirst) {
                beforeFirst = false;
                openRowIterator();
            }

            boolean cont = true;
            do {
                currentRow = rowIter.fetchRow();
                if (currentRow == null) {
                    rowIter.release();
                    return false;
                }
                rowValues = currentRow.values;

                FileReader filter = nodes[0].filter;
                if (filter == null) break;
                cont = filter.test(session);
            } while (!cont);

            return true;
        }

        @Override
        public Row getCurrentRow() {
            return currentRow;
        }

        @Override
        public Object[] getCurrentValues() {
            return rowValues;
        }

        @Override
        public Object getValue(int column) {
            return rowValues == null ? null : rowValues[column];
        }

        @Override
        public void setValues(Object[] values) {

        }

        @Override
        public Object getRowObject() {
            return null;
        }

        @Override
        public void reset() {
            // Releases the iterator and restores the default row; the index keeps its rows, so
            // next reopens an iterator over them.
            if (rowIter != null) {
                rowIter.release();
            }
            rowIter = null;
            rowValues = owner.defaultRow;
            currentRow = null;
            beforeFirst = true;
        }

        @Override
        public int getCursorId() {
            return cursorId;
        }

        /**
         * Iterates the index built in the constructor, limited to owner.bounds at the time
         * iteration starts.
         */
        protected void openRowIterator() {
            rowIter = indexer.openIterator(session, rowContext, owner.bounds);
        }

        @Override
        public void disableFilter() {

        }
    }

    @Override
    public RowCursor createCursor(Session ses) {
        RowCursor cursor;

        // Unbuilt streaming nodes prepare and stream through a registered ScanCursor that honours
        // offset and forUpdate; unbuilt non-streaming nodes load everything with buildTable first.
        // Built nodes always use the base cursor.
        if (!built) {
            if (streaming) {
                prepare(ses);
                ReadResult reader = ses.getIoFor(tableMeta).executeReader(query, offset, forUpdate);
                cursor = new ScanCursor(ses, this, reader);
                ses.state.register(cursor);
                return cursor;
            } else {
                buildTable(ses);
                return super.createCursor(ses);
            }
        }
        return super.createCursor(ses);
    }

    /**
     * Same choice as createCursor's streaming branch, but through the given executor; when the
     * statement has a buffered reader, the executor's reader must be an AbstractPagedReader, and
     * its state is seeded from the statement.
     */
    public RowCursor openReader(AbstractSqlExecutor io, NativeStatement exec) {
        RowCursor cursor;
        if (!built) {
            prepare(io.getOwnerSession());
            ReadResult reader = io.executeReader(query, offset, forUpdate);
            if (exec.getBufferedReader() != null) {
                ((AbstractPagedReader) reader).setReaderInitialState(exec);
            }
            cursor = new ScanCursor(io.getOwnerSession(), this, reader);
            io.getOwnerSession().state.register(cursor);
            return cursor;
        }
        return super.createCursor(io.getOwnerSession());
    }

    /**
     * With checkExists, a row whose values the store's index already finds is dropped without
     * notice; without it the row is always attached.
     */
    public void insertRow(Session session, Object[] values, boolean checkExists) {
        if (checkExists && store.getIndex().probe(session, store.rowContext, values).hasNext()) {
            return;
        }
        Row row = store.rowContext.createRow(session, values, false);
        store.rowContext.attachRow(session, row);
    }

    /**
     * Marks the node built without loading anything, so createCursor goes straight to the base
     * cursor over whatever store is in place.
     */
    public void markBuilt(Session session) {
        this.built = true;
    }

    /**
     * Replaces this.store with an empty RowStore of the same columns, collators and column
     * indexes. built is left unchanged and no rows are read; rows are added afterwards, for
     * example through insertRow or copyRow.
     */
    public void buildIndexed(Session session) {
        RowStore store;
        BoundTableRef table = this.table;
        IndexedColumnMap columns = new IndexedColumnMap();
        // copy collators
        Collator[] collators = table.collatorArray;
        int count = table.columnCount;
        for (int i = 0; i < count; ++i) {
            ColumnMeta column = table.getColumnAt(i);
            columns.put(column.getKey(), column);
        }
        NameUtil.ExecContext storeCtx = session.database.contextFactory.createContext();
        int type = 2;
        store = new RowStore(session.database, storeCtx, type, collators, columns, table.columnIndexes);
        store.rowContext = session.persistence.openContext(store, true);
        this.store = store;
    }

    /**
     * Reads every query row from offset 0 into a new RowStore, then swaps it in and sets built; if
     * reading fails, the previous store and built flag are left as they were.
     */
    public void buildTable(Session ses) {
        RowStore store;
        BoundTableRef table = this.table;
        IndexedColumnMap columns = new IndexedColumnMap();

        // copy collators
        Collator[] collators = table.collatorArray;

        int count = table.columnCount;
        for (int i = 0; i < count; ++i) {
            ColumnMeta column = table.getColumnAt(i);
            columns.put(column.getKey(), column);
        }
        NameUtil.ExecContext storeCtx = ses.database.contextFactory.createContext();
        int type = 2;
        store = new RowStore(ses.database, storeCtx, type, collators, columns, table.columnIndexes);
        // The column order is set on the store before its row context is opened and any row is
        // added.
        if (null != columnOrder) {
            store.setColumns(ses, columnOrder);
        }

        RowContext rowContext = ses.persistence.openContext(store, true);
        store.rowContext = rowContext;

        // prepare must run before reading so that columnMap and the query's columns exist.
        prepare(ses);
        ReadResult reader = ses.getIoFor(tableMeta).executeReader(query, 0, false);
        while (reader.read()) {
            Object[] data = new Object[count];
            for (int i = 0; i < count; ++i) {
                int colIndex = columnMap[i];
                if (colIndex != UNMAPPED) {
                    data[i] = reader.getData(colIndex);
                }
            }
            rowContext.attachRow(ses, rowContext.createRow(ses, data, false));
        }
        reader.close();

        this.store = store;
        built = true;
    }

    /*
     *  Builds the query's column list and conditions once; columns that are neither
     *  primary keys nor kept stay unmapped.
     */
    void prepare(Session session) {
        // prepared is set even when this block is skipped, and later calls keep the existing query
        // and mapping. Four columns where column 0 is a primary key and only column 2 is kept give
        // columnMap [0, -1, 1, -1] and a two-column query.
        if (!prepared) {

            query = new Query(this);
            int count = tableMeta.getColumnCount();
            columnMap = new int[count];
            for (int i = 0; i < count; ++i) {
                ColumnMetadata cm = tableMeta.getColumn(i);
                if (cm.getPrimaryKeyOrdinal() >= 0 || keptColumns[i]) {
                    columnMap[i] = query.getColumnCount();
                    query.addColumn(cm);
                } else {
                    columnMap[i] = UNMAPPED;
                }
            }

            // Conditions are built after the columns, on the new query.
            buildConditions(session);
        }
        prepared = true;
    }

    /**
     * ORs the conditions of every branch, ORs the secondary branches' conditions, then ANDs the
     * two groups. The first secondary branch is included only when neither noLeft nor noRight is
     * set; later secondary branches are always ORed in. nodes needs at least one entry. A non-null
     * result becomes both the condition and the bound condition; otherwise the query's conditions
     * stay as they are.
     */
    private void buildConditions(Session session) {
        QueryColumn column = nodes[0].buildCondition(session);
        if (nodes.length > 1) {
            for (int i = 1; i < nodes.length; ++i) {
                column = QueryColumn.combineOr(column, nodes[i].buildCondition(session));
            }
        }

        QueryColumn secondColumn = null;
        if (!noLeft && !noRight) {
            secondColumn = secondaryNodes[0].buildCondition(session);
        }
        if (secondaryNodes.length > 1) {
            for (int i = 1; i < secondaryNodes.length; ++i) {
                secondColumn = QueryColumn.combineOr(secondColumn, secondaryNodes[i].buildCondition(session));
            }
        }

        column = QueryColumn.combineAnd(column, secondColumn);

        if (column != null) {
            query.setCondition(column);
            query.setBoundCondition(column);
        }
    }

    /**
     * Rebuilds conditions on a fresh query that has no columns; because prepared is now false, the
     * next prepare discards this query and rebuilds both columns and conditions.
     */
    void reprepare(Session session) {
        prepared = false;
        query = new Query(this);
        buildConditions(session);
    }

    /**
     * Expands and resolves the given references on the query, applies its filters, then sets
     * costFactor. It is 1 with no links; otherwise a ratio multiplied by 0.2 when the query has
     * children but no reference columns, 0.7 below 100 reference columns, and 0.9 from 100 upward.
     */
    void applyReferences(List<ReferenceLink> links) {
        int rowCount = 0;
        if (links != null) {
            rowCount = links.size();
            query.expandReferences(links);
            query.resolveReferences(links);
        }

        query.applyFilters();

        if (rowCount == 0) {
            costFactor = 1 * 1f;
        } else {
            costFactor = (rowCount - links.size()) * 1f / rowCount;
            int refs = query.getRefColumnCount();
            if (query.getChildCount() > 0) {
                if (refs == 0) {
                    costFactor *= 0.2f;
                } else if (refs < 100) {
                    costFactor *= 0.7f;
                } else {
                    costFactor *= 0.9f;
                }
            }
        }
    }

    /**
     * Calls prepare first so the query exists. The new condition is the secondary condition ANDed
     * with column, and it replaces the current condition rather than adding to it. A null column
     * changes nothing.
     */
    public void addFilterCondition(Session session, QueryColumn column) {
        prepare(session);
        if (column != null) {
            QueryColumn filter = QueryColumn.combineAnd(query.getSecondCondition(), column);
            if (filter != null) {
                query.setCondition(filter);
            }
        }
    }

    /**
     * Opens the query and fills either just the next row or all rows before finishing them;
     * prepared is set afterwards, so a later prepare keeps this query.
     */
    void finish(Session session, boolean firstOnly) {
        query.open(session);
        if (firstOnly) {
            query.populateNextRow(session, null, null);
        } else {
            query.populateRows(session, null, null);
        }
        query.finishRows(session);
        prepared = true;
    }

    /**
     * Clears whichever store is current, including one swapped in by buildTable or buildIndexed.
     */
    public void clearStore() {
        store.clear(store.rowContext);
    }

    /**
     * Attaches every branch to the join group; removeJoin undoes this branch by branch.
     */
    void notifyJoin(Session session, JoinGroup group) {
        Branch[] nodes = this.nodes;
        for (Branch node : nodes) {
            node.attachJoin(session, group);
        }
    }

    void removeJoin(Session session, JoinGroup group) {
        Branch[] nodes = this.nodes;
        for (Branch node : nodes) {
            node.detachJoin(session, group);
        }
    }

    @Override
    public void linkReferences(Session session, List<ReferenceLink> values) {
        // A node without branches links nothing.
        if (null != nodes) {
            for (Branch node : nodes) {
                node.linkList(session, values, this);
            }
        }
    }

    List<List<ColumnAlias>> getAliasGroups(Session session) {
        // Computed on the first call with the session's executor for this table, then cached and
        // returned for every later call.
        if (aliasGroups == null) {
            AbstractPhoenixSession base = (AbstractPhoenixSession) session.getIoFor(tableMeta);
            aliasGroups = tableMeta.collectFilterGroups(base, false);
        }
        return aliasGroups;
    }

    /**
     * Opens a streaming cursor reading only the flagged columns plus aliases.length aggregate
     * values. If already prepared, columns are ignored and the existing mapping is reused, while
     * aggCount, aliases and collators still come from this call.
     */
    public RowCursor openWithColumns(Session ses, boolean[] columns, String[] aliases, Collator[] collators) {
        RowCursor cursor;
        TableMetadata table = tableMeta;
        int aggCount = (null == aliases ? 0 : aliases.length);
        if (!prepared) {
            int count = table.getColumnCount();
            // The trailing aggCount slots stay UNMAPPED; ScanCursor reads aggregates into its
            // extra buffer instead.
            columnMap = new int[count + aggCount];
            Arrays.fill(columnMap, UNMAPPED);
            if (null != columns) {
                if (aggCount == 0) {
                    boolean parsed = false;
                    for (boolean col : columns) {
                        if (col) {
                            parsed = true;
                            break;
                        }
                    }
                    // The caller's columns array is changed in place: when no aggregates are
                    // requested and no column is flagged, every primary-key column gets flagged.
                    if (!parsed) {
                        for (int i = 0; i < columns.length; ++i) {
                            ColumnMetadata cm = table.getColumn(i);
                            if (cm.getPrimaryKeyOrdinal() >= 0) {
                                columns[i] = true;
                            }
                        }
                    }
                }
                for (int i = 0; i < count; ++i) {
                    if (columns[i]) {
                        ColumnMetadata cm = table.getColumn(i);
                        // Flagged columns are appended to the existing query in table order, each
                        // mapped to its position there; flags [true, false, true] on an empty
                        // query give columnMap entries 0, -1 and 1.
                        columnMap[i] = query.getColumnCount();
                        query.addColumn(cm);
                    }
                }
            }
            for (int i = 0; i < aggCount; ++i) {
                columnMap[i + count] = UNMAPPED;
            }
        }
        this.aliases = aliases;
        this.collators = collators;
        prepared = true;

        // Always reads from offset 0 without locking, unlike createCursor's streaming branch.
        ReadResult reader = ses.getIoFor(tableMeta).executeReader(query, 0, false);
        cursor = new ScanCursor(ses, this, reader, aggCount);
        ses.state.register(cursor);
        return cursor;
    }
}
