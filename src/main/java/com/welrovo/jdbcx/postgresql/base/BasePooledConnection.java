package com.welrovo.jdbcx.postgresql.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection kept by a connection pool. Each getConnection hands out a new handle
 * and retires the previous one; closing a handle tells the listeners the connection is free
 * again, and a connection failure tells them it is unusable.
 */
public class BasePooledConnection implements PooledConnection
{
  private Connection physical;
  private BaseConnectionWrapper handle;
  private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();

  public BasePooledConnection(Connection physical)
  {
    this.physical = physical;
  }

  @Override
  public synchronized Connection getConnection() throws SQLException
  {
    if (physical == null)
    {
      throw new SQLException("The pooled connection is closed.", "08003");
    }
    if (handle != null)
    {
      handle.detach();
    }
    handle = new BaseConnectionWrapper(this, physical);
    return handle;
  }

  synchronized void handleClosed(BaseConnectionWrapper closed)
  {
    if (closed == handle) handle = null;
    ConnectionEvent event = new ConnectionEvent(this);
    for (ConnectionEventListener l : listeners)
    {
      l.connectionClosed(event);
    }
  }

  void handleError(SQLException e)
  {
    ConnectionEvent event = new ConnectionEvent(this, e);
    for (ConnectionEventListener l : listeners)
    {
      l.connectionErrorOccurred(event);
    }
  }

  @Override
  public synchronized void close() throws SQLException
  {
    if (handle != null)
    {
      handle.detach();
      handle = null;
    }
    if (physical != null)
    {
      Connection c = physical;
      physical = null;
      c.close();
    }
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener)
  {
    statementListeners.add(listener);
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener)
  {
    statementListeners.remove(listener);
  }
}
