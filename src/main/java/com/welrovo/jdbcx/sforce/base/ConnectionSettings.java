package com.welrovo.jdbcx.sforce.base;

import java.sql.Connection;
import java.sql.SQLException;

/** The settings of a physical connection, restored when a pool hands it out again. */
public class ConnectionSettings {
    private final Connection connection;
    private final boolean autoCommit;
    private final boolean readOnly;
    private final int isolation;

    public ConnectionSettings(Connection connection) throws SQLException {
        this.connection = connection;
        this.autoCommit = connection.getAutoCommit();
        this.readOnly = connection.isReadOnly();
        this.isolation = connection.getTransactionIsolation();
    }

    public void restore() throws SQLException {
        connection.setAutoCommit(autoCommit);
        connection.setReadOnly(readOnly);
        connection.setTransactionIsolation(isolation);
    }
}
