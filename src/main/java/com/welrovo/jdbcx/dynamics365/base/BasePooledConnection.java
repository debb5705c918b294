package com.welrovo.jdbcx.dynamics365.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection held for a pool. getConnection hands out a handle; closing the handle
 * tells the listeners (the pool) instead of closing the physical connection, and a new handle
 * closes the one before it.
 */
class BasePooledConnection implements PooledConnection {
    private final Connection physical;
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();
    private Connection handle;
    private boolean[] handleClosed;

    BasePooledConnection(Connection physical) {
        this.physical = physical;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (physical.isClosed()) {
            throw new SQLException("The pooled connection is closed", "08003");
        }
        if (handleClosed != null) {
            handleClosed[0] = true;
        }
        boolean[] closed = {false};
        handleClosed = closed;
        handle = (Connection) Proxy.newProxyInstance(BasePooledConnection.class.getClassLoader(), new Class<?>[]{Connection.class}, (p, m, args) -> {
            switch (m.getName()) {
                case "close":
                    if (!closed[0]) {
                        closed[0] = true;
                        ConnectionEvent e = new ConnectionEvent(this);
                        listeners.forEach(l -> l.connectionClosed(e));
                    }
                    return null;
                case "isClosed":
                    return closed[0] || physical.isClosed();
                default:
                    if (closed[0]) {
                        throw new SQLException("The connection handle is closed", "08003");
                    }
                    try {
                        return m.invoke(physical, args);
                    } catch (InvocationTargetException ex) {
                        if (ex.getCause() instanceof SQLException && ((SQLException) ex.getCause()).getSQLState() != null
                                && ((SQLException) ex.getCause()).getSQLState().startsWith("08")) {
                            ConnectionEvent e = new ConnectionEvent(this, (SQLException) ex.getCause());
                            listeners.forEach(l -> l.connectionErrorOccurred(e));
                        }
                        throw ex.getCause();
                    }
            }
        });
        return handle;
    }

    @Override
    public void close() throws SQLException {
        physical.close();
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
