/*
 * Runs the PostgreSQL data source against a live server whose host and port come from the
 * environment. Each test builds a fresh data source through dataSource() and proves a connection
 * works with one(). The tests cover three things: handing out and closing handles of one pooled
 * connection, reporting a rollback that fails during close, and rebuilding the data source from
 * its JNDI Reference.
 */
package com.welrovo.jdbcx.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

/**
 * Job 4: the PostgreSQL data source against this machine's PostgreSQL server (PGHOST / PGPORT,
 * default localhost:5432).
 */
public class PostgreSQLDataSourceTest
{
  static PostgreSQLDataSource dataSource()
  {
    PostgreSQLDataSource ds = new PostgreSQLDataSource();
    ds.setServerName(System.getenv().getOrDefault("PGHOST", "localhost"));
    // A PGPORT that is not a decimal integer makes parseInt throw NumberFormatException, so every
    // test fails before connecting.
    ds.setPortNumber(Integer.parseInt(System.getenv().getOrDefault("PGPORT", "5432")));
    ds.setDatabaseName("test");
    // No password is set, so the server must let postgres into database test without one.
    ds.setUser("postgres");
    return ds;
  }

  private static int one(Connection c) throws SQLException
  {
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT 1"))
    {
      // The result of next() goes unchecked because SELECT 1 always yields exactly one row, whose
      // first column is 1.
      rs.next();
      return rs.getInt(1);
    }
  }

  /** Closing a handle frees the pooled connection (connectionClosed) without closing it; the old handle is dead. */
  @Test
  void pooledConnectionHandles() throws Exception
  {
    PooledConnection pc = dataSource().getPooledConnection();
    AtomicInteger closed = new AtomicInteger();
    pc.addConnectionEventListener(new ConnectionEventListener()
    {
      @Override
      public void connectionClosed(ConnectionEvent event)
      {
        closed.incrementAndGet();
      }

      @Override
      public void connectionErrorOccurred(ConnectionEvent event)
      {
      }
    });
    Connection first = pc.getConnection();
    assertEquals(1, one(first));
    first.close();
    // The count is read right after close returns, so the event must be delivered inside close()
    // and not later.
    assertEquals(1, closed.get());
    assertTrue(first.isClosed());
    assertThrows(SQLException.class, first::createStatement);
    // A working second handle from the same PooledConnection shows that the physical connection
    // survived the first handle's close.
    Connection second = pc.getConnection();
    assertEquals(1, one(second));
    // Closing the PooledConnection must also close the handle that is still open.
    pc.close();
    assertTrue(second.isClosed());
  }

  /** A rollback that fails on close tells the listeners of the error, and a second close does nothing. */
  @Test
  void closeReportsFailedRollback() throws Exception
  {
    PooledConnection pc = dataSource().getPooledConnection();
    AtomicInteger errors = new AtomicInteger();
    pc.addConnectionEventListener(new ConnectionEventListener()
    {
      @Override
      public void connectionClosed(ConnectionEvent event)
      {
      }

      @Override
      public void connectionErrorOccurred(ConnectionEvent event)
      {
        errors.incrementAndGet();
      }
    });
    Connection c = pc.getConnection();
    // With autocommit off, closing the handle has to roll back, and that rollback is the step made
    // to fail below.
    c.setAutoCommit(false);
    // A second, separate connection looks up this session's backend process id and terminates it.
    // The 5000 tells pg_terminate_backend to wait up to 5000 ms for the backend to end, so the
    // close that follows meets a dead server process.
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT pg_backend_pid()");
        Connection killer = dataSource().getConnection();
        PreparedStatement kt = killer.prepareStatement("SELECT pg_terminate_backend(?, 5000)"))
    {
      rs.next();
      kt.setInt(1, rs.getInt(1));
      kt.execute();
    }
    assertThrows(SQLException.class, c::close);
    assertEquals(1, errors.get());
    // The second close must not throw; the error count is not checked again after it.
    c.close();
    pc.close();
  }

  /** The JNDI Reference carries every property to the factory, which rebuilds a data source that connects. */
  @Test
  void referenceRoundTrip() throws Exception
  {
    PostgreSQLDataSource ds = dataSource();
    // Region is not a connection setting, so finding it on the copy shows that the Reference
    // carries more than host, port and database.
    ds.setRegion("eu-west-1");
    Reference ref = ds.getReference();
    assertEquals(PostgreSQLDataSourceFactory.class.getName(), ref.getFactoryClassName());
    // Name, context and environment are all null, so the factory has to rebuild the data source
    // from the Reference alone.
    PostgreSQLDataSource copy = (PostgreSQLDataSource) new PostgreSQLDataSourceFactory().getObjectInstance(ref, null, null, null);
    assertEquals(ds.getServerName(), copy.getServerName());
    assertEquals(ds.getPortNumber(), copy.getPortNumber());
    assertEquals("test", copy.getDatabaseName());
    assertEquals("eu-west-1", copy.getRegion());
    try (Connection c = copy.getConnection())
    {
      assertEquals(1, one(c));
    }
  }
}
