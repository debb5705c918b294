package com.welrovo.jdbcspy.ddcloud;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A pooled connection whose calls, and those of the connections it hands out, are written to the
 * spy log before they go to the real one.
 */
public class SpyPooledConnection implements PooledConnection
{
    protected PooledConnection realPooledConnection;
    protected SpyLoggerForDataSource spyLogger;
    /** The listeners given to this connection, by the listener the real one was given. */
    protected Hashtable<Object, Object> hash;
    private int id;
    private static int Id = 0;

    public SpyPooledConnection()
    {
    }

    public SpyPooledConnection(PooledConnection realPooledConnection, SpyLoggerForDataSource spyLogger)
    {
        this.realPooledConnection = realPooledConnection;
        this.spyLogger = spyLogger;
        this.hash = new Hashtable<>();
        this.id = ++Id;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        spyLogger.println("\n" + this + ".getConnection()");
        Connection connection;
        try {
            connection = realPooledConnection.getConnection();
        }
        catch (Throwable e) {
            throw spyLogger.sqlException(e);
        }
        connection = SpyConnection.wrap(connection, spyLogger);
        spyLogger.println("OK (" + connection + ")");
        return connection;
    }

    @Override
    public void close() throws SQLException
    {
        spyLogger.println("\n" + this + ".close()");
        try {
            realPooledConnection.close();
        }
        catch (Throwable e) {
            throw spyLogger.sqlException(e);
        }
        spyLogger.println("OK");
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        spyLogger.println("\n" + this + ".addConnectionEventListener(" + listener + ")");
        hash.put(listener, listener);
        realPooledConnection.addConnectionEventListener(listener);
        spyLogger.println("OK");
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
        hash.remove(listener);
        realPooledConnection.removeConnectionEventListener(listener);
        spyLogger.println("OK");
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
        spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
        realPooledConnection.addStatementEventListener(listener);
        spyLogger.println("OK");
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
        spyLogger.println("\n" + this + ".removeStatementEventListener(" + listener + ")");
        realPooledConnection.removeStatementEventListener(listener);
        spyLogger.println("OK");
    }

    @Override
    public String toString()
    {
        return "PooledConnection[" + id + "]";
    }
}
