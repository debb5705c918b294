/*
 * Wraps a driver's pooled connection for the spy log. Each method writes a line naming this object
 * and the call, delegates to realPooledConnection, then writes "OK" or hands the failure to
 * spyLogger, which logs it and gives back the exception to throw. Connection listeners are never
 * given to the driver directly: each one gets a forwarding listener, and hash ties the two
 * together so that a later remove can find the forwarder the driver actually holds.
 */
package com.welrovo.jdbcspy.oracleservicecloud;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Logs the calls of a pooled connection; its logical connections are spied on too, and the
 * listeners see events with this object as their source.
 */
public class SpyPooledConnection implements PooledConnection {
	protected PooledConnection realPooledConnection;
	protected SpyLoggerForDataSource spyLogger;
	/** The listeners given, by the forwarding listener registered in their place. */
	protected Hashtable<ConnectionEventListener, ConnectionEventListener> hash;
	/**
	 * Set once per instance from the class-wide counter Id, so the first instance built this way
	 * logs as PooledConnection[1].
	 */
	private int id;
	private static int Id = 0;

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
		// The logical connection is wrapped only after the driver returned it, so a failing call
		// logs no OK line and builds no wrapper; every call builds a new wrapper.
		SpyConnection spy = new SpyConnection(c, spyLogger);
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
		SpyPooledConnection self = this;
		// The forwarder rebuilds each event with self as its source and keeps the driver's
		// SQLException, so listeners see this wrapper instead of the driver's object.
		ConnectionEventListener forward = new ConnectionEventListener() {
			@Override
			public void connectionClosed(ConnectionEvent event) {
				spyLogger.println("\n" + self + ": connection closed");
				listener.connectionClosed(new ConnectionEvent(self, event.getSQLException()));
			}

			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
				spyLogger.println("\n" + self + ": connection error " + event.getSQLException());
				listener.connectionErrorOccurred(new ConnectionEvent(self, event.getSQLException()));
			}
		};
		// This entry is what lets removeConnectionEventListener find the forwarder. Hashtable
		// rejects a null listener here with a NullPointerException, before anything is registered
		// with the driver.
		hash.put(listener, forward);
		realPooledConnection.addConnectionEventListener(forward);
		spyLogger.println("OK");
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
		// A listener that was never added, or was already removed, gives null here, and the call
		// only logs.
		ConnectionEventListener forward = hash.remove(listener);
		if (forward != null) {
			realPooledConnection.removeConnectionEventListener(forward);
		}
		spyLogger.println("OK");
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
		realPooledConnection.addStatementEventListener(listener);
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		spyLogger.println("\n" + this + ".removeStatementEventListener(" + listener + ")");
		realPooledConnection.removeStatementEventListener(listener);
	}

	@Override
	public String toString() {
		return "PooledConnection[" + id + "]";
	}
}
