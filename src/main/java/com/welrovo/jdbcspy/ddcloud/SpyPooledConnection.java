/*
 * Wraps a PooledConnection so each call is logged before it reaches the real one, followed by OK
 * or the logged failure. getConnection wraps the real connection with SpyConnection, so its
 * statements and result sets are logged too. Connection event listeners get a wrapper that
 * re-sends each event with this spy as its source. hash keeps one wrapper per listener, so
 * repeated adds and the later removal use the same object. Statement listeners are passed through
 * unwrapped.
 */
package com.welrovo.jdbcspy.ddcloud;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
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
    /** The listeners the real one was given, by the listener given to this connection. */
    protected Hashtable<Object, Object> hash;
    private int id;
    /**
     * Counter shared by all instances. Each fully constructed spy takes the next value, so the
     * first one prints as PooledConnection[1].
     */
    private static int Id = 0;

    /**
     * Leaves every field null and id at 0. realPooledConnection, spyLogger and hash must be set
     * before use, or calls throw NullPointerException.
     */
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
        // The wrapped connection's statements and metadata answer this wrapper to getConnection.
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
        // Reusing the stored wrapper keeps one wrapper per listener, so a later remove passes the
        // very object that was registered.
        ConnectionEventListener wrapper = (ConnectionEventListener) hash.get(listener);
        if (wrapper == null) {
            wrapper = wrapListener(listener);
            hash.put(listener, wrapper);
        }
        realPooledConnection.addConnectionEventListener(wrapper);
        spyLogger.println("OK");
    }

    private ConnectionEventListener wrapListener(final ConnectionEventListener listener)
    {
        return new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                // The rebuilt event has this spy as its source and keeps the SQLException from the
                // real event.
                listener.connectionClosed(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
                listener.connectionErrorOccurred(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }
        };
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
        Object wrapper = hash.remove(listener);
        // If the listener was never added through this spy, the listener itself is passed to the
        // real connection's remove.
        realPooledConnection.removeConnectionEventListener(wrapper != null ? (ConnectionEventListener) wrapper : listener);
        spyLogger.println("OK");
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
        spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
        // Statement listeners are registered as given, without a wrapper, so their events are not
        // rebuilt with this spy as source.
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
        // The id names this spy in log lines, e.g. PooledConnection[2] for the second spy
        // constructed.
        return "PooledConnection[" + id + "]";
    }
}
