package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.HsqlNameManager;
import org.hsqldb.HsqlNameManager.HsqlName;
import org.hsqldb.SchemaObject;

/**
 * Makes the names of the catalog's objects (schemas, tables, columns); the engine's
 * HsqlNameManager does the work.
 */
public final class NameManager {

    /**
     * One counter serves both kinds of name, so no two names from this manager share a number:
     * SYS_TABLE_1, then IX_2 for an index with prefix IX. It is atomic, so threads asking at once
     * still get distinct numbers.
     */
    private final java.util.concurrent.atomic.AtomicLong serial = new java.util.concurrent.atomic.AtomicLong();

    /** a database's maker of the names of the tables and indexes it builds for queries */
    public NameManager() {
    }

    /** a name for a table the engine fills for a query */
    public NameUtil.ExecContext createContext() {
        return NameUtil.newContext("SYS_TABLE_" + serial.incrementAndGet(), false, SchemaObject.TABLE);
    }

    /** a name for an index the engine builds over a table */
    public NameUtil.ExecContext createIndexContext(String prefix, NameUtil.ExecContext table,
            NameUtil.ExecContext key, int type) {
        NameUtil.ExecContext n = NameUtil.newContext(prefix + "_" + serial.incrementAndGet(), false, SchemaObject.INDEX);
        // The index takes the schema of its table. With no table given, it belongs to no schema.
        n.schema = table == null ? null : table.schema;
        return n;
    }

    /**
     * A name of a schema object, as statements and locks hold it.
     */
    public static class ExecContext extends NameUtil.ExecContext {

        public ExecContext(HsqlName hsqlName) {
            super(hsqlName);
        }
    }

    public static ExecContext newSchemaName(String name, boolean isQuoted) {
        return new ExecContext(HsqlNameManager.newInfoSchemaObjectName(name, isQuoted, SchemaObject.SCHEMA));
    }

    /**
     * equals also compares schema names, so the same table name under two schemas gives two
     * unequal names.
     */
    public static ExecContext newTableName(ExecContext schema, String name, boolean isQuoted) {
        ExecContext n = new ExecContext(HsqlNameManager.newInfoSchemaObjectName(name, isQuoted, SchemaObject.TABLE));
        n.schema = schema;
        return n;
    }

    public static ExecContext newColumnName(String name, boolean isQuoted) {
        return new ExecContext(HsqlNameManager.newInfoSchemaObjectName(name, isQuoted, SchemaObject.COLUMN));
    }
}
