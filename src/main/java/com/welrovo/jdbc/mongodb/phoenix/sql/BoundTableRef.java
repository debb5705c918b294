package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.data.DataTable;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;

/**
 * A catalog table mapped from the adapter's metadata: its columns are the adapter's columns, its
 * rows are read through the adapter's readers and changed through its bulk batches.
 */
public class BoundTableRef extends TableMeta {

    /** the adapter's table; apiMeta and dataTable are the same object */
    public final com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta tableMeta;
    /**
     * One object seen through three interfaces; all three fields hold the same reference.
     */
    public final TableMetadata apiMeta;
    public final DataTable dataTable;
    /** the latest modification time the readers reported */
    long lastModified;

    public BoundTableRef(Database database, NameManager.ExecContext name,
            com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta tableMeta) {
        super(database, name, TYPE_MAPPED);
        this.tableMeta = tableMeta;
        this.apiMeta = tableMeta;
        this.dataTable = tableMeta;
        int count = tableMeta.getColumnCount();
        ArrayList<int[]> keys = new ArrayList<int[]>();
        for (int i = 0; i < count; i++) {
            ColumnMetadata cm = tableMeta.getColumn(i);
            Collator type = typeOf(cm.getSqlType());
            // Columns are added in the adapter's order, so table column i is
            // tableMeta.getColumn(i), which change() and keyOf rely on.
            addColumn(new ColumnMeta(NameManager.newColumnName(cm.getName(), true), type,
                    cm.isNullable(), cm.isGenerated(), cm));
            // A negative ordinal marks a column outside the primary key.
            if (cm.getPrimaryKeyOrdinal() >= 0) {
                keys.add(new int[] {cm.getPrimaryKeyOrdinal(), i});
            }
        }
        // The key lists columns by key ordinal, not table position. Ordinals 1 at column 0 and 0
        // at column 2 give pk {2, 0}.
        keys.sort((a, b) -> Integer.compare(a[0], b[0]));
        int[] pk = new int[keys.size()];
        for (int i = 0; i < pk.length; i++) {
            pk[i] = keys.get(i)[1];
        }
        // With no key columns the key is empty.
        createPrimaryKey(pk);
    }

    /**
     * The engine type of an adapter column's java.sql.Types code: the national character types
     * are the engine's character types, JAVA_OBJECT is OTHER.
     */
    static Collator typeOf(int jdbcType) {
        switch (jdbcType) {
            case java.sql.Types.NVARCHAR:
            case java.sql.Types.LONGNVARCHAR:
            case java.sql.Types.LONGVARCHAR:
                jdbcType = java.sql.Types.VARCHAR;
                break;
            case java.sql.Types.NCHAR:
                jdbcType = java.sql.Types.CHAR;
                break;
            case java.sql.Types.NCLOB:
                jdbcType = java.sql.Types.CLOB;
                break;
            case java.sql.Types.JAVA_OBJECT:
                jdbcType = java.sql.Types.OTHER;
                break;
            default:
                break;
        }
        return Collator.forSqlType(jdbcType);
    }

    public ColumnMeta getColumnMeta(int i) {
        return getColumnAt(i);
    }

    /** records the modification time of a row read from the adapter */
    public void touch(long modified) {
        // Keeps the latest time only; an older time leaves the value unchanged.
        if (modified > lastModified) {
            lastModified = modified;
        }
    }

    /** a row was read again while a query skipped rows: the held copy takes its values */
    public void notifyUpdate(Session session, Object[] values) {
        // Without held rows or a primary key there is no held copy to find, so nothing is done.
        if (rowContext == null || values == null || !hasPrimaryKey()) {
            return;
        }
        Row row = findRow(session, rowContext, values);
        if (row != null) {
            // Copies only as many values as both arrays have.
            System.arraycopy(values, 0, row.values, 0, Math.min(values.length, row.values.length));
        }
    }

    /** drops the rows held for the table, so the next read goes to the adapter again */
    public void refresh() {
        clear(rowContext);
    }

    private int change(Session session, int kind, Object[] key, Object[] data) {
        AbstractSqlExecutor io = session.getIoFor(tableMeta);
        // a change by key sends the key columns first (the filter), then, for an update, the
        // other columns (the values set); a delete sends the key only
        ColumnMetadata[] keys = key == null ? new ColumnMetadata[0] : tableMeta.getPrimaryKeyColumns();
        // The key columns come first, each once. An insert (key null) sends all columns in table
        // order. A delete sends the key columns only.
        ArrayList<ColumnMetadata> list = new ArrayList<ColumnMetadata>(java.util.Arrays.asList(keys));
        for (int i = 0; i < columnCount && kind != BulkBatch.DELETE; i++) {
            if (!list.contains(tableMeta.getColumn(i))) {
                list.add(tableMeta.getColumn(i));
            }
        }
        ColumnMetadata[] columns = list.toArray(new ColumnMetadata[list.size()]);
        // A batch of exactly one row.
        BulkBatch batch = new BulkBatch(kind, tableMeta, columns, null, null, 1);
        if (key == null) {
            batch.addValues(data);
        } else {
            batch.addKeyedRow(key, data);
        }
        return io.changeRows(batch);
    }

    /** the key values, each at its key ordinal, as bulk batches take them */
    private Object[] keyOf(Object[] data) {
        if (!hasPrimaryKey()) {
            // Without a primary key the whole row stands as the key.
            return data.clone();
        }
        int size = 0;
        // The key is sized by the highest key ordinal plus one; an ordinal with no column leaves a
        // null in the key.
        for (int i : columnIndexes) {
            size = Math.max(size, tableMeta.getColumn(i).getPrimaryKeyOrdinal() + 1);
        }
        Object[] key = new Object[size];
        for (int i : columnIndexes) {
            key[tableMeta.getColumn(i).getPrimaryKeyOrdinal()] = data[i];
        }
        return key;
    }

    @Override
    public void insertRow(Session session, Object[] data) {
        change(session, BulkBatch.INSERT, null, data);
        // Each change drops the held rows, so the next read sees the adapter's data.
        refresh();
    }

    @Override
    public void updateRow(Session session, Object[] oldData, Object[] newData) {
        change(session, BulkBatch.UPDATE, keyOf(oldData), newData);
        refresh();
    }

    @Override
    public void deleteRow(Session session, Object[] data) {
        change(session, BulkBatch.DELETE, keyOf(data), data);
        refresh();
    }
}
