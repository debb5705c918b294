/*
 * Exercises BaseConnection over a HiveSessionStandIn session: prepared statements, parameter
 * checks, batches, and database metadata. Each test gets a new session with its own name and a
 * connection holding three tables, and the connection is closed afterwards. Public fields on the
 * session choose the batch mode and record the executed SQL text, so tests read them to see what
 * the connection sent.
 */
package com.welrovo.jdbc.hive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.hive.base.BaseConnection;
import com.welrovo.jdbc.hive.base.ConnectionProperties;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.hive.HiveSessionStandIn;

/**
 * The Hive part's connection classes over the session stand-in (no Hive driver is in the tree).
 */
class HiveBaseConnectionTest
{
  private HiveSessionStandIn session;
  private BaseConnection con;

  @BeforeEach
  void open() throws SQLException
  {
    // The nanoTime suffix gives every test its own session name, so tables from one test never
    // reach the next.
    session = new HiveSessionStandIn("hive" + System.nanoTime());
    ConnectionProperties props = new ConnectionProperties();
    props.setProperty("user", "hiveuser");
    // The user property set here is what getUserName reports later.
    con = new BaseConnection("Hive", session, props);
    try (Statement st = con.createStatement())
    {
      // The ORDER_ITEMS and CUSTOMERS tables let the pattern searches below show what "ORDER%"
      // does and does not match.
      st.executeUpdate("CREATE TABLE ORDERS (ID INT, NAME VARCHAR(20), TS TIMESTAMP)");
      st.executeUpdate("CREATE TABLE ORDER_ITEMS (ID INT)");
      st.executeUpdate("CREATE TABLE CUSTOMERS (ID INT)");
    }
  }

  @AfterEach
  void close() throws SQLException
  {
    con.close();
  }

