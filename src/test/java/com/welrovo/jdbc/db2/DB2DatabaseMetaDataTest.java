package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1, DatabaseMetaData: DB2ImplDataBaseMetaData and DB2MetaDataLibrary through the
 * connection's getMetaData against Derby's network server, which answers the SYSIBM catalog
 * procedures (SQLTABLES, SQLCOLUMNS, SQLPRIMARYKEYS) but has no SYSCAT catalog; getTables takes
 * the procedure only with showSelectableTables=false.
 */
public class DB2DatabaseMetaDataTest
{
    static NetworkServerControl server;
    static String database;
    static String url;

    @BeforeAll
    static void startServer() throws Exception
    {
        // DB2 database names are upper case: the database is made beforehand, through the embedded
        // engine the network server runs on, under a name of this run (removed afterwards)
        if (System.getProperty("derby.system.home") == null)
            System.setProperty("derby.system.home", java.nio.file.Files.createTempDirectory("db2meta").toString());
        database = "META" + Long.toString(System.nanoTime(), 36).toUpperCase();
        DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "app").close();
        int port;
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
        server.start(new PrintWriter(new StringWriter()));
        for (int i = 0; i < 50; i++)
        {
            try
            {
                server.ping();
                break;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
        Class.forName("com.welrovo.jdbc.db2.DB2Driver");
        url = "jdbc:welrovo:db2://localhost:" + port + ";DatabaseName=" + database + ";showSelectableTables=false";
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        server.shutdown();
        try
        {
            DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
        }
        catch (SQLException expected)
        {
            // 08006: the database was shut down
        }
        for (String home : new String[] { System.getProperty("derby.system.home"), System.getProperty("user.dir") })
        {
            java.nio.file.Path dir = java.nio.file.Path.of(home, database);
            if (java.nio.file.Files.isDirectory(dir))
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir))
                {
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
        }
    }

    @Test
    void tablesAndColumns() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement())
        {
            s.executeUpdate("create table part (id int not null primary key, label varchar(30))");
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getTables(null, "APP", "PA%", null))
            {
                assertTrue(rs.next());
                assertEquals("APP", rs.getString(2));
                assertEquals("PART", rs.getString(3));
                assertEquals("TABLE", rs.getString(4));
                assertFalse(rs.next());
            }
            try (ResultSet rs = md.getColumns(null, "APP", "PART", "%"))
            {
                assertTrue(rs.next());
                assertEquals("ID", rs.getString(4));
                assertEquals(Types.INTEGER, rs.getInt(5));
                assertTrue(rs.next());
                assertEquals("LABEL", rs.getString(4));
                assertEquals(30, rs.getInt(7));
                assertFalse(rs.next());
            }
            try (ResultSet rs = md.getPrimaryKeys(null, "APP", "PART"))
            {
                assertTrue(rs.next());
                assertEquals("PART", rs.getString(3));
                assertEquals("ID", rs.getString(4));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void anotherCatalogMatchesNothingAndTypeInfoNeedsNoQuery() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url, "app", "app"))
        {
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getTables("OTHERDB", null, "%", null))
            {
                assertFalse(rs.next(), "a catalog that is not the connection's database has no tables");
            }
            boolean integer = false;
            try (ResultSet rs = md.getTypeInfo())
            {
                while (rs.next())
                    integer |= "INTEGER".equals(rs.getString("TYPE_NAME")) && rs.getInt("DATA_TYPE") == Types.INTEGER;
            }
            assertTrue(integer);
        }
    }
}
