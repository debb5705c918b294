/*
 * Tests the Informix JDBC driver through DriverManager against an InformixStandIn SQLI server that
 * is started once on a free port and accepts user informix with password secret. Most tests
 * connect to a database name of their own, so the tables they create do not collide. The tests
 * cover DML and update counts, DatabaseMetaData, generated serial keys, every common column type
 * including nulls, bulk load, error codes, transactions, large objects, calendars and JDBC escape
 * translation. One test bypasses the server and writes long data straight through an
 * IfxPacketWriter into a byte buffer to check the exact bytes produced.
 */
package com.welrovo.jdbc.informix;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.informix.InformixStandIn;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 1: the driver through DriverManager against the SQLI stand-in.
 */
class InformixDriverTest
{
  /**
   * Shared by every test; connect reads its port.
   */
  static InformixStandIn server;

  @BeforeAll
  static void start () throws Exception
  {
    // Port 0 asks for any free port, which getPort later reports.
    server = InformixStandIn.start (0);
    server.setPassword ("secret");
    Class.forName ("com.welrovo.jdbc.informix.InformixDriver");
  }

  @AfterAll
  static void stop () throws Exception
  {
    server.close ();
  }

  /**
   * The database name is the last URL option, so a caller can append further options after a ';',
   * as the DBDATE test does.
   */
  static Connection connect (String database) throws SQLException
  {
    return DriverManager.getConnection ("jdbc:welrovo:informix://localhost:" + server.getPort ()
      + ";InformixServer=ol_test;DatabaseName=" + database, "informix", "secret");
  }

