/*
 * Wraps a PooledConnection so that its calls are logged through a SpyLoggerForDataSource, and so
 * that each logical connection it hands out is itself a SpyConnection sharing that logger.
 * getConnection and close bracket the driver call with onInit and onClose on both the success and
 * the failure path, and rethrow failures through logger.sqlException. Connection event listeners
 * are wrapped before they are registered with the driver, and a synchronized map from each caller
 * listener to its wrapper lets removal find the object the driver actually holds. Statement event
 * listeners are passed through unwrapped.
 */
package com.welrovo.jdbcspy.mongodb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Spy implementation of PooledConnection: logs each call; the connections it hands out are spy
 * connections and the listeners it registers see this spy as the event source.
 */
public class SpyPooledConnection implements PooledConnection {
    private static String footprint = "$Revision$";

    protected PooledConnection target;
    protected SpyLoggerForDataSource logger;
    private int id;
    /**
     * Keyed by the caller's listener because that is the object removeConnectionEventListener
     * receives; the value is the wrapper registered on the target. Synchronized so adds and
     * removes from different threads do not corrupt the HashMap.
     */
    private final Map<ConnectionEventListener, ConnectionEventListener> connectionListeners =
            Collections.synchronizedMap(new HashMap<ConnectionEventListener, ConnectionEventListener>());

    public SpyPooledConnection(PooledConnection target, SpyLoggerForDataSource logger) {
        this.target = target;
        this.logger = logger;
        // Instances are numbered from 1 by the shared static counter, and the number appears in
        // toString as PooledConnection[n].
        this.id = ++Id;
    }

    @Override
    public String toString() {
        return "PooledConnection[" + id + "]";
    }

    private static int Id = 0;

    @Override
    public Connection getConnection() throws SQLException {
        logger.println("\n" + this + ".getConnection()");
        Connection c;
        logger.onInit();
        try {
            c = target.getConnection();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The wrapper is built only after onClose and only on success, so a failing getConnection
        // leaves no spy behind; each call yields a new SpyConnection with its own number.
        SpyConnection spy = new SpyConnection(c, logger);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public void close() throws SQLException {
        logger.println("\n" + this + ".close()");
        logger.onInit();
        try {
            target.close();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        logger.println("\n" + this + ".addConnectionEventListener(ConnectionEventListener listener)");
        ConnectionEventListener spyListener = new SpyConnectionEventListener(listener, this, logger);
        // Adding the same listener again replaces its map entry with the newer wrapper.
        connectionListeners.put(listener, spyListener);
        target.addConnectionEventListener(spyListener);
        logger.println("OK");
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        logger.println("\n" + this + ".removeConnectionEventListener(ConnectionEventListener listener)");
        ConnectionEventListener spyListener = connectionListeners.remove(listener);
        // Falls back to the caller's listener when no wrapper is mapped, for example one
        // registered on the target directly rather than through this spy.
        target.removeConnectionEventListener(spyListener != null ? spyListener : listener);
        logger.println("OK");
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        logger.println("\n" + this + ".addStatementEventListener(StatementEventListener listener)");
        // Registered on the target as given, unlike connection listeners, and with no
        // onInit/onClose bracketing; an exception from the target propagates before OK is logged.
        target.addStatementEventListener(listener);
        logger.println("OK");
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        logger.println("\n" + this + ".removeStatementEventListener(StatementEventListener listener)");
        target.removeStatementEventListener(listener);
        logger.println("OK");
    }
}
