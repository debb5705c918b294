package com.welrovo.jdbcx.eloqua.base;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pooled connection over one physical connection: each getConnection hands out a handle whose
 * close returns the connection to the pool (listeners are told) instead of closing it.
 */
public class BasePooledConnection implements PooledConnection {
	private Connection physical;
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
	private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();
	private Connection handle;

	public BasePooledConnection(Connection physical) {
		this.physical = physical;
	}

	@Override
	public synchronized Connection getConnection() throws SQLException {
		if (physical == null) {
			throw new SQLException("The pooled connection is closed.", "08003");
		}
		if (handle != null) {
			((Closer) Proxy.getInvocationHandler(handle)).closed = true;
		}
		Closer closer = new Closer();
		handle = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, closer);
		return handle;
	}

	private final class Closer implements java.lang.reflect.InvocationHandler {
		boolean closed;

		@Override
		public Object invoke(Object p, java.lang.reflect.Method m, Object[] args) throws Throwable {
			if (m.getName().equals("close")) {
				if (!closed) {
					closed = true;
					ConnectionEvent e = new ConnectionEvent(BasePooledConnection.this);
					for (ConnectionEventListener l : listeners) {
						l.connectionClosed(e);
					}
				}
				return null;
			}
			if (m.getName().equals("isClosed")) {
				return closed;
			}
			if (closed) {
				throw new SQLException("The connection handle is closed.", "08003");
			}
			try {
				return m.invoke(physical, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof SQLException && ((SQLException) e.getCause()).getSQLState() != null
						&& ((SQLException) e.getCause()).getSQLState().startsWith("08")) {
					ConnectionEvent ev = new ConnectionEvent(BasePooledConnection.this, (SQLException) e.getCause());
					for (ConnectionEventListener l : listeners) {
						l.connectionErrorOccurred(ev);
					}
				}
				throw e.getCause();
			}
		}
	}

	@Override
	public synchronized void close() throws SQLException {
		if (handle != null) {
			((Closer) Proxy.getInvocationHandler(handle)).closed = true;
		}
		if (physical != null) {
			try {
				physical.close();
			} finally {
				physical = null;
			}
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
