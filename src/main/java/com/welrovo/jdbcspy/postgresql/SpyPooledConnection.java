/*
 * Wraps a driver's pooled connection for the spy log: each call is logged, forwarded, and then
 * closed with an OK line or with the logger's exception. Connection listeners are registered
 * through relays that log each event and resend it with this wrapper as its source. hash pairs
 * each caller's listener with its relay, so a remove takes effect on the driver only for a
 * listener added here. Statement listeners go to the driver unchanged.
 */
package com.welrovo.jdbcspy.postgresql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Logs the calls on a pooled connection; the connections it hands out are spy connections.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SpyPooledConnection implements PooledConnection
{
  protected PooledConnection realPooledConnection;
  protected SpyLoggerForDataSource spyLogger;
  /** The listeners registered with the real connection, by the listener the caller gave. */
  protected Hashtable hash;
  private int id;
  private static int Id = 0;

  public SpyPooledConnection()
  {
  }

  public SpyPooledConnection(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger)
  {
    init(pooledConnection, spyLogger);
  }

  // Sets every field, so an instance made with the no-argument constructor needs this call before
  // any other method. Each call starts an empty listener map and takes the next id from the
  // class-wide counter.
  public void init(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger)
  {
    this.realPooledConnection = pooledConnection;
    this.spyLogger = spyLogger;
    this.hash = new Hashtable();
    this.id = ++Id;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    spyLogger.println("\n" + this + ".getConnection()");
    Connection c;
    try
    {
      c = realPooledConnection.getConnection();
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
    // Each call builds a new SpyConnection, so two logical connections from one pooled connection
    // log under different ids. The logger can be passed on because SpyLoggerForDataSource is a
    // SpyLogger.
    SpyConnection spy = new SpyConnection(c, spyLogger);
    spyLogger.println("OK (" + spy + ")");
    return spy;
  }

  @Override
  public void close() throws SQLException
  {
    spyLogger.println("\n" + this + ".close()");
    try
    {
      realPooledConnection.close();
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
    spyLogger.println("OK");
  }

  @Override
  public void addConnectionEventListener(final ConnectionEventListener listener)
  {
    spyLogger.println("\n" + this + ".addConnectionEventListener(" + listener + ")");
    final PooledConnection self = this;
    ConnectionEventListener relay = new ConnectionEventListener()
    {
      @Override
      public void connectionClosed(ConnectionEvent event)
      {
        spyLogger.println("\n" + self + " event: connectionClosed");
        listener.connectionClosed(new ConnectionEvent(self, event.getSQLException()));
      }

      @Override
      public void connectionErrorOccurred(ConnectionEvent event)
      {
        spyLogger.println("\n" + self + " event: connectionErrorOccurred " + event.getSQLException());
        listener.connectionErrorOccurred(new ConnectionEvent(self, event.getSQLException()));
      }
    };
    // Hashtable throws NullPointerException for a null listener before the relay reaches the
    // driver. Adding the same listener twice replaces its entry, so a later remove takes off only
    // the second relay.
    hash.put(listener, relay);
    realPooledConnection.addConnectionEventListener(relay);
    spyLogger.println("OK");
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
    // An unknown or already removed listener gives null here, and the call only logs.
    ConnectionEventListener relay = (ConnectionEventListener) hash.remove(listener);
    if (relay != null) realPooledConnection.removeConnectionEventListener(relay);
    spyLogger.println("OK");
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener)
  {
    spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
    // No relay is used here, so these listeners get whatever events the driver sends, untouched by
    // this wrapper.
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
    return "PooledConnection[" + id + "]";
  }
}
