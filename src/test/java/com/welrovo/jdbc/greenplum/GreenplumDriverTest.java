/*
 * Runs the Greenplum driver against a PostgreSQL server found through the environment. One test
 * creates a table, inserts a row through a prepared statement and reads it back through JDBC
 * escape syntax and metadata. The other captures what main prints for --version.
 */
package com.welrovo.jdbc.greenplum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The Greenplum driver against this machine's PostgreSQL server (PGHOST / PGPORT, default
 * localhost:5432).
 */
public class GreenplumDriverTest
{
  static String url()
  {
    // When PGHOST or PGPORT is unset, the URL falls back to localhost and 5432.
    return "jdbc:welrovo:greenplum://" + System.getenv().getOrDefault("PGHOST", "localhost") + ":"
        + System.getenv().getOrDefault("PGPORT", "5432") + ";DatabaseName=test;User=postgres";
  }

  /** Job 2: connect and query through GreenplumDriver, JDBC escapes translated on the way. */
  @Test
  void connectAndQuery() throws Exception
  {
    Class.forName("com.welrovo.jdbc.greenplum.GreenplumDriver");
    // A hex suffix from nanoTime gives each run its own table, so repeated runs don't collide. It
    // stays all lowercase, as PostgreSQL stores unquoted names.
    String table = "gp_t" + Long.toHexString(System.nanoTime());
    try (Connection con = DriverManager.getConnection(url()); Statement st = con.createStatement())
    {
      st.execute("CREATE TABLE " + table + " (id int, name text)");
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?)"))
      {
        ps.setInt(1, 1);
        ps.setString(2, "gp");
        assertEquals(1, ps.executeUpdate());
      }
      // ucase gives "GP" and ifnull(NULL, id) yields id, which is 1. In the Java source "\\" is a
      // single backslash, so the escape clause reaches the driver as '\'.
      try (ResultSet rs = st.executeQuery("SELECT {fn ucase(name)}, {fn ifnull(NULL, id)} FROM " + table
          + " WHERE name LIKE 'g%' {escape '\\'}"))
      {
        assertTrue(rs.next());
        assertEquals("GP", rs.getString(1));
        assertEquals(1, rs.getInt(2));
        assertFalse(rs.next());
      }
      // The lowercase table name is looked up exactly in the public schema.
      try (ResultSet rs = con.getMetaData().getColumns(null, "public", table, "name"))
      {
        assertTrue(rs.next());
        assertEquals("text", rs.getString("TYPE_NAME"));
      }
      assertEquals("Greenplum", con.getMetaData().getDatabaseProductName());
      st.execute("DROP TABLE " + table);
    }
  }

  /** Job 3: the driver class run with arguments runs the command handler. */
  @Test
  void commandLine()
  {
    java.io.PrintStream saved = System.out;
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    // Output is captured and restored in finally, so a failing main still gives the console back.
    System.setOut(new java.io.PrintStream(bytes, true));
    try
    {
      GreenplumDriver.main(new String[] {"--version"});
    }
    finally
    {
      System.setOut(saved);
    }
    assertTrue(bytes.toString().contains("Welrovo Greenplum JDBC Driver 1.0"), bytes.toString());
  }
}
