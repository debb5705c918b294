package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;

/**
 * A table of a query as the adapter's query tree (phoenix.api Query) sees it: which columns it
 * wants, which condition it pushes down, and where the rows it reads go.
 */
public abstract class TableSource {

    /** the catalog table the source reads */
    public abstract TableMeta getTableRef();

    /** the condition pushed down to the adapter, null for none */
    public abstract QueryColumn getCondition();

    /** the columns the query reads, by table column */
    public abstract boolean[] getSelectedColumns();

    /** the columns the query uses anywhere, by table column */
    public abstract boolean[] getUsedColumns();

    public abstract boolean isDerived();

    public abstract boolean isFullScan();

    public abstract boolean isOuterJoin();

    /** this source if it reads the named table (schema may be null), else null */
    public abstract TableSource findTable(String schema, String table);

    /** this source if it reads the named table (schema may be null), else null */
    public TableSource lookupTable(String schema, String table) {
        // Delegates to findTable, so a subclass overrides findTable only.
        return findTable(schema, table);
    }

    /** takes a row the adapter read */
    public abstract void addRow(Session session, Object[] row, boolean checkExists);

    /**
     * Same as addRow, with checkExists passed on unchanged.
     */
    public void store(Session session, Object[] row, boolean checkExists) {
        addRow(session, row, checkExists);
    }

    public abstract void attach(Session session);

    public abstract void detach(Session session);

    public abstract void reset();
}
