/*
 * Opens a DriverManager connection before each test, using a URL built from PGHOST/PGPORT, and
 * drops a per-instance table after each test. Each test then covers one area of the driver through
 * plain JDBC: DML with metadata, transactions, server errors and query timeouts, refused logins,
 * prepared statement reuse with batches, and escape functions with calendar conversion. The table
 * name is the only state the tests share with the cleanup. It is unique per instance, because
 * JUnit creates a new instance for each test.
 */
package com.welrovo.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The PostgreSQL driver against the PostgreSQL server of this machine (host and port from the
 * PGHOST / PGPORT environment, localhost:5432 by default; trust authentication).
 */
public class PostgreSQLDriverTest
{
  static String url(String root)
  {
    String host = System.getenv().getOrDefault("PGHOST", "localhost");
    String port = System.getenv().getOrDefault("PGPORT", "5432");
    return "jdbc:welrovo:" + root + "://" + host + ":" + port + ";DatabaseName=test;User=postgres;Password=unused";
  }

  /**
   * The hex of System.nanoTime makes the name differ between instances and is all lower case, so
   * it still matches after PostgreSQL folds the unquoted name in CREATE TABLE.
   */
  private final String table = "drv_t" + Long.toHexString(System.nanoTime());
  private Connection con;

  @BeforeEach
  void open() throws Exception
  {
    // Loads the driver class before DriverManager is asked to resolve the URL.
    Class.forName("com.welrovo.jdbc.postgresql.PostgreSQLDriver");
    con = DriverManager.getConnection(url("postgresql"));
  }

  @AfterEach
  void close() throws SQLException
  {
    try (Statement st = con.createStatement())
    {
      // A test may leave autocommit off, so it is switched back on first; otherwise the DROP could
      // stay in an uncommitted transaction when the connection closes.
      con.setAutoCommit(true);
      // IF EXISTS because several tests never create the table.
      st.execute("DROP TABLE IF EXISTS " + table);
    }
    con.close();
  }

