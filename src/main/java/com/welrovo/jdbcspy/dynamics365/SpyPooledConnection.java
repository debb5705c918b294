/*
 * Wraps a real PooledConnection: getConnection and close write call and outcome lines to the data
 * source's logger, and each logical connection handed out is a new SpyConnection on that same
 * logger. Connection event listeners are registered on the real pooled connection through relays
 * that re-issue each event with this spy as source, kept in relays so removal can find them;
 * statement event listeners pass straight through.
 */
package com.welrovo.jdbcspy.dynamics365;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** A pooled connection whose calls are logged; the connections it hands out are spy connections. */
public class SpyPooledConnection implements PooledConnection {
    /**
     * Separate from SpyConnection's counter, so PooledConnection[1] and Connection[1] are
     * unrelated; incremented under the class lock.
     */
    private static int nextId = 0;

    protected PooledConnection realPooledConnection;
    protected SpyLoggerForDataSource spyLogger;
    /** The spy connections handed out, by the real connection they wrap. */
    protected Hashtable hash;
    /** The listeners registered with the real pooled connection, by the listener given; they report this spy as the source. */
    private final Hashtable<ConnectionEventListener, ConnectionEventListener> relays = new Hashtable<>();
    private int id;

    /**
     * Leaves realPooledConnection, spyLogger and hash unset and the id 0; they must be assigned
     * before getConnection, close or the listener methods are used.
     */
    public SpyPooledConnection() {
    }

    public SpyPooledConnection(PooledConnection realPooledConnection, SpyLoggerForDataSource spyLogger) {
        this.realPooledConnection = realPooledConnection;
        this.spyLogger = spyLogger;
        this.hash = new Hashtable();
        synchronized (SpyPooledConnection.class) {
            this.id = ++nextId;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Connection getConnection() throws SQLException {
        spyLogger.println("\n" + this + ".getConnection()");
        Connection c;
        try {
            // A failure here is logged and rethrown before any SpyConnection or map entry is made.
            c = realPooledConnection.getConnection();
        } catch (Throwable t) {
            throw spyLogger.sqlException(t);
        }
        Connection spy = new SpyConnection(c, spyLogger);
        // a new logical connection closes any earlier one, so only the latest is kept
        hash.clear();
        hash.put(c, spy);
        spyLogger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public void close() throws SQLException {
        spyLogger.println("\n" + this + ".close()");
        try {
            realPooledConnection.close();
        } catch (Throwable t) {
            throw spyLogger.sqlException(t);
        }
        // Reached only when the real close succeeded; a failure leaves the map as it was.
        hash.clear();
        spyLogger.println("OK");
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        ConnectionEventListener relay = new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                // The listener sees this spy, the object it registered with, as the event's
                // source, while the SQL exception is passed on unchanged.
                listener.connectionClosed(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                listener.connectionErrorOccurred(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }
        };
        relays.put(listener, relay);
        realPooledConnection.addConnectionEventListener(relay);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        // A listener never added, or already removed, finds no relay and nothing is asked of the
        // real pooled connection.
        ConnectionEventListener relay = relays.remove(listener);
        if (relay != null) {
            realPooledConnection.removeConnectionEventListener(relay);
        }
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        // Statement events are not relayed, so their source is the real pooled connection.
        realPooledConnection.addStatementEventListener(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        realPooledConnection.removeStatementEventListener(listener);
    }

    @Override
    public String toString() {
        return "PooledConnection[" + id + "]";
    }
}
