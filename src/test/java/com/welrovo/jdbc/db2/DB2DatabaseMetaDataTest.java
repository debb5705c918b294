/*
 * Connects to the Derby network server through the DB2 driver, creates tables with plain SQL, and
 * checks what getTables, getColumns, getPrimaryKeys and getTypeInfo return, as well as what a
 * query read with metadata type 7 returns. Each test opens its own connection from the shared URL
 * that loadDriver builds once.
 */
package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import com.welrovo.jdbc.db2.base.BasePreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Job 1, DatabaseMetaData: DB2ImplDataBaseMetaData and DB2MetaDataLibrary through the
 * connection's getMetaData against Derby's network server, which answers the SYSIBM catalog
 * procedures (SQLTABLES, SQLCOLUMNS, SQLPRIMARYKEYS) but has no SYSCAT catalog; getTables takes
 * the procedure only with showSelectableTables=false.
 */
public class DB2DatabaseMetaDataTest
{
    /**
     * Static, so the server is up before loadDriver reads its port and database name.
     */
    @RegisterExtension
    static DerbyServer server = new DerbyServer("META");
    static String url;

    @BeforeAll
    static void loadDriver() throws Exception
    {
        // Loading the class lets DriverManager find a driver for the jdbc:welrovo:db2 URL.
        Class.forName("com.welrovo.jdbc.db2.DB2Driver");
        url = "jdbc:welrovo:db2://localhost:" + server.port + ";DatabaseName=" + server.database + ";showSelectableTables=false";
    }

    @Test
    void tablesAndColumns() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement())
        {
            // The primary key on id gives getPrimaryKeys exactly one row to report.
            s.executeUpdate("create table part (id int not null primary key, label varchar(30))");
            DatabaseMetaData md = c.getMetaData();
            // PA% matches only PART in schema APP; a null types array asks for every table type.
            try (ResultSet rs = md.getTables(null, "APP", "PA%", null))
            {
                assertTrue(rs.next());
                assertEquals("APP", rs.getString(2));
                assertEquals("PART", rs.getString(3));
                // The label of column 3 must be the JDBC name TABLE_NAME, whatever the catalog
                // procedure calls it.
                assertEquals("TABLE_NAME", rs.getMetaData().getColumnName(3));
                assertEquals("TABLE", rs.getString(4));
                assertFalse(rs.next());
            }
            try (ResultSet rs = md.getColumns(null, "APP", "PART", "%"))
            {
                // Rows come in column order: ID first, with INTEGER in DATA_TYPE (column 5), then
                // LABEL, with COLUMN_SIZE 30 (column 7) from varchar(30).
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
    void typeAfterTheAbsentColumnSixIsTheRowsOwn() throws Exception
    {
        // a best-row answer of 7 columns, as the driver takes it for getBestRowIdentifier
        try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement())
        {
            // An ordinary table with seven columns, whose rows are read back below as if they were
            // that answer.
            s.executeUpdate("create table bestrow (scope int, name varchar(10), type int, tname varchar(10), size int, buf int, pseudo int)");
            try (PreparedStatement p = c.prepareStatement("insert into bestrow values (?, ?, ?, ?, ?, ?, ?)"))
            {
                for (Object[] row : new Object[][] {{2, "ID", 4, "INTEGER", 10, 0, 1}, {2, "CODE", 12, "VARCHAR", 8, 0, 1}})
                {
                    for (int i = 0; i < row.length; i++)
                    {
                        p.setObject(i + 1, row[i]);
                    }
                    p.executeUpdate();
                }
            }
            ((BasePreparedStatement) s).setMetaDataType(7);
            // Ordering by type puts the INTEGER row (type 4) before the VARCHAR row (type 12).
            try (ResultSet rs = s.executeQuery("select * from bestrow order by type"))
            {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(6));
                assertEquals("INTEGER", rs.getString(4));
                // The second row must give its own type name and DATA_TYPE, not values carried
                // over from the first row.
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(6));
                assertEquals("VARCHAR", rs.getString(4));
                assertEquals(Types.VARCHAR, rs.getInt(3));
            }
        }
    }

    @Test
    void anotherCatalogMatchesNothingAndTypeInfoNeedsNoQuery() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url, "app", "app"))
        {
            DatabaseMetaData md = c.getMetaData();
            // Catalog OTHERDB is not the connection's database, so no rows come back.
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
