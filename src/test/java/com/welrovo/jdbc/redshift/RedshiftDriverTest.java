package com.welrovo.jdbc.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
 * The Redshift driver against this machine's PostgreSQL server (PGHOST / PGPORT, default
 * localhost:5432); Redshift's catalog queries run on it.
 */
public class RedshiftDriverTest
{
  static String url()
  {
    return "jdbc:welrovo:redshift://" + System.getenv().getOrDefault("PGHOST", "localhost") + ":"
        + System.getenv().getOrDefault("PGPORT", "5432") + ";DatabaseName=test;User=postgres";
  }

  /**
   * This counts rows by reading the result set to its end.
   */
  private static int count(ResultSet rs) throws SQLException
  {
    int n = 0;
    while (rs.next()) n++;
    return n;
  }

  /**
   * Job 2: connect and query through RedshiftDriver; column defaults come through pg_get_expr on a
   * server without pg_attrdef.adsrc; name limits come from the server's name type.
   */
  @Test
  void connectAndQuery() throws Exception
  {
    Class.forName("com.welrovo.jdbc.redshift.RedshiftDriver");
    String table = "rs_t" + Long.toHexString(System.nanoTime());
    try (Connection con = DriverManager.getConnection(url()); Statement st = con.createStatement())
    {
      // The trailing semicolons, one inside a prepared batch, must not break execution.
      st.execute("CREATE TABLE " + table + " (id int, v text DEFAULT 'none');");
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?) ;"))
      {
        for (int i = 1; i <= 5; i++)
        {
          ps.setInt(1, i);
          ps.setString(2, "v" + i);
          ps.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1, 1, 1}, ps.executeBatch());
      }
      try (ResultSet rs = st.executeQuery("SELECT v FROM " + table + " WHERE id = 3"))
      {
        assertTrue(rs.next());
        assertEquals("v3", rs.getString(1));
        assertFalse(rs.next());
      }
      try (ResultSet rs = con.getMetaData().getColumns(null, "public", table, "v"))
      {
        assertTrue(rs.next());
        // The default text is the one pg_get_expr renders, cast included.
        assertEquals("'none'::text", rs.getString("COLUMN_DEF"));
      }
      // This is the 63-byte limit of PostgreSQL's name type.
      assertEquals(63, con.getMetaData().getMaxTableNameLength());
      // In JDBC, 0 means no limit or unknown.
      assertEquals(0, con.getMetaData().getMaxCatalogNameLength());
      st.execute("DROP TABLE " + table);
    }
  }

  /**
   * A row limit wraps the prepared query in LIMIT; changing it deallocates the server's statement
   * and prepares the new text under a fresh name, in one round trip.
   */
  @Test
  void maxRowsWrapsAndReprepares() throws Exception
  {
    Class.forName("com.welrovo.jdbc.redshift.RedshiftDriver");
    try (Connection con = DriverManager.getConnection(url());
        PreparedStatement ps = con.prepareStatement("SELECT g FROM generate_series(1, ?) g ORDER BY g"))
    {
      ps.setInt(1, 10);
      ps.setMaxRows(3);
      // The series has 10 rows, so only the LIMIT can cut it to 3.
      assertEquals(3, count(ps.executeQuery()));
      ps.setMaxRows(5);
      // A new limit needs new statement text, so the query is prepared again.
      assertEquals(5, count(ps.executeQuery()));
      // Running again with the same limit reuses the prepared statement.
      assertEquals(5, count(ps.executeQuery()));
      try (Statement st = con.createStatement();
          ResultSet rs = st.executeQuery("SELECT count(*) FROM pg_prepared_statements"))
      {
        assertTrue(rs.next());
        // pg_prepared_statements only lists this session's statements. A count of 1 shows the
        // statement prepared under limit 3 was deallocated.
        assertEquals(1, rs.getInt(1));
      }
    }
  }

  /** Job 3: the driver class run with arguments runs the command handler. */
  @Test
  void commandLine()
  {
    java.io.PrintStream saved = System.out;
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    // System.out is global, so it is captured here and restored in finally.
    System.setOut(new java.io.PrintStream(bytes, true));
    try
    {
      RedshiftDriver.main(new String[] {"--version"});
    }
    finally
    {
      System.setOut(saved);
    }
    assertTrue(bytes.toString().contains("Welrovo Redshift JDBC Driver 1.0"), bytes.toString());
  }
}
