package com.welrovo.jdbcx.sforce.base;

import java.sql.SQLException;
import java.sql.Statement;

/** The settings of a statement of a logical connection, kept so they can be restored. */
public class StatementSettings {
    private final BaseConnectionWrapper connectionWrapper;
    private final Statement statement;
    private final int fetchSize;
    private final int maxRows;
    private final int queryTimeout;

    public StatementSettings(BaseConnectionWrapper connectionWrapper, Statement statement) throws SQLException {
        this.connectionWrapper = connectionWrapper;
        this.statement = statement;
        this.fetchSize = statement.getFetchSize();
        this.maxRows = statement.getMaxRows();
        this.queryTimeout = statement.getQueryTimeout();
    }

    public BaseConnectionWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    public void restore() throws SQLException {
        statement.setFetchSize(fetchSize);
        statement.setMaxRows(maxRows);
        statement.setQueryTimeout(queryTimeout);
    }
}
