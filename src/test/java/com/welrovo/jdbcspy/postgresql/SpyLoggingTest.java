package com.welrovo.jdbcspy.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.postgresql.base.BaseStatement;
import com.welrovo.jdbcx.postgresql.PostgreSQLDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Job 4: the spy log, switched on through the PostgreSQL data source's SpyAttributes, against
 * this machine's PostgreSQL server (PGHOST / PGPORT, default localhost:5432).
 */
public class SpyLoggingTest
{
  /**
   * SpyAttributes, in parentheses as the drivers write them, switches on the spy log: connection
   * and statement calls are written to the named file.
   */
  @Test
  void spyLogging() throws Exception
  {
    Path log = Files.createTempFile("spy", ".log");
    try
    {
      PostgreSQLDataSource ds = new PostgreSQLDataSource();
      // Host and port come from PGHOST and PGPORT and default to localhost and 5432.
      ds.setServerName(System.getenv().getOrDefault("PGHOST", "localhost"));
      ds.setPortNumber(Integer.parseInt(System.getenv().getOrDefault("PGPORT", "5432")));
      ds.setDatabaseName("test");
      ds.setUser("postgres");
      // Options inside the parentheses are separated by ';'.
      ds.setSpyAttributes("(log=(file)" + log + ";timestamp=yes)");
      try (Connection c = ds.getConnection())
      {
        // The class is compared by name, so the test does not need to compile against
        // SpyConnection.
        assertEquals("com.welrovo.jdbcspy.postgresql.SpyConnection", c.getClass().getName());
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT 1"))
        {
          assertTrue(rs.next());
        }
        // SQLState 42P01, undefined table, must reach the log for the missing table.
        assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM no_such_spy_table"));
      }
      String text = Files.readString(log);
      assertTrue(text.contains(".createStatement()"), text);
      assertTrue(text.contains(".executeQuery(SELECT 1)"), text);
      assertTrue(text.contains("SQLState: 42P01"), text);
      // The log must never hold the word "Password", so connection settings are logged without it.
      assertFalse(text.contains("Password"), text);
    }
    finally
    {
      Files.deleteIfExists(log);
    }
  }

  /** unwrap hands out the driver's own statement, not a logging proxy that only is a Statement. */
  @Test
  void unwrapOfASpiedStatement() throws Exception
  {
    PostgreSQLDataSource ds = new PostgreSQLDataSource();
    ds.setServerName(System.getenv().getOrDefault("PGHOST", "localhost"));
    ds.setPortNumber(Integer.parseInt(System.getenv().getOrDefault("PGPORT", "5432")));
    ds.setDatabaseName("test");
    ds.setUser("postgres");
    ds.setSpyAttributes("(log=System.out)");
    try (Connection c = ds.getConnection(); Statement st = c.createStatement())
    {
      // unwrap reaches through the proxy to the driver's BaseStatement itself.
      BaseStatement real = st.unwrap(BaseStatement.class);
      assertTrue(real.isWrapperFor(BaseStatement.class));
    }
  }
}