  @Test
  void preparedStatementRunsWithItsParameters() throws SQLException
  {
    PreparedStatement ins = con.prepareStatement("INSERT INTO ORDERS VALUES (?, ?, ?)");
    ins.setInt(1, 7);
    ins.setString(2, "it's");
    ins.setTimestamp(3, Timestamp.valueOf("2026-01-02 03:04:05"));
    assertEquals(1, ins.executeUpdate());
    // All three question marks are parameters.
    assertEquals(3, ins.getParameterMetaData().getParameterCount());

    // The '?' inside quotes is literal text, not a marker, so binding only index 1 is enough to
    // run the query.
    PreparedStatement sel = con.prepareStatement("SELECT NAME, TS FROM ORDERS WHERE ID = ? AND NAME <> '?'");
    sel.setLong(1, 7L);
    ResultSet rs = sel.executeQuery();
    assertTrue(rs.next());
    assertEquals("it's", rs.getString(1));
    // The timestamp and the quoted "it's" come back unchanged from the insert.
    assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), rs.getTimestamp(2));
    assertFalse(rs.next());
  }

  @Test
  void parameterRules() throws SQLException
  {
    PreparedStatement ps = con.prepareStatement("INSERT INTO ORDER_ITEMS VALUES (?)");
    // With a single marker, indexes 2 and 0 are both out of range, which gives SQLSTATE 07009.
    assertEquals("07009", assertThrows(SQLException.class, () -> ps.setInt(2, 1)).getSQLState());
    assertEquals("07009", assertThrows(SQLException.class, () -> ps.setInt(0, 1)).getSQLState());
    // The String form of executeQuery is refused on a prepared statement with its own error code.
    assertEquals(6011, assertThrows(SQLException.class, () -> ps.executeQuery("SELECT 1")).getErrorCode());
    assertThrows(SQLFeatureNotSupportedException.class, () -> ps.setRef(1, null));

    ps.setInt(1, 1);
    ps.addBatch();
    // clearParameters leaves the second batch entry unbound. executeBatch then reports that as a
    // BatchUpdateException with 07009.
    ps.clearParameters();
    ps.addBatch();
    BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
    assertEquals("07009", e.getSQLState());

    ps.close();
    // Once closed, the statement refuses further calls with a separate error code.
    assertEquals(6009, assertThrows(SQLException.class, () -> ps.setInt(1, 1)).getErrorCode());
  }

  @Test
  void batchRunsPerStatementAsAnArrayOrAsOneLiteralInsert() throws SQLException
  {
    // By default each row runs as its own statement, reporting 1 per row.
    assertArrayEquals(new int[] {1, 1}, batch(2));

    // In array mode, three rows go in one executed call. The flag is reset afterwards so the
    // literal run below isn't also in array mode.
    session.arrayBatch = true;
    session.executed.clear();
    assertArrayEquals(new int[] {1, 1, 1}, batch(3));
    assertEquals(1, session.executed.size());
    session.arrayBatch = false;

    session.literalBatch = true;
    // The log is cleared first so that index 0 is this batch's statement.
    session.executed.clear();
    assertArrayEquals(new int[] {1, 1}, batch(2));
    // In literal mode, the batch becomes one INSERT with each row's values written into the SQL.
    assertEquals("INSERT INTO ORDERS (ID, NAME) VALUES (0, 'n0'),(1, 'n1')", session.executed.get(0));
  }

  @Test
  void executeAfterAddBatchRunsTheCurrentValues() throws SQLException
  {
    PreparedStatement ps = con.prepareStatement("INSERT INTO ORDER_ITEMS VALUES (?)");
    ps.setInt(1, 1);
    ps.addBatch();
    ps.setInt(1, 2);
    // executeUpdate runs the current value 2, not the batched 1. The batch itself never runs, so
    // the table ends with one row.
    assertEquals(1, ps.executeUpdate());
    ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM ORDER_ITEMS");
    assertTrue(rs.next());
    assertEquals(2, rs.getInt(1));
    assertFalse(rs.next());
  }

  private int[] batch(int rows) throws SQLException
  {
    PreparedStatement ps = con.prepareStatement("INSERT INTO ORDERS (ID, NAME) VALUES (?, ?)");
    for (int i = 0; i < rows; i++)
    {
      ps.setInt(1, i);
      ps.setString(2, "n" + i);
      ps.addBatch();
    }
    return ps.executeBatch();
  }

  @Test
  void metadataSearchesTheSessionRowsByPatternAndOrder() throws SQLException
  {
    DatabaseMetaData md = con.getMetaData();
    // In the pattern, '_' matches any character, so "ORDER%" finds ORDERS as well as ORDER_ITEMS.
    // Column 3 is TABLE_NAME.
    assertEquals(List.of("ORDERS", "ORDER_ITEMS"), names(md.getTables(null, "PUBLIC", "ORDER%", null), 3));
    // The escaped underscore matches only a literal '_', leaving ORDER_ITEMS alone.
    assertEquals(List.of("ORDER_ITEMS"), names(md.getTables(null, "PUBLIC", "ORDER\\_%", null), 3));
    // Column 4 of getColumns is COLUMN_NAME, returned in table order.
    assertEquals(List.of("ID", "NAME", "TS"), names(md.getColumns(null, "PUBLIC", "ORDERS", "%"), 4));
    // The answer must match the session database's own metadata.
    assertEquals(session.database().getMetaData().supportsUnion(), md.supportsUnion());
    assertEquals("hiveuser", md.getUserName());
    // The session reports no client-info lengths: Action, ClientID and Module are left out.
    assertEquals(List.of("AccountingInfo", "ApplicationName", "ClientHostName", "ClientUser", "ProgramID"),
        names(md.getClientInfoProperties(), 1));
    assertEquals(-1, ((com.welrovo.jdbc.extensions.ExtDatabaseMetaData) md).getClientActionLength());
    // getURL looks up the driver of jdbc:welrovo:hive:, which is not in the tree.
    assertEquals("08001", assertThrows(SQLException.class, md::getURL).getSQLState());

    // After the connection closes, both plain metadata calls and result-set calls fail with the
    // closed error code.
    con.close();
    assertEquals(6009, assertThrows(SQLException.class, md::supportsUnion).getErrorCode());
    assertEquals(6009, assertThrows(SQLException.class, () -> md.getTables(null, null, "%", null)).getErrorCode());
  }

  /**
   * Reads one column from every row, in order, and consumes the result set.
   */
  private static List<String> names(ResultSet rs, int column) throws SQLException
  {
    List<String> out = new ArrayList<String>();
    while (rs.next()) out.add(rs.getString(column));
    return out;
  }
}
