package com.welrovo.jdbcspy.sforce;

import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** A pooled connection whose logical connections go to the spy log. */
public class SpyPooledConnection implements PooledConnection {
    private final PooledConnection target;
    private final SpyLoggerForDataSource logger;

    public SpyPooledConnection(PooledConnection target, SpyLoggerForDataSource logger) {
        this.target = target;
        this.logger = logger;
    }

    @Override
    public Connection getConnection() throws SQLException {
        logger.println("PooledConnection.getConnection()");
        try {
            return new SpyConnection(target.getConnection(), logger);
        } catch (SQLException e) {
            throw logger.sqlException(e);
        }
    }

    @Override
    public void close() throws SQLException {
        logger.println("PooledConnection.close()");
        target.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        target.addConnectionEventListener(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        target.removeConnectionEventListener(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        target.addStatementEventListener(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        target.removeStatementEventListener(listener);
    }
}