  @Test
  void createInsertSelectUpdateDelete () throws Exception
  {
    try (Connection c = connect ("shop"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table item (id integer not null, name varchar(40), price decimal(10,2), added date)");
      try (PreparedStatement ps = c.prepareStatement ("insert into item values (?, ?, ?, ?)"))
      {
        for (int i = 1; i <= 3; i++)
        {
          ps.setInt (1, i);
          ps.setString (2, "item " + i);
          // The price is -12.5 + 10*i, giving -2.5, 7.5 and 17.5 for rows 1 to 3.
          ps.setBigDecimal (3, new BigDecimal ("-12.5").add (BigDecimal.TEN.multiply (BigDecimal.valueOf (i))));
          ps.setDate (4, java.sql.Date.valueOf ("2024-01-0" + i));
          assertEquals (1, ps.executeUpdate ());
        }
      }
      // Row 2 is renamed and row 3 deleted, so the select returns rows 1 and 2 only.
      assertEquals (1, s.executeUpdate ("update item set name = 'changed' where id = 2"));
      assertEquals (1, s.executeUpdate ("delete from item where id = 3"));
      try (PreparedStatement ps = c.prepareStatement ("select id, name, price, added from item where id >= ? order by id"))
      {
        ps.setInt (1, 1);
        try (ResultSet rs = ps.executeQuery ())
        {
          assertTrue (rs.next ());
          assertEquals (1, rs.getInt ("id"));
          assertEquals ("item 1", rs.getString (2));
          // decimal(10,2) returns scale 2, and BigDecimal.equals compares scale, so -2.5 would not
          // match -2.50.
          assertEquals (new BigDecimal ("-2.50"), rs.getBigDecimal (3));
          assertEquals (java.sql.Date.valueOf ("2024-01-01"), rs.getDate (4));
          assertTrue (rs.next ());
          assertEquals ("changed", rs.getString ("name"));
          assertEquals (new BigDecimal ("7.50"), rs.getBigDecimal ("price"));
          assertFalse (rs.next ());
          assertEquals ("decimal", rs.getMetaData ().getColumnTypeName (3));
        }
      }
    }
  }

  @Test
  void databaseMetaDataTellsServerAndTables () throws Exception
  {
    try (Connection c = connect ("meta"); Statement s = c.createStatement ())
    {
      // The primary key lists name before id, which the key_seq values below must reflect.
      s.executeUpdate ("create table customer (id serial, name varchar(20) not null, primary key (name, id))");
      s.executeUpdate ("create view customer_names as select name from customer");
      java.sql.DatabaseMetaData md = c.getMetaData ();
      assertEquals ("Informix Dynamic Server", md.getDatabaseProductName ());
      assertEquals (14, md.getDatabaseMajorVersion ());
      assertEquals ("14.10.FC3", md.getDatabaseProductVersion ());
      // "cust%" matches both the table and the view; the table is expected first.
      try (ResultSet rs = md.getTables (null, null, "cust%", null))
      {
        assertTrue (rs.next ());
        assertEquals ("customer", rs.getString ("table_name"));
        assertEquals ("TABLE", rs.getString ("table_type"));
        assertTrue (rs.next ());
        assertEquals ("VIEW", rs.getString ("table_type"));
        assertFalse (rs.next ());
      }
      try (ResultSet rs = md.getTables (null, null, "cust%", new String[] {"VIEW"}))
      {
        assertTrue (rs.next ());
        assertEquals ("customer_names", rs.getString ("table_name"));
        assertFalse (rs.next ());
      }
      // Only the four system tables come back, each under schema informix, in name order.
      try (ResultSet rs = md.getTables (null, null, "%", new String[] {"SYSTEM TABLE"}))
      {
        StringBuilder names = new StringBuilder ();
        while (rs.next ())
          names.append (rs.getString ("table_schem")).append ('.').append (rs.getString ("table_name")).append (' ');
        assertEquals ("informix.syscolumns informix.sysconstraints informix.sysindexes informix.systables ", names.toString ());
      }
      try (ResultSet rs = md.getTables (null, null, "sys%", null))
      {
        assertTrue (rs.next ());
        assertEquals ("SYSTEM TABLE", rs.getString ("table_type"));
      }
      // Columns come back in ordinal order; the serial id is reported with JDBC type INTEGER but
      // type name serial and as auto-increment.
      try (ResultSet rs = md.getColumns (null, null, "customer", "%"))
      {
        assertTrue (rs.next ());
        assertEquals ("id", rs.getString ("column_name"));
        assertEquals (java.sql.Types.INTEGER, rs.getInt ("data_type"));
        assertEquals ("serial", rs.getString ("type_name"));
        assertEquals ("YES", rs.getString ("is_autoincrement"));
        assertTrue (rs.next ());
        // Positions 4 and 5 of a getColumns row are COLUMN_NAME and DATA_TYPE.
        assertEquals ("name", rs.getString (4));
        assertEquals (java.sql.Types.VARCHAR, rs.getInt (5));
        assertEquals (20, rs.getInt ("column_size"));
        assertEquals (java.sql.DatabaseMetaData.columnNoNulls, rs.getInt ("nullable"));
        assertEquals (2, rs.getInt ("ordinal_position"));
        assertFalse (rs.next ());
      }
      // Rows are ordered by column name, so id comes first even though its key_seq is 2, because
      // name was declared first in the key.
      try (ResultSet rs = md.getPrimaryKeys (null, null, "customer"))
      {
        assertTrue (rs.next ());
        assertEquals ("id", rs.getString ("column_name"));
        assertEquals (2, rs.getInt ("key_seq"));
        assertTrue (rs.next ());
        assertEquals ("name", rs.getString ("column_name"));
        assertEquals (1, rs.getInt ("key_seq"));
        assertFalse (rs.next ());
      }
    }
  }

  @Test
  void updateCountsAfterAQuery () throws Exception
  {
    try (Connection c = connect ("counts"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table n (v integer)");
      s.executeUpdate ("insert into n values (1)");
      s.executeUpdate ("insert into n values (2)");
      s.executeUpdate ("insert into n values (3)");
      try (ResultSet rs = s.executeQuery ("select count(*) from n"))
      {
        assertTrue (rs.next ());
      }
      // The update after a query must report its own count; all 3 rows change, to 11, 12 and 13.
      assertEquals (3, s.executeUpdate ("update n set v = v + 10"));
      // v = 11 matches one row and v > 11 matches 12 and 13, giving counts 1 and 2.
      s.addBatch ("update n set v = 0 where v = 11");
      s.addBatch ("delete from n where v > 11");
      assertArrayEquals (new int[] {1, 2}, s.executeBatch ());
    }
  }

  @Test
  void generatedKeysAreTheSerialsInserted () throws Exception
  {
    try (Connection c = connect ("keys"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table k (id serial, t varchar(5))");
      s.executeUpdate ("create table k8 (id serial8, t varchar(5))");
      // This insert takes serial 1, so the prepared insert that requests keys must report 2.
      s.executeUpdate ("insert into k (t) values ('a')");
      try (PreparedStatement ps = c.prepareStatement ("insert into k (t) values (?)", Statement.RETURN_GENERATED_KEYS))
      {
        ps.setString (1, "b");
        ps.executeUpdate ();
        try (ResultSet rs = ps.getGeneratedKeys ())
        {
          assertTrue (rs.next ());
          assertEquals (2, rs.getInt (1));
        }
      }
      // First row of the serial8 table, read as a long.
      s.executeUpdate ("insert into k8 (t) values ('c')", Statement.RETURN_GENERATED_KEYS);
      try (ResultSet rs = s.getGeneratedKeys ())
      {
        assertTrue (rs.next ());
        assertEquals (1L, rs.getLong (1));
      }
    }
  }

  @Test
  void valuesOfEachTypeComeBackAsSent () throws Exception
  {
    // Five fraction digits match datetime year to fraction(5), so the value can round-trip
    // exactly.
    java.sql.Timestamp ts = java.sql.Timestamp.valueOf ("2023-12-31 23:59:58.12345");
    java.sql.Time time = java.sql.Time.valueOf ("13:14:15");
    try (Connection c = connect ("types"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table v (a smallint, b int8, c float, d smallfloat, e boolean, f datetime year to fraction(5), "
        + "g datetime hour to second, h lvarchar, i decimal(12,4))");
      try (PreparedStatement ps = c.prepareStatement ("insert into v values (?, ?, ?, ?, ?, ?, ?, ?, ?)"))
      {
        ps.setShort (1, (short) -7);
        ps.setLong (2, -5000000000L);
        ps.setDouble (3, 2.5e10);
        ps.setFloat (4, 1.25f);
        ps.setBoolean (5, true);
        ps.setTimestamp (6, ts);
        ps.setTime (7, time);
        ps.setString (8, "x".repeat (1000));
        ps.setBigDecimal (9, new BigDecimal ("-1234.0567"));
        ps.executeUpdate ();
        // Second row: nulls where the columns allow them and zeros or an empty string elsewhere; c
        // = 0 sorts it after 2.5e10 under ORDER BY c DESC.
        ps.setNull (1, java.sql.Types.SMALLINT);
        ps.setNull (2, java.sql.Types.BIGINT);
        ps.setDouble (3, 0);
        ps.setFloat (4, 0);
        ps.setBoolean (5, false);
        ps.setNull (6, java.sql.Types.TIMESTAMP);
        ps.setNull (7, java.sql.Types.TIME);
        ps.setString (8, "");
        ps.setBigDecimal (9, BigDecimal.ZERO);
        ps.executeUpdate ();
      }
      try (ResultSet rs = s.executeQuery ("select * from v order by c desc"))
      {
        assertTrue (rs.next ());
        assertEquals (-7, rs.getShort (1));
        assertEquals (-5000000000L, rs.getLong (2));
        assertEquals (2.5e10, rs.getDouble (3));
        assertEquals (1.25f, rs.getFloat (4));
        assertTrue (rs.getBoolean (5));
        assertEquals (ts, rs.getTimestamp (6));
        assertEquals (time, rs.getTime (7));
        assertEquals (1000, rs.getString (8).length ());
        assertEquals (new BigDecimal ("-1234.0567"), rs.getBigDecimal (9));
        assertTrue (rs.next ());
        assertEquals (0, rs.getShort (1));
        // getShort returns 0 for SQL NULL, so wasNull is what tells it apart from a stored zero.
        assertTrue (rs.wasNull ());
        assertNull (rs.getTimestamp (6));
        assertFalse (rs.getBoolean (5));
        // signum checks for zero whatever scale the decimal comes back with.
        assertEquals (0, rs.getBigDecimal (9).signum ());
        assertFalse (rs.next ());
      }
    }
  }

  @Test
  void bulkLoadCopiesTheRowsOfAResultSet () throws Exception
  {
    try (Connection c = connect ("bulk"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table src (n integer, t varchar(10))");
      s.executeUpdate ("create table dst (n integer, t varchar(10))");
      try (PreparedStatement ps = c.prepareStatement ("insert into src values (?, ?)"))
      {
        for (int i = 1; i <= 5; i++)
        {
          ps.setInt (1, i);
          ps.setString (2, "row" + i);
          ps.addBatch ();
        }
        assertEquals (5, ps.executeBatch ().length);
      }
      com.welrovo.jdbc.extensions.DDBulkLoad load = com.welrovo.jdbc.extensions.DDBulkLoadFactory.getInstance (c);
      load.setTableName ("dst");
      // Batch size 2 and start position 2 skip the first source row, so rows 2 to 5 (four rows)
      // are loaded and the minimum n is 2.
      load.setBatchSize (2);
      load.setStartPosition (2);
      try (ResultSet rs = s.executeQuery ("select n, t from src order by n"))
      {
        assertEquals (4, load.load (rs));
      }
      try (ResultSet rs = s.executeQuery ("select min(n), count(*) from dst"))
      {
        assertTrue (rs.next ());
        assertEquals (2, rs.getInt (1));
        assertEquals (4, rs.getInt (2));
      }
    }
  }

  @Test
  void wrongQueryIsAnSQLException () throws Exception
  {
    try (Connection c = connect ("shop"); Statement s = c.createStatement ())
    {
      // The server's error code must reach getErrorCode unchanged.
      assertEquals (-206, assertThrows (SQLException.class, () -> s.executeQuery ("select * from no_such_table")).getErrorCode ());
      // the next statement fails with its own error, and closing the statement raises none
      assertEquals (-201, assertThrows (SQLException.class, () -> s.executeUpdate ("updat no_such_table")).getErrorCode ());
    }
  }

  @Test
  void wrongPasswordIsRefused ()
  {
    Properties p = new Properties ();
    p.setProperty ("user", "informix");
    p.setProperty ("password", "wrong");
    SQLException e = assertThrows (SQLException.class, () -> DriverManager.getConnection (
      "jdbc:welrovo:informix://localhost:" + server.getPort () + ";InformixServer=ol_test;DatabaseName=shop", p));
    // The code reported by the server for the refused login must reach the exception.
    assertEquals (-951, e.getErrorCode ());
  }

  @Test
  void rollbackUndoesTheTransaction () throws Exception
  {
    try (Connection c = connect ("tx"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table t (n integer)");
      // Row 1 is committed and row 2 rolled back, so the count afterwards is 1.
      c.setAutoCommit (false);
      s.executeUpdate ("insert into t values (1)");
      c.commit ();
      s.executeUpdate ("insert into t values (2)");
      c.rollback ();
      c.setAutoCommit (true);
      try (ResultSet rs = s.executeQuery ("select count(*) from t"))
      {
        assertTrue (rs.next ());
        assertEquals (1, rs.getInt (1));
      }
    }
  }

  @Test
  void textByteBlobAndClobColumns () throws Exception
  {
    String text = "long text ".repeat (5000);
    // 70000 bytes, more than 65535; the cast makes the values cycle through every byte value, so
    // any offset error shows up in the comparison.
    byte[] bytes = new byte[70000];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) i;
    try (Connection c = connect ("lobs"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table doc (id integer, body text, raw byte, pic blob, note clob)");
      try (PreparedStatement ps = c.prepareStatement ("insert into doc values (?, ?, ?, ?, ?)"))
      {
        ps.setInt (1, 1);
        ps.setString (2, text);
        ps.setBytes (3, bytes);
        ps.setBlob (4, new javax.sql.rowset.serial.SerialBlob (bytes));
        ps.setClob (5, new javax.sql.rowset.serial.SerialClob ("a clob".toCharArray ()));
        assertEquals (1, ps.executeUpdate ());
      }
      try (ResultSet rs = s.executeQuery ("select body, raw, pic, note from doc"))
      {
        assertTrue (rs.next ());
        assertEquals (text, rs.getString (1));
        assertArrayEquals (bytes, rs.getBytes (2));
        Blob pic = rs.getBlob (3);
        assertTrue (pic instanceof InformixImplBlob);
        assertEquals (bytes.length, pic.length ());
        // Blob positions are 1-based, so position 11 with length 10 equals bytes[10] up to
        // bytes[19].
        assertArrayEquals (java.util.Arrays.copyOfRange (bytes, 10, 20), pic.getBytes (11, 10));
        Clob note = rs.getClob (4);
        assertEquals ("a clob", note.getSubString (1, (int) note.length ()));
      }
    }
  }

  @Test
  void asciiStreamGivenInShortReadsFillsTheClob () throws Exception
  {
    // 100 ASCII bytes.
    byte[] data = "abcdefghij".repeat (10).getBytes (StandardCharsets.US_ASCII);
    java.io.InputStream in = new java.io.ByteArrayInputStream (data)
    {
      @Override
      public synchronized int read (byte[] b, int off, int len)
      {
        // Caps every read at 7 bytes, so the driver must keep reading: 14 reads of 7 plus one of 2
        // deliver all 100 bytes.
        return super.read (b, off, Math.min (len, 7));
      }
    };
    try (Connection c = connect ("ascii"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table doc (id integer, note clob)");
      try (PreparedStatement ps = c.prepareStatement ("insert into doc values (?, ?)"))
      {
        ps.setInt (1, 1);
        ps.setAsciiStream (2, in, data.length);
        assertEquals (1, ps.executeUpdate ());
      }
      try (ResultSet rs = s.executeQuery ("select note from doc"))
      {
        assertTrue (rs.next ());
        Clob note = rs.getClob (1);
        assertEquals (new String (data, StandardCharsets.US_ASCII), note.getSubString (1, (int) note.length ()));
      }
    }
  }

  @Test
  void emptyDbdateFormatsDatesAndTheSwitchedCatalogIsReported () throws Exception
  {
    // Appending ";dbdate=" to the database name sets an empty DBDATE option through the URL.
    try (Connection c = connect ("nodbdate;dbdate="); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table e (d date)");
      s.executeUpdate ("insert into e values ({d '2024-01-31'})");
      try (ResultSet rs = s.executeQuery ("select d from e"))
      {
        assertTrue (rs.next ());
        assertEquals ("2024-01-31", rs.getString (1));
      }
      // Switching catalog changes the database, and getCatalog must report the new name.
      c.setCatalog ("shop");
      assertEquals ("shop", c.getCatalog ());
    }
  }

  @Test
  void calendarGivesTheValueInItsZone () throws Exception
  {
    java.util.Calendar tokyo = java.util.Calendar.getInstance (java.util.TimeZone.getTimeZone ("Asia/Tokyo"));
    try (Connection c = connect ("zone"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table t (ts datetime year to second)");
      // The value is stored without a zone.
      s.executeUpdate ("insert into t values ('2024-01-02 03:04:05')");
      try (ResultSet rs = s.executeQuery ("select ts from t"))
      {
        assertTrue (rs.next ());
        // Read with the Tokyo calendar, 03:04:05 on 2 January becomes the instant 18:04:05 UTC on
        // 1 January (UTC+9).
        assertEquals (java.time.LocalDateTime.of (2024, 1, 2, 3, 4, 5).atZone (java.time.ZoneId.of ("Asia/Tokyo")).toInstant (),
          rs.getTimestamp (1, tokyo).toInstant ());
      }
    }
  }

  @Test
  void returnValueCallAndOuterJoinBesideAnOrAreTranslated () throws Exception
  {
    try (Connection c = connect ("esc"))
    {
      // The return-value call escape becomes an execute procedure statement; trim removes
      // surrounding spaces.
      assertEquals ("execute procedure f(?)", c.nativeSQL ("{?=call f(?)}").trim ());
      // The ON condition is joined to the WHERE with AND, so the OR has to be parenthesised to
      // keep its meaning.
      assertEquals ("select * from a, outer(b) where a.id = b.id and (a.x = 1 or a.y = 2) order by 1",
        c.nativeSQL ("select * from {oj a left outer join b on a.id = b.id} where a.x = 1 or a.y = 2 order by 1"));
    }
  }

  @Test
  void longDataClosedTwiceEndsOnce () throws Exception
  {
    java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream ();
    com.welrovo.jdbc.informix.util.IfxPacketWriter w = new com.welrovo.jdbc.informix.util.IfxPacketWriter (sent);
    InformixLongOutputStream out = new InformixLongOutputStream (w);
    out.write (new byte[] {1, 2, 3}, 0, 3);
    out.close ();
    out.close ();
    // Flushing pushes the buffered packets into sent before the bytes are compared.
    w.flush ();
    // SQ_BLOB, length 3, the bytes and a pad byte, then SQ_BLOB with length 0
    assertArrayEquals (new byte[] {0, 39, 0, 3, 1, 2, 3, 0, 0, 39, 0, 0}, sent.toByteArray ());
  }

  @Test
  void escapesAreTranslated () throws Exception
  {
    try (Connection c = connect ("esc"); Statement s = c.createStatement ())
    {
      // A date escape becomes a quoted literal.
      assertEquals ("'2024-01-31'", c.nativeSQL ("{d '2024-01-31'}"));
      s.executeUpdate ("create table e (d date, s varchar(20))");
      s.executeUpdate ("insert into e values ({d '2024-01-31'}, {fn concat('ab', 'cd')})");
      try (ResultSet rs = s.executeQuery ("select d, s from e where d = {d '2024-01-31'}"))
      {
        assertTrue (rs.next ());
        assertEquals (java.sql.Date.valueOf ("2024-01-31"), rs.getDate (1));
        // The concatenated string is compared after trimming.
        assertEquals ("abcd", rs.getString (2).trim ());
      }
    }
  }
}
