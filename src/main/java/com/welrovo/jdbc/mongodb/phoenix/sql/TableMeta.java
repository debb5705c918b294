package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.index.IndexAccess;
import com.welrovo.jdbc.mongodb.phoenix.sql.index.IndexDef;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.IndexedColumnMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A table of the catalog: its name, columns, primary key and the rows the engine holds for it.
 * A table of the adapter is a BoundTableRef; a table the engine builds for a query is a RowStore.
 */
public class TableMeta {

    public static final int TYPE_MEMORY = 1;
    public static final int TYPE_RESULT = 2;
    public static final int TYPE_MAPPED = 3;

    /**
     * Gives every table a distinct store id, starting at 1.
     */
    private static final AtomicInteger STORE_IDS = new AtomicInteger();

    public final Database database;
    protected NameUtil.ExecContext tableName;
    public final int tableType;
    protected final IndexedColumnMap columnList = new IndexedColumnMap();
    public int columnCount;
    public Collator[] collatorArray = new Collator[0];
    /** the primary key columns, none for a table without a key */
    public int[] columnIndexes = new int[0];
    public NameUtil.ExecContext keyName;
    public RowContext rowContext;
    protected IndexDef primaryIndex;
    private final int storeId = STORE_IDS.incrementAndGet();
    protected String sql;
    /** the latest modification time of the rows a cache holds, 0 before the first load */
    public long lastTimestamp;
    /**
     * Set by prepareRefresh and cleared only by reset.
     */
    boolean refreshing;
    long refreshSince;

    public TableMeta(Database database, NameUtil.ExecContext tableName, int tableType) {
        this.database = database;
        this.tableName = tableName;
        this.tableType = tableType;
    }

    /** adds a column at the end */
    public void addColumn(ColumnMeta column) {
        // Builds a new collator array one longer instead of growing the old one, so an array a
        // caller already holds keeps its length.
        columnList.add(column.getKey(), column);
        columnCount = columnList.size();
        Collator[] types = new Collator[columnCount];
        System.arraycopy(collatorArray, 0, types, 0, collatorArray.length);
        types[columnCount - 1] = column.getDataType();
        collatorArray = types;
    }

    /** sets the primary key and makes the table's index over it */
    public void createPrimaryKey(int[] columns) {
        // A null column list means a table without a key. Its index then keeps rows in insertion
        // order and is neither primary nor unique.
        columnIndexes = columns == null ? new int[0] : columns;
        Collator[] types = new Collator[columnIndexes.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = collatorArray[columnIndexes[i]];
        }
        // For a table named ORDERS the key is named SYS_PK_ORDERS.
        keyName = NameUtil.newContext("SYS_PK_" + tableName.name, false, org.hsqldb.SchemaObject.INDEX);
        primaryIndex = new IndexDef(keyName, storeId, this, columnIndexes, null, null, types,
                columnIndexes.length > 0, columnIndexes.length > 0, false, false);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ColumnMeta getColumnAt(int i) {
        return (ColumnMeta) columnList.get(i);
    }

    public ColumnMeta getColumn(int i) {
        return getColumnAt(i);
    }

    /** the position of the column of this name, -1 if there is none */
    public int findColumn(String name) {
        return columnList.indexOf(name);
    }

    public Collator[] getColumnTypes() {
        return collatorArray;
    }

    public NameUtil.ExecContext getIdentifier() {
        return tableName;
    }

    public NameManager.ExecContext getName() {
        // A name already of the NameManager kind is returned as is; any other is copied along with
        // its schema.
        if (tableName instanceof NameManager.ExecContext) {
            return (NameManager.ExecContext) tableName;
        }
        NameManager.ExecContext name = new NameManager.ExecContext(tableName.getHsqlName());
        name.schema = tableName.schema;
        return name;
    }

    public String getSql() {
        return sql;
    }

    public int getStoreId() {
        return storeId;
    }

    public IndexAccess getIndex() {
        // Built on first use, and built again after setColumns drops it.
        if (primaryIndex == null) {
            createPrimaryKey(columnIndexes);
        }
        return primaryIndex;
    }

    /** the primary key columns, empty for a table without a key */
    public int[] getPrimaryKey() {
        return columnIndexes;
    }

    public boolean hasPrimaryKey() {
        return columnIndexes.length > 0;
    }

    /** the rows the engine holds for this table */
    public RowContext getRowContext(Session session) {
        // Created once and shared by every session; createRowContext gives a separate one.
        if (rowContext == null) {
            rowContext = new RowContext(this);
        }
        return rowContext;
    }

    public RowContext newRowContext(Session session) {
        return getRowContext(session);
    }

    /** a row context of its own, not the table's */
    public RowContext createRowContext(Session session) {
        return new RowContext(this);
    }

    public NameUtil.ExecContext newContext() {
        return tableName;
    }

    public void storeRow(Session session, RowContext context, Object[] data) {
        // Outside a refresh no duplicate test is made here; insertRow makes it before calling.
        if (refreshing && hasPrimaryKey()) {
            // a row read again in an incremental refresh replaces the one held
            Row old = findRow(session, context, data);
            if (old != null) {
                context.removeRow(session, old);
            }
        }
        context.attachRow(session, context.createRow(session, data, false));
    }

    /**
     * Starts an incremental refresh of the rows held: rows changed since the given server time are
     * read again (by the key columns given) and replace the held rows of the same key.
     */
    public void prepareRefresh(Session session,
            com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata[] keyColumns, long since) {
        // The refresh stays on until reset. Meanwhile each stored row replaces the held row of its
        // key.
        refreshing = true;
        refreshSince = since;
    }

    public long getRefreshSince() {
        return refreshSince;
    }

    public void clear(RowContext context) {
        if (context != null) {
            context.clear();
        }
    }

    /** drops the rows the engine holds for this table */
    public void reset(Session session) {
        // Also ends any incremental refresh.
        clear(rowContext);
        refreshing = false;
    }

    /** puts the columns in the given order: order[i] is the old position of new column i */
    public void setColumns(Session session, int[] order) {
        // Copies the columns first because the list is cleared before they are added back.
        Object[] old = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            old[i] = columnList.get(i);
        }
        columnList.clear();
        columnCount = 0;
        collatorArray = new Collator[0];
        for (int i = 0; i < order.length; i++) {
            addColumn((ColumnMeta) old[order[i]]);
        }
        // Maps each key column to its new position. Example: order {2, 0, 1} and key {2} give key
        // {0}.
        int[] keys = new int[columnIndexes.length];
        for (int k = 0; k < keys.length; k++) {
            for (int i = 0; i < order.length; i++) {
                if (order[i] == columnIndexes[k]) {
                    keys[k] = i;
                }
            }
        }
        columnIndexes = keys;
        // Dropped so that getIndex rebuilds it over the new positions.
        primaryIndex = null;
    }

