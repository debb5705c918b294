package com.welrovo.jdbcx.ddcloud.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection kept by a pool. getConnection hands out a handle over it (closing the
 * handle handed out before); closing a handle tells the listeners the connection is free again.
 */
public class BasePooledConnection implements PooledConnection
{
    private final Connection physicalConnection;
    private final List<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();
    private BaseConnectionWrapper currentHandle;
    private boolean closed;

    public BasePooledConnection(Connection physicalConnection)
    {
        this.physicalConnection = physicalConnection;
    }

    Connection getPhysicalConnection() throws SQLException
    {
        if (closed)
            throw new SQLException("The pooled connection has been closed.", "08003");
        return physicalConnection;
    }

    boolean isPhysicalClosed()
    {
        return closed;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        getPhysicalConnection();
        if (currentHandle != null && !currentHandle.isClosed())
            currentHandle.close();
        // A new handle starts from the physical connection's defaults.
        if (!physicalConnection.getAutoCommit())
            physicalConnection.rollback();
        physicalConnection.setAutoCommit(true);
        physicalConnection.clearWarnings();
        currentHandle = new BaseConnectionWrapper(this);
        return currentHandle;
    }

    /** A handle was closed: the connection may go back to the pool. */
    synchronized void logicalClose(BaseConnectionWrapper handle)
    {
        if (handle == currentHandle)
            currentHandle = null;
        ConnectionEvent event = new ConnectionEvent(this);
        for (ConnectionEventListener listener : connectionListeners)
            listener.connectionClosed(event);
    }

    /** Tells the listeners the physical connection failed and must not be used again. */
    public void connectionErrorOccurred(SQLException error)
    {
        ConnectionEvent event = new ConnectionEvent(this, error);
        for (ConnectionEventListener listener : connectionListeners)
            listener.connectionErrorOccurred(event);
    }

    @Override
    public synchronized void close() throws SQLException
    {
        if (closed)
            return;
        closed = true;
        currentHandle = null;
        physicalConnection.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
        statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
        statementListeners.remove(listener);
    }
}
