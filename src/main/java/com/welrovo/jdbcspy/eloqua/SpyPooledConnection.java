/*
 * Logs getConnection and close on a real PooledConnection, handing out connections wrapped by the
 * data source logger so their calls are logged too. Connection event listeners are registered on
 * the real pooled connection through wrappers kept in hash, which re-issue each event with this
 * object as its source; statement listeners pass through untouched.
 */
package com.welrovo.jdbcspy.eloqua;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/** A pooled connection whose calls, and those of the connections it hands out, are logged. */
public class SpyPooledConnection implements PooledConnection {
	protected PooledConnection realPooledConnection;
	protected SpyLoggerForDataSource spyLogger;
	/** The listeners passed on to the pooled connection, by the listener given (they report this pooled connection as the source). */
	protected Hashtable<Object, Object> hash;
	private int id;
	/**
	 * Shared by all instances; each constructor call takes the next value, starting at 1.
	 */
	private static int ids;

	/**
	 * Leaves the fields unset and the id 0.
	 */
	public SpyPooledConnection() {
	}

	public SpyPooledConnection(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger) {
		this.realPooledConnection = pooledConnection;
		this.spyLogger = spyLogger;
		this.hash = new Hashtable<>();
		this.id = ++ids;
	}

	@Override
	public Connection getConnection() throws SQLException {
		spyLogger.println("\n" + this + ".getConnection()");
		try {
			// The wrap is inside the try, so a failure from either the real call or the wrapping
			// is logged and thrown as an SQLException.
			Connection c = spyLogger.wrap(realPooledConnection.getConnection());
			spyLogger.println("OK (" + c + ")");
			return c;
		} catch (Throwable t) {
			throw spyLogger.sqlException(t);
		}
	}

	@Override
	public void close() throws SQLException {
		spyLogger.println("\n" + this + ".close()");
		try {
			realPooledConnection.close();
		} catch (Throwable t) {
			throw spyLogger.sqlException(t);
		}
		spyLogger.println("OK");
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		spyLogger.println("\n" + this + ".addConnectionEventListener(" + listener + ")");
		final ConnectionEventListener target = listener;
		ConnectionEventListener wrapper = new ConnectionEventListener() {
			@Override
			public void connectionClosed(ConnectionEvent event) {
				target.connectionClosed(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
			}

			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
				target.connectionErrorOccurred(new ConnectionEvent(SpyPooledConnection.this, event.getSQLException()));
			}
		};
		hash.put(listener, wrapper);
		realPooledConnection.addConnectionEventListener(wrapper);
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
		Object wrapper = hash.remove(listener);
		// A listener without a stored wrapper is passed to the real pooled connection as it is.
		realPooledConnection.removeConnectionEventListener(wrapper != null ? (ConnectionEventListener) wrapper : listener);
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		// Statement listeners are neither logged nor relayed, so their events name the real pooled
		// connection as source.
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
