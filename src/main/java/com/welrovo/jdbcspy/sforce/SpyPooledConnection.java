package com.welrovo.jdbcspy.sforce;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** A pooled connection whose logical connections go to the spy log. */
public class SpyPooledConnection implements PooledConnection {
    private final PooledConnection target;
    private final SpyLoggerForDataSource logger;
    /** The listeners registered with the target, by the listener given; they report this spy as the source. */
    private final Hashtable<ConnectionEventListener, ConnectionEventListener> relays = new Hashtable<>();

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
        ConnectionEventListener relay = new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                listener.connectionClosed(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                listener.connectionErrorOccurred(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
            }
        };
        relays.put(listener, relay);
        target.addConnectionEventListener(relay);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        ConnectionEventListener relay = relays.remove(listener);
        if (relay != null) {
            target.removeConnectionEventListener(relay);
        }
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
