package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * A definition of a table (a constraint) collected while a schema definition runs, applied once
 * all its statements have succeeded: the table it belongs to and its SQL.
 */
public class FactoryContext {

    /** what the definition is on */
    public static class Core {
        public String tableName;
    }

    /**
     * The reference is final, but its tableName stays assignable by anyone holding the context.
     */
    public final Core core = new Core();
    private final String sql;

    public FactoryContext(String tableName, String sql) {
        this.core.tableName = tableName;
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
