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
  static InformixStandIn server;

  @BeforeAll
  static void start () throws Exception
  {
    server = InformixStandIn.start (0);
    server.setPassword ("secret");
    Class.forName ("com.welrovo.jdbc.informix.InformixDriver");
  }

  @AfterAll
  static void stop () throws Exception
  {
    server.close ();
  }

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
          ps.setBigDecimal (3, new BigDecimal ("-12.5").add (BigDecimal.TEN.multiply (BigDecimal.valueOf (i))));
          ps.setDate (4, java.sql.Date.valueOf ("2024-01-0" + i));
          assertEquals (1, ps.executeUpdate ());
        }
      }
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
      s.executeUpdate ("create table customer (id serial, name varchar(20))");
      java.sql.DatabaseMetaData md = c.getMetaData ();
      assertEquals ("Informix Dynamic Server", md.getDatabaseProductName ());
      assertEquals (14, md.getDatabaseMajorVersion ());
      assertEquals ("14.10.FC3", md.getDatabaseProductVersion ());
      try (ResultSet rs = md.getTables (null, null, "cust%", null))
      {
        assertTrue (rs.next ());
        assertEquals ("customer", rs.getString ("table_name"));
        assertEquals ("TABLE", rs.getString ("table_type"));
        assertFalse (rs.next ());
      }
    }
  }

  @Test
  void wrongQueryIsAnSQLException ()
  {
    SQLException e = assertThrows (SQLException.class, () -> {
      try (Connection c = connect ("shop"); Statement s = c.createStatement ())
      {
        s.executeQuery ("select * from no_such_table");
      }
    });
    assertEquals (-206, e.getErrorCode ());
  }

  @Test
  void wrongPasswordIsRefused ()
  {
    Properties p = new Properties ();
    p.setProperty ("user", "informix");
    p.setProperty ("password", "wrong");
    SQLException e = assertThrows (SQLException.class, () -> DriverManager.getConnection (
      "jdbc:welrovo:informix://localhost:" + server.getPort () + ";InformixServer=ol_test;DatabaseName=shop", p));
    assertEquals (-951, e.getErrorCode ());
  }

  @Test
  void rollbackUndoesTheTransaction () throws Exception
  {
    try (Connection c = connect ("tx"); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table t (n integer)");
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
        assertArrayEquals (java.util.Arrays.copyOfRange (bytes, 10, 20), pic.getBytes (11, 10));
        Clob note = rs.getClob (4);
        assertEquals ("a clob", note.getSubString (1, (int) note.length ()));
      }
    }
  }

  @Test
  void escapesAreTranslated () throws Exception
  {
    try (Connection c = connect ("esc"); Statement s = c.createStatement ())
    {
      assertEquals ("'2024-01-31'", c.nativeSQL ("{d '2024-01-31'}"));
      s.executeUpdate ("create table e (d date, s varchar(20))");
      s.executeUpdate ("insert into e values ({d '2024-01-31'}, {fn concat('ab', 'cd')})");
      try (ResultSet rs = s.executeQuery ("select d, s from e where d = {d '2024-01-31'}"))
      {
        assertTrue (rs.next ());
        assertEquals (java.sql.Date.valueOf ("2024-01-31"), rs.getDate (1));
        assertEquals ("abcd", rs.getString (2).trim ());
      }
    }
  }
}
