package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * A table a statement uses, and whether the statement writes it.
 */
public class TableLock {

    /**
     * One zero-length array shared by all callers.
     */
    public static final TableLock[] emptyArray = new TableLock[0];

    public final TableMeta table;
    private boolean write;

    public TableLock(TableMeta table) {
        this.table = table;
    }

    /**
     * Write only goes from false to true; no method clears it.
     */
    public void lockForWrite() {
        write = true;
    }

    public boolean isWrite() {
        return write;
    }
}
