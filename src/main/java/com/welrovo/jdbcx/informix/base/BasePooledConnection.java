/*
 * Hands out logical Connection handles over one physical connection and tells registered
 * ConnectionEventListeners when a handle is closed or the link fails. getConnection builds a
 * dynamic proxy whose Handle answers close, isClosed, equals, hashCode and toString itself and
 * forwards every other call to the physical connection by reflection. Only the newest handle is
 * live: making another marks the previous one closed without firing any event. close() shuts the
 * physical connection once and stops further getConnection calls, but handles already given out
 * keep their open flag.
 */
package com.welrovo.jdbcx.informix.base;

import com.welrovo.jdbcspy.informix.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.informix.SpyProxy;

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
 * A physical connection kept by a pool. getConnection gives a handle to it; closing the handle
 * leaves the physical connection open and tells the listeners (connectionClosed); an error on the
 * link tells them connectionErrorOccurred. With a spy logger the handle's calls are logged.
 */
public class BasePooledConnection implements PooledConnection
{
  /**
   * Shared by every handle made here; closing a handle never closes it, only close() on this
   * object does.
   */
  protected final Connection physical;
  protected final SpyLoggerForDataSource spyLogger;
  /**
   * Copy-on-write, so the listener loops in Handle.invoke walk a snapshot while listeners are
   * added or removed; a listener added twice is notified twice.
   */
  private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<> ();
  /**
   * The raw proxy of the newest handle, kept unwrapped even when the caller got the spy-wrapped
   * one, so getConnection can reach its Handle to retire it.
   */
  private Connection handle;
  /**
   * Set once by close(); both synchronized methods read or write it under this object's lock.
   */
  private boolean closed;

  public BasePooledConnection (Connection physical, SpyLoggerForDataSource spyLogger)
  {
    this.physical = physical;
    this.spyLogger = spyLogger;
  }

  @Override
  public synchronized Connection getConnection () throws SQLException
  {
    if (closed)
      throw new SQLException ("The pooled connection is closed.", "08003");
    // Retires the previous handle silently: its open flag goes false, so its later calls fail and
    // its close() fires no connectionClosed.
    if (handle != null)
      ((Handle) Proxy.getInvocationHandler (handle)).open = false;
    handle = (Connection) Proxy.newProxyInstance (Connection.class.getClassLoader (), new Class<?>[] {Connection.class},
                                                  new Handle ());
    // The spy layer wraps only what the caller receives; the field keeps the raw proxy, so
    // retiring works with or without logging.
    return spyLogger == null ? handle : SpyProxy.wrap (handle, Connection.class, spyLogger);
  }

  private final class Handle implements java.lang.reflect.InvocationHandler
  {
    /**
     * Starts true and only ever goes false, on the first close() or when getConnection makes a
     * newer handle.
     */
    boolean open = true;

    @Override
    public Object invoke (Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable
    {
      // Dispatch is by method name alone, so any overload with one of these names takes the same
      // branch.
      switch (m.getName ())
      {
        case "close":
          // A second close on the same handle is a no-op, so listeners hear connectionClosed at
          // most once per handle.
          if (open)
          {
            open = false;
            // Each listener gets its own event, and its source is the pooled connection, not the
            // handle.
            for (ConnectionEventListener l : listeners)
              l.connectionClosed (new ConnectionEvent (BasePooledConnection.this));
          }
          return null;
        case "isClosed":
          // Reports the handle's state, not the physical connection's: a retired handle says
          // closed while the link stays open.
          return !open;
        case "equals":
          // Proxy identity: a handle equals only itself, never the physical connection.
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode (proxy);
        case "toString":
          return "PooledConnectionHandle@" + Integer.toHexString (System.identityHashCode (proxy));
        default:
          // Checked before forwarding, so calls on a retired or closed handle fail here instead of
          // reaching the shared physical connection.
          if (!open)
            throw new SQLException ("The connection handle is closed.", "08003");
          try
          {
            return m.invoke (physical, args);
          }
          catch (InvocationTargetException e)
          {
            Throwable t = e.getCause ();
            // Only a SQLState beginning with 08 notifies listeners: 08S01 fires
            // connectionErrorOccurred, 42000 is just rethrown, and a null state never fires.
            if (t instanceof SQLException && ((SQLException) t).getSQLState () != null
                && ((SQLException) t).getSQLState ().startsWith ("08"))
              for (ConnectionEventListener l : listeners)
                l.connectionErrorOccurred (new ConnectionEvent (BasePooledConnection.this, (SQLException) t));
            // The unwrapped cause is rethrown after the listeners have run, so the caller never
            // sees the reflection wrapper.
            throw t;
          }
      }
    }
  }

  @Override
  public synchronized void close () throws SQLException
  {
    if (closed)
      return;
    // Set before physical.close(), so even if that throws, the object counts as closed and
    // getConnection refuses.
    closed = true;
    physical.close ();
  }

  @Override public void addConnectionEventListener (ConnectionEventListener l) { listeners.add (l); }
  @Override public void removeConnectionEventListener (ConnectionEventListener l) { listeners.remove (l); }
  /**
   * Statement listeners are accepted and dropped; none is stored, so none is ever notified.
   */
  @Override public void addStatementEventListener (StatementEventListener l) { }
  @Override public void removeStatementEventListener (StatementEventListener l) { }
}
