package com.welrovo.jdbc.sforce.phoenix.sql;

/** The statement being executed, as far as the service layer asks: its type (HSQLDB StatementTypes code). */
public class SqlStatement {
    private final int statementType;
    private final String sql;

    /**
     * Both values are fixed at construction, and the sql text is kept as given.
     */
    public SqlStatement(int statementType, String sql) {
        this.statementType = statementType;
        this.sql = sql;
    }

    public int getStatementType() {
        return statementType;
    }

    public String getSql() {
        return sql;
    }
}
