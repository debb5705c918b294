package com.welrovo.jdbc.googleanalytics4.phoenix.sql;

/** A statement as the driver runs it: its SQL and the service's tables it reads. */
public class SqlStatement {
    private final String sql;
    /**
     * One entry per service table the statement reads, kept as passed.
     */
    private final SqlTable[] tables;

    public SqlStatement(String sql, SqlTable[] tables) {
        this.sql = sql;
        this.tables = tables;
    }

    public String getSql() {
        return sql;
    }

    public SqlTable[] getTables() {
        return tables;
    }
}
