/*
 * Wraps a PooledConnection so each call is logged as a call line, followed by OK or the failure.
 * Connections it hands out are wrapped by SpyConnection, so their calls are logged too. Each
 * connection event listener gets a relay that re-sends events with this spy as their source, and
 * only that relay is registered with the real connection. The hash field maps each listener to its
 * relay so that removal can find it.
 */
package com.welrovo.jdbcspy.autorest;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Spies on a pooled connection: its calls are logged, its connections are spied on, and its
 * listeners see events with this spy as their source.
 */
public class SpyPooledConnection implements PooledConnection {
	protected PooledConnection realPooledConnection;
	protected SpyLoggerForDataSource spyLogger;
	/** The listeners given, each with the listener registered in its place. */
	protected Hashtable<ConnectionEventListener, ConnectionEventListener> hash;
	private int id;
	/**
	 * Counter shared by all instances. Each fully constructed spy takes the next value, so the
	 * first one prints as PooledConnection[1].
	 */
	private static int Id = 0;

	/**
	 * Leaves the real connection, the logger and the map null. These must be set before any other
	 * method is called, or that call throws NullPointerException.
	 */
	public SpyPooledConnection() {
	}

	public SpyPooledConnection(PooledConnection connection, SpyLoggerForDataSource logger) {
		this.realPooledConnection = connection;
		this.spyLogger = logger;
		this.hash = new Hashtable<>();
		this.id = ++Id;
	}

	@Override
	public Connection getConnection() throws SQLException {
		spyLogger.println("\n" + this + ".getConnection()");
		Connection c;
		try {
			c = realPooledConnection.getConnection();
		} catch (Throwable ex) {
			throw spyLogger.sqlException(ex);
		}
		// Statements and metadata from this connection will answer the wrapped connection to
		// getConnection.
		Connection spy = SpyConnection.wrap(c, spyLogger);
		spyLogger.println("OK (" + spy + ")");
		return spy;
	}

	@Override
	public void close() throws SQLException {
		spyLogger.println("\n" + this + ".close()");
		try {
			realPooledConnection.close();
		} catch (Throwable ex) {
			throw spyLogger.sqlException(ex);
		}
		spyLogger.println("OK");
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		spyLogger.println("\n" + this + ".addConnectionEventListener(" + listener + ")");
		PooledConnection source = this;
		ConnectionEventListener relay = new ConnectionEventListener() {
			@Override
			public void connectionClosed(ConnectionEvent event) {
				// The event is rebuilt with this spy as its source, and the SQLException from the
				// real event is kept.
				listener.connectionClosed(new ConnectionEvent(source, event.getSQLException()));
			}

			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
				listener.connectionErrorOccurred(new ConnectionEvent(source, event.getSQLException()));
			}
		};
		// Adding the same listener again registers a second relay with the real connection, and
		// the map keeps only the newer one.
		hash.put(listener, relay);
		realPooledConnection.addConnectionEventListener(relay);
		spyLogger.println("OK");
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
		ConnectionEventListener relay = hash.remove(listener);
		// A listener that was never added here is only logged, and nothing is removed from the
		// real connection.
		if (relay != null) {
			realPooledConnection.removeConnectionEventListener(relay);
		}
		spyLogger.println("OK");
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
		// Statement listeners go to the real connection without a relay. Unlike the other methods,
		// no OK line follows.
		realPooledConnection.addStatementEventListener(listener);
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		spyLogger.println("\n" + this + ".removeStatementEventListener(" + listener + ")");
		realPooledConnection.removeStatementEventListener(listener);
	}

	@Override
	public String toString() {
		// The id names this spy in log lines, e.g. PooledConnection[2] for the second spy
		// constructed.
		return "PooledConnection[" + id + "]";
	}
}
