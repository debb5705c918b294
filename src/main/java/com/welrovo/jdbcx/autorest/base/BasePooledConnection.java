package com.welrovo.jdbcx.autorest.base;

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
 * A pooled physical connection. Each getConnection hands out a handle on it (closing the previous
 * one); closing the handle tells the listeners the connection may go back to the pool, and an
 * error on it that ends the connection (SQL state class 08) tells them it is broken.
 */
public class BasePooledConnection implements PooledConnection {
	private Connection physical;
	private Connection handle;
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
	private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();

	public BasePooledConnection(Connection physical) {
		this.physical = physical;
	}

	@Override
	public synchronized Connection getConnection() throws SQLException {
		if (physical == null) {
			throw new SQLException("The pooled connection is closed", "08003");
		}
		Connection[] self = new Connection[1];
		self[0] = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			String name = method.getName();
			boolean current;
			synchronized (this) {
				current = handle == self[0];
			}
			if (name.equals("isClosed") && method.getParameterCount() == 0) {
				return !current;
			}
			if (name.equals("toString") || name.equals("hashCode") || name.equals("equals")) {
				return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "PooledHandle@" + physical;
			}
			if (name.equals("close")) {
				if (current) {
					synchronized (this) {
						handle = null;
					}
					for (ConnectionEventListener l : listeners) {
						l.connectionClosed(new ConnectionEvent(this));
					}
				}
				return null;
			}
			if (!current) {
				throw new SQLException("The connection handle is closed", "08003");
			}
			try {
				return method.invoke(physical, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException && String.valueOf(((SQLException) cause).getSQLState()).startsWith("08")) {
					for (ConnectionEventListener l : listeners) {
						l.connectionErrorOccurred(new ConnectionEvent(this, (SQLException) cause));
					}
				}
				throw cause;
			}
		});
		handle = self[0];
		return handle;
	}

	@Override
	public synchronized void close() throws SQLException {
		handle = null;
		if (physical != null) {
			Connection c = physical;
			physical = null;
			c.close();
		}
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
