package com.welrovo.jdbcx.sforce.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection handed out as logical connections, one at a time: closing the logical
 * connection tells the listeners (the pool) that the physical one may be reused; a failure on it
 * tells them it is broken.
 */
public class BasePooledConnection implements PooledConnection {
    private final Connection physical;
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();
    private BaseConnectionWrapper current;
    private boolean closed;

    public BasePooledConnection(Connection physical) {
        this.physical = physical;
    }

    public Connection getPhysicalConnection() {
        return physical;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (closed) {
            throw new SQLException("The pooled connection is closed.", "08003");
        }
        if (current != null) {
            current.invalidate();
        }
        current = new BaseConnectionWrapper(this, physical);
        return current.getConnection();
    }

    synchronized void logicalClosed(BaseConnectionWrapper wrapper) {
        if (wrapper == current) {
            current = null;
        }
        ConnectionEvent e = new ConnectionEvent(this);
        for (ConnectionEventListener l : listeners) {
            l.connectionClosed(e);
        }
    }

    void errorOccurred(SQLException error) {
        if (error.getSQLState() == null || !error.getSQLState().startsWith("08")) {
            return;
        }
        ConnectionEvent e = new ConnectionEvent(this, error);
        for (ConnectionEventListener l : listeners) {
            l.connectionErrorOccurred(e);
        }
    }

    @Override
    public synchronized void close() throws SQLException {
        if (!closed) {
            closed = true;
            if (current != null) {
                current.invalidate();
            }
            physical.close();
        }
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        statementListeners.remove(listener);
    }
}