    public Object[] newRowData(Session session) {
        return new Object[columnCount];
    }

    public boolean[] newColumnCheckList() {
        return new boolean[columnCount];
    }

    /** the key values of a row, in key order */
    public Object[] getKeyData(Object[] data) {
        // Example: key columns {2, 0} and data {a, b, c} give {c, a}. Empty for a table without a
        // key.
        Object[] key = new Object[columnIndexes.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = data[columnIndexes[i]];
        }
        return key;
    }

    /** refuses a row with a null in a column that takes none (error 10, NOT NULL violation) */
    void checkNotNull(Object[] data) {
        // Checks only the first columnCount values, so data must be at least that long.
        for (int i = 0; i < columnCount; i++) {
            if (data[i] == null && !getColumnAt(i).isNullable()) {
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(10, getColumnAt(i).getKey());
            }
        }
    }

    /**
     * Adds a row. A row whose key equals that of a row already held is refused (error 104, unique
     * constraint violation), as is a null in a column that takes none (error 10).
     */
    public void insertRow(Session session, Object[] data) {
        // The null check comes first, so a row with both faults gets error 10.
        checkNotNull(data);
        RowContext context = getRowContext(session);
        // Only tables with a key are tested; a keyless table takes duplicate rows.
        if (hasPrimaryKey() && getIndex().find(session, context, data).hasNext()) {
            throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(104, tableName.name);
        }
        storeRow(session, context, data);
    }

    /** replaces the held row equal to oldData by newData */
    public void updateRow(Session session, Object[] oldData, Object[] newData) {
        checkNotNull(newData);
        RowContext context = getRowContext(session);
        // The held row is found by oldData's key, or by all its values for a keyless table.
        // newData is stored even when no row matches.
        Row row = findRow(session, context, oldData);
        if (row != null) {
            context.removeRow(session, row);
        }
        storeRow(session, context, newData);
    }

    public void deleteRow(Session session, Object[] data) {
        RowContext context = getRowContext(session);
        // Deleting a row that is not held does nothing.
        Row row = findRow(session, context, data);
        if (row != null) {
            context.removeRow(session, row);
        }
    }

    /** the held row of data's key (of all data's values for a table without a key) */
    Row findRow(Session session, RowContext context, Object[] data) {
        // Only the first matching row is returned, null when none matches.
        com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator it = getIndex().find(session, context, data);
        return it.fetchRow();
    }

    @Override
    public String toString() {
        // Empty when the table has no name, e.g. in the message of error 4861.
        return tableName == null ? "" : tableName.name;
    }
}
