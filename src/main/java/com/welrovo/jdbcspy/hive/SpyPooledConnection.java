/*
 * Puts a logging layer over a PooledConnection. Each call is written to spyLogger as a call line,
 * then "OK" or a failure, and connections handed out come back wrapped in a hive SpyConnection on
 * the same logger. Connection events from the real pooled connection reach the caller's listeners
 * through relays, with this spy as their source; hash keeps each listener paired with its relay so
 * removal can find the relay again.
 */
package com.welrovo.jdbcspy.hive;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Spies on a pooled connection: logs its calls, wraps the connections it hands out in a
 * SpyConnection and relays its events with itself as the source. hash maps each listener to its
 * relay.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SpyPooledConnection implements PooledConnection
{
  protected PooledConnection realPooledConnection;
  protected SpyLoggerForDataSource spyLogger;
  // Maps each listener given to addConnectionEventListener to the relay registered on
  // realPooledConnection; Hashtable throws NullPointerException on a null key, so a null listener
  // fails at the put, before any relay is registered.
  protected Hashtable hash;
  private int id;
  // Counter behind id: the first spy made gets 1, the next 2, giving log names such as
  // PooledConnection[2].
  private static int Id = 0;

  public SpyPooledConnection()
  {
  }

  public SpyPooledConnection(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger)
  {
    this.realPooledConnection = pooledConnection;
    this.spyLogger = spyLogger;
    this.hash = new Hashtable();
    this.id = ++Id;
  }

  public Connection getConnection() throws SQLException
  {
    spyLogger.println("\n" + this + ".getConnection()");
    Connection c;
    try
    {
      c = realPooledConnection.getConnection();
    }
    catch (Throwable t)
    {
      // Any throwable, not only SQLException, goes to spyLogger.sqlException, and what that
      // returns is thrown in place of the original.
      throw spyLogger.sqlException(t);
    }
    SpyConnection spy = new SpyConnection(c, spyLogger);
    spyLogger.println("OK (" + spy + ")");
    return spy;
  }

  public void close() throws SQLException
  {
    spyLogger.println("\n" + this + ".close()");
    try
    {
      realPooledConnection.close();
    }
    catch (Throwable t)
    {
      throw spyLogger.sqlException(t);
    }
    spyLogger.println("OK");
  }

  public void addConnectionEventListener(final ConnectionEventListener listener)
  {
    spyLogger.println("\n" + this + ".addConnectionEventListener(" + listener + ")");
    final PooledConnection self = this;
    ConnectionEventListener relay = new ConnectionEventListener()
    {
      public void connectionClosed(ConnectionEvent event)
      {
        spyLogger.println("\n" + self + " event: connectionClosed");
        // A fresh event is built with self as its source, so the listener sees the spy rather than
        // the real pooled connection; the SQLException is carried over unchanged.
        listener.connectionClosed(new ConnectionEvent(self, event.getSQLException()));
      }

      public void connectionErrorOccurred(ConnectionEvent event)
      {
        spyLogger.println("\n" + self + " event: connectionErrorOccurred " + event.getSQLException());
        listener.connectionErrorOccurred(new ConnectionEvent(self, event.getSQLException()));
      }
    };
    hash.put(listener, relay);
    realPooledConnection.addConnectionEventListener(relay);
    spyLogger.println("OK");
  }

  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    spyLogger.println("\n" + this + ".removeConnectionEventListener(" + listener + ")");
    // Removal goes through hash because realPooledConnection only knows the relay; a listener that
    // was never added finds no relay, and the real pooled connection is left untouched.
    ConnectionEventListener relay = (ConnectionEventListener) hash.remove(listener);
    if (relay != null)
    {
      realPooledConnection.removeConnectionEventListener(relay);
    }
    spyLogger.println("OK");
  }

  public void addStatementEventListener(StatementEventListener listener)
  {
    spyLogger.println("\n" + this + ".addStatementEventListener(" + listener + ")");
    // Statement listeners are registered on the real pooled connection as they are, without a
    // relay, so their events name the real pooled connection as source.
    realPooledConnection.addStatementEventListener(listener);
    spyLogger.println("OK");
  }

  public void removeStatementEventListener(StatementEventListener listener)
  {
    spyLogger.println("\n" + this + ".removeStatementEventListener(" + listener + ")");
    realPooledConnection.removeStatementEventListener(listener);
    spyLogger.println("OK");
  }

  public String toString()
  {
    return "PooledConnection[" + id + "]";
  }
}