  /** Job 1: create, insert with parameters, select with WHERE, update, delete, metadata. */
  @Test
  void connectAndQuery() throws SQLException
  {
    try (Statement st = con.createStatement())
    {
      // DDL is expected to report an update count of 0.
      assertEquals(0, st.executeUpdate("CREATE TABLE " + table + " (id serial PRIMARY KEY, name varchar(20) NOT NULL, price numeric(8,2))"));
    }
    try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (name, price) VALUES (?, ?)"))
    {
      String[] names = {"apple", "pear", "plum"};
      for (int i = 0; i < names.length; i++)
      {
        ps.setString(1, names[i]);
        // The prices are 1.25 × (i + 1): apple 1.25, pear 2.50, plum 3.75.
        ps.setBigDecimal(2, new BigDecimal("1.25").multiply(BigDecimal.valueOf(i + 1)));
        assertEquals(1, ps.executeUpdate());
      }
    }
    // With price > 2 only pear (id 2) and plum (id 3) qualify, in that order by the serial id.
    try (PreparedStatement ps = con.prepareStatement("SELECT id, name, price FROM " + table + " WHERE price > ? ORDER BY id"))
    {
      ps.setBigDecimal(1, new BigDecimal("2"));
      try (ResultSet rs = ps.executeQuery())
      {
        assertTrue(rs.next());
        assertEquals("pear", rs.getString("name"));
        // numeric(8,2) returns scale 2, and BigDecimal.equals compares scale, so 2.50 is expected
        // and 2.5 would fail.
        assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(3));
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals("plum", rs.getString(2));
        assertFalse(rs.next());
        assertEquals(Types.NUMERIC, rs.getMetaData().getColumnType(3));
      }
    }
    try (Statement st = con.createStatement())
    {
      // Doubles pear to 5.00 and plum to 7.50 (2 rows); after plum is deleted the sum is 1.25 +
      // 5.00 = 6.25.
      assertEquals(2, st.executeUpdate("UPDATE " + table + " SET price = price * 2 WHERE name <> 'apple'"));
      assertEquals(1, st.executeUpdate("DELETE FROM " + table + " WHERE name = 'plum'"));
      try (ResultSet rs = st.executeQuery("SELECT sum(price) FROM " + table))
      {
        assertTrue(rs.next());
        assertEquals(new BigDecimal("6.25"), rs.getBigDecimal(1));
      }
    }
    DatabaseMetaData md = con.getMetaData();
    try (ResultSet rs = md.getTables(null, "public", table, new String[] {"TABLE"}))
    {
      assertTrue(rs.next());
      assertEquals(table, rs.getString("TABLE_NAME"));
      assertEquals("TABLE", rs.getString("TABLE_TYPE"));
    }
    // "%" matches every column; they come back in ordinal order id, name, price, and the third is
    // recognised only by its precision 8 and scale 2.
    try (ResultSet rs = md.getColumns(null, "public", table, "%"))
    {
      assertTrue(rs.next());
      assertEquals("id", rs.getString("COLUMN_NAME"));
      // The serial column is expected to report the type name serial and IS_AUTOINCREMENT YES.
      assertEquals("serial", rs.getString("TYPE_NAME"));
      assertEquals("YES", rs.getString("IS_AUTOINCREMENT"));
      assertTrue(rs.next());
      assertEquals("name", rs.getString("COLUMN_NAME"));
      assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
      assertEquals(20, rs.getInt("COLUMN_SIZE"));
      assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
      assertTrue(rs.next());
      assertEquals(8, rs.getInt("COLUMN_SIZE"));
      assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
      assertFalse(rs.next());
    }
    try (ResultSet rs = md.getPrimaryKeys(null, "public", table))
    {
      assertTrue(rs.next());
      assertEquals("id", rs.getString("COLUMN_NAME"));
      assertEquals(1, rs.getShort("KEY_SEQ"));
    }
  }

  /** Commit keeps the work of a transaction, rollback drops it. */
  @Test
  void commitAndRollback() throws SQLException
  {
    try (Statement st = con.createStatement())
    {
      st.execute("CREATE TABLE " + table + " (n int)");
      con.setAutoCommit(false);
      st.execute("INSERT INTO " + table + " VALUES (1)");
      con.commit();
      st.execute("INSERT INTO " + table + " VALUES (2)");
      // Only the uncommitted second insert is dropped, so count(*) and max(n) are both 1.
      con.rollback();
      try (ResultSet rs = st.executeQuery("SELECT count(*), max(n) FROM " + table))
      {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
      }
      // Ends the transaction that the SELECT opened before autocommit is switched back on.
      con.commit();
    }
    // With autocommit on, commit is expected to throw, as JDBC requires.
    assertThrows(SQLException.class, () -> {
      con.setAutoCommit(true);
      con.commit();
    });
  }

  /**
   * A server error, or a statement cancelled at its query timeout, arrives as an SQLException
   * carrying the server's SQLSTATE, and the connection goes on.
   */
  @Test
  void serverErrorCarriesSqlState() throws SQLException
  {
    try (Statement st = con.createStatement())
    {
      // 42P01 is PostgreSQL's undefined-table code; its class 42 is expected to map to
      // SQLSyntaxErrorException.
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM no_such_table_here"));
      assertEquals("42P01", e.getSQLState());
      assertTrue(e instanceof SQLSyntaxErrorException);
      PreparedStatement ps = con.prepareStatement("SELECT 1 / ?");
      ps.setInt(1, 0);
      // Division by zero is expected to come back from a prepared statement with SQLSTATE 22012.
      assertEquals("22012", assertThrows(SQLException.class, ps::executeQuery).getSQLState());
      st.setQueryTimeout(1);
      long start = System.nanoTime();
      // A 1-second timeout against a 10-second sleep must end in query_canceled (57014); the
      // 8-second bound shows the cancel came well before the sleep finished.
      assertEquals("57014", assertThrows(SQLException.class, () -> st.execute("SELECT pg_sleep(10)")).getSQLState());
      assertTrue(System.nanoTime() - start < 8_000_000_000L);
      // The same statement still works afterwards, so neither the errors nor the cancel broke the
      // connection.
      try (ResultSet rs = st.executeQuery("SELECT 42"))
      {
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
      }
    }
  }

  /** A login the server refuses (unknown database) fails with the server's SQLSTATE; a closed port with 08S01. */
  @Test
  void loginErrors()
  {
    // Only the database name changes, so the server itself refuses the login with
    // invalid_catalog_name (3D000).
    assertEquals("3D000", assertThrows(SQLException.class,
        () -> DriverManager.getConnection(url("postgresql").replace("DatabaseName=test", "DatabaseName=no_such_db"))).getSQLState());
    // Port 1 has no listener, so the socket connect fails and the driver is expected to report
    // 08S01.
    assertEquals("08S01", assertThrows(SQLException.class,
        () -> DriverManager.getConnection("jdbc:welrovo:postgresql://localhost:1;User=postgres")).getSQLState());
  }

  /** A prepared statement runs again with other values, NULL included, and a batch; a query with no rows gives an empty result set. */
  @Test
  void preparedStatementReuseAndBatch() throws SQLException
  {
    try (Statement st = con.createStatement())
    {
      st.execute("CREATE TABLE " + table + " (k int, v text, b bytea, d date)");
    }
    try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?, ?)"))
    {
      // Three rows whose k and day of month are i; row 2 gets a NULL text, and every row gets the
      // bytes {i, 0xFF}.
      for (int i = 1; i <= 3; i++)
      {
        ps.setInt(1, i);
        ps.setString(2, i == 2 ? null : "it's " + i);
        ps.setBytes(3, new byte[] {(byte) i, (byte) 0xFF});
        ps.setDate(4, java.sql.Date.valueOf("2024-02-0" + i));
        ps.addBatch();
      }
      // Each batch entry is expected to report exactly one inserted row.
      assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
    }
    try (PreparedStatement ps = con.prepareStatement("SELECT v, b, d FROM " + table + " WHERE k = ?"))
    {
      ps.setInt(1, 2);
      try (ResultSet rs = ps.executeQuery())
      {
        assertTrue(rs.next());
        // A NULL text reads as null, and wasNull then reports true.
        assertNull(rs.getString(1));
        assertTrue(rs.wasNull());
        assertArrayEquals(new byte[] {2, (byte) 0xFF}, rs.getBytes(2));
        assertEquals(java.sql.Date.valueOf("2024-02-02"), rs.getDate(3));
      }
      ps.setInt(1, 3);
      try (ResultSet rs = ps.executeQuery())
      {
        assertTrue(rs.next());
        assertEquals("it's 3", rs.getString(1));
      }
      // No row has k = 9, so the result set must be empty rather than fail.
      ps.setInt(1, 9);
      try (ResultSet rs = ps.executeQuery())
      {
        assertFalse(rs.next());
      }
    }
  }

  /** LOCATE from a start position answers 0 when nothing is found; a date reads as a timestamp through a calendar. */
  @Test
  void locateFromAStartAndDateThroughACalendar() throws SQLException
  {
    // LOCATE(search, string, start) returns a 1-based position in the whole string: 'x' never
    // occurs, so 0; 'c' searched from position 2 is found at 3.
    try (Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT {fn locate('x', 'abc', 2)}, {fn locate('c', 'abc', 2)}, date '2024-01-02'"))
    {
      assertTrue(rs.next());
      assertEquals(0, rs.getInt(1));
      assertEquals(3, rs.getInt(2));
      java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
      // Read through a UTC calendar, the date becomes midnight UTC of that same day.
      assertEquals(java.time.Instant.parse("2024-01-02T00:00:00Z"), rs.getTimestamp(3, utc).toInstant());
    }
  }
}
