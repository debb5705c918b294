/*
 * Runs DB2Driver against a Derby network server that the DerbyServer extension starts once for the
 * class, together with a fresh database named in server.database. loadDriver builds the URL from
 * that server's port and database, and every test opens its own connection through connect().
 * Tests that create tables use names no other test uses in the shared database, so no test depends
 * on another's data. Each test checks results by value and by SQL state, which ties the assertions
 * to Derby's own answers.
 */
package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Job 1: DB2Driver through DriverManager against Derby's network server (DRDA): connect, create,
 * prepared insert of several rows, select, update, delete, commit and rollback, LOBs, and a wrong
 * query answered with an SQLException.
 */
public class DB2DriverTest
{
    /**
     * Static, so the extension's beforeAll runs before loadDriver reads its port and database.
     */
    @RegisterExtension
    static DerbyServer server = new DerbyServer("JOB");
    static String url;

    @BeforeAll
    static void loadDriver() throws Exception
    {
        // Loading the class lets DriverManager match the jdbc:welrovo:db2: URL.
        Class.forName("com.welrovo.jdbc.db2.DB2Driver");
        url = "jdbc:welrovo:db2://localhost:" + server.port + ";DatabaseName=" + server.database;
    }

    static Connection connect() throws SQLException
    {
        // The database was created with user app and password app.
        return DriverManager.getConnection(url, "app", "app");
    }

    @Test
    void queriesAndTransactions() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table item (id int primary key, name varchar(20), price decimal(8,2))");
            try (PreparedStatement ps = c.prepareStatement("insert into item values (?, ?, ?)"))
            {
                // Parameter metadata comes from the server's description of the prepared insert;
                // the third column, decimal(8,2), reports DECIMAL.
                assertEquals(java.sql.Types.DECIMAL, ps.getParameterMetaData().getParameterType(3));
                for (int i = 1; i <= 3; i++)
                {
                    ps.setInt(1, i);
                    ps.setString(2, "item" + i);
                    // Row i gets the price -i.50, so row 1 reads back as -1.50 with its scale and
                    // sign kept.
                    ps.setBigDecimal(3, new java.math.BigDecimal("-" + i + ".50"));
                    assertEquals(1, ps.executeUpdate());
                }
            }
            // A non-ASCII character checks that text reaches the server and comes back unchanged.
            assertEquals(1, s.executeUpdate("update item set name = 's\u00e9cond' where id = 2"));
            assertEquals(1, s.executeUpdate("delete from item where id = 3"));
            // After id 3 is deleted, two rows remain: id 1 unchanged and id 2 with the updated
            // name.
            try (ResultSet rs = s.executeQuery("select id, name, price from item order by id"))
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals("item1", rs.getString("NAME"));
                assertEquals("-1.50", rs.getBigDecimal(3).toPlainString());
                assertTrue(rs.next());
                assertEquals("s\u00e9cond", rs.getString(2));
                assertFalse(rs.next());
            }
            // a cursor closed before its last row, then the statement run again with other values
            try (PreparedStatement ps = c.prepareStatement("select name from item where id > ?"))
            {
                ps.setInt(1, 0);
                try (ResultSet rs = ps.executeQuery())
                {
                    // Only the first row is read before close, so the server cursor still has
                    // unread rows when the statement runs again.
                    assertTrue(rs.next());
                }
                ps.setInt(1, 1);
                try (ResultSet rs = ps.executeQuery())
                {
                    assertTrue(rs.next());
                    assertEquals("s\u00e9cond", rs.getString(1));
                    // With id > 1 only row 2 qualifies.
                    assertFalse(rs.next());
                }
            }

            // Manual commit: rollback undoes the delete, then the insert of id 4 is committed, so
            // the count is the two earlier rows plus one, 3.
            c.setAutoCommit(false);
            s.executeUpdate("delete from item");
            c.rollback();
            s.executeUpdate("insert into item values (4, 'four', 4.00)");
            c.commit();
            c.setAutoCommit(true);
            try (ResultSet rs = s.executeQuery("select count(*) from item"))
            {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
            }
        }
    }

    @Test
    void lobs() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table doc (id int, body clob(1M), data blob(1M))");
            // long enough to go as external data (EXTDTA) both ways
            String body = "a clob value \u00e9t\u00e9 ".repeat(5000);
            byte[] data = new byte[100000];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (i + 1);
            try (PreparedStatement ps = c.prepareStatement("insert into doc values (?, ?, ?)"))
            {
                ps.setInt(1, 1);
                ps.setString(2, body);
                ps.setBytes(3, data);
                ps.executeUpdate();
            }
            try (ResultSet rs = s.executeQuery("select body, data from doc"))
            {
                assertTrue(rs.next());
                Clob clob = rs.getClob(1);
                // The driver's own Clob class is returned; position is 1-based and finds "clob" at
                // 3, because the text starts with "a clob".
                assertTrue(clob instanceof DB2ImplClob);
                assertEquals(body, clob.getSubString(1, (int) clob.length()));
                assertEquals(3, clob.position("clob", 1));
                Blob blob = rs.getBlob(2);
                assertTrue(blob instanceof DB2ImplBlob);
                assertArrayEquals(data, blob.getBytes(1, (int) blob.length()));
                // getBinaryStream(3, 2) is 1-based, so it reads positions 3 and 4, which hold 3
                // and 4 since data[i] is i + 1.
                assertArrayEquals(new byte[] { 3, 4 }, blob.getBinaryStream(3, 2).readAllBytes());
            }
        }
    }

    /** Properties the connection cannot do without are refused before the server is asked. */
    @Test
    void refusesIncompleteProperties()
    {
        // The same URL with its DatabaseName part cut off.
        String noDatabase = url.substring(0, url.indexOf(";DatabaseName="));
        // 7092: a password is required; 7084: a database name (or location name) is required
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "app", "")).getMessage().contains("7092"));
        // A missing database name is refused even with a valid user and password.
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(noDatabase, "app", "app")).getMessage().contains("7084"));
    }

    /** JDBC escapes rewritten for the server, batches, savepoints and NULL parameters. */
    @Test
    void escapesBatchesSavepoints() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table ev (id int, name varchar(20), d date)");
            try (PreparedStatement ps = c.prepareStatement("insert into ev values (?, ?, ?)"))
            {
                for (int i = 1; i <= 3; i++)
                {
                    ps.setInt(1, i);
                    // Row 2 gets a NULL name, which the query below returns as null with wasNull
                    // true.
                    if (i == 2)
                        ps.setNull(2, java.sql.Types.VARCHAR);
                    else
                        ps.setString(2, "n" + i);
                    ps.setDate(3, java.sql.Date.valueOf("2024-01-0" + i));
                    ps.addBatch();
                }
                // Each batched insert reports one row.
                assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
            }
            s.addBatch("insert into ev (id) values (10)");
            s.addBatch("insert into ev (id) values (11)");
            assertArrayEquals(new int[] { 1, 1 }, s.executeBatch());
            // Ids 10 and 11 have no date and fail the filter, so only ids 2 and 3 remain; row 2's
            // null name stays null through ucase.
            try (ResultSet rs = s.executeQuery("select id, {fn ucase(name)} from ev where d >= {d '2024-01-02'} order by id"))
            {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertEquals(null, rs.getString(2));
                assertTrue(rs.wasNull());
                assertTrue(rs.next());
                assertEquals("N3", rs.getString(2));
                assertFalse(rs.next());
            }
            c.setAutoCommit(false);
            // Rolling back to the savepoint undoes only the delete, so after the commit all five
            // rows remain.
            java.sql.Savepoint sp = c.setSavepoint("A");
            s.executeUpdate("delete from ev");
            c.rollback(sp);
            c.commit();
            c.setAutoCommit(true);
            try (ResultSet rs = s.executeQuery("select count(*) from ev"))
            {
                assertTrue(rs.next());
                assertEquals(5, rs.getInt(1));
            }
        }
    }

    /** The escapes DB2EscapeTranslator rewrites; text inside quotes stays as written. */
    @Test
    void nativeSql() throws Exception
    {
        try (Connection c = connect())
        {
            // The driver swaps the arguments of atan2, so atan2(x, y) reaches the server as
            // ATAN2(y,x).
            assertEquals("ATAN2(y,x)", c.nativeSQL("{fn atan2(x, y)}"));
            assertEquals("CAST(a AS VARCHAR(10))", c.nativeSQL("{fn convert(a, SQL_VARCHAR(10))}"));
            assertEquals("select COALESCE (a, 0) from t", c.nativeSQL("select {fn ifnull(a, 0)} from t"));
            // The timestamp escape becomes DB2's text form, with '-' between date and time and '.'
            // inside the time.
            assertEquals("'2024-01-01-10.00.00.123'", c.nativeSQL("{ts '2024-01-01 10:00:00.123'}"));
            assertEquals("? = CALL f(?)", c.nativeSQL("{? = call f(?)}"));
            // Quoted text is copied unchanged even when it looks like an escape; only the unquoted
            // length escape becomes LENGTH(RTRIM(s)).
            assertEquals("'{fn keep}' LENGTH(RTRIM(s))", c.nativeSQL("'{fn keep}' {fn length(s)}"));
        }
    }

    /** A limit escape with an offset runs; a timestamp difference keeps its sign (ts2 - ts1). */
    @Test
    void limitOffsetAndTimestampDiffEscapes() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lim (id int)");
            s.executeUpdate("insert into lim values (1), (2), (3), (4)");
            // Offset 1 skips id 1, and limit 2 keeps ids 2 and 3.
            try (ResultSet rs = s.executeQuery("select id from lim order by id {limit 2 offset 1}"))
            {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
                assertFalse(rs.next());
            }
            // SQL_TSI_DAY maps to interval code 16, and a is subtracted from b, so the sign
            // follows b minus a.
            assertEquals("TIMESTAMPDIFF( 16, CHAR( (TIMESTAMP(TIMESTAMP_ISO(b))-TIMESTAMP(TIMESTAMP_ISO(a)))))",
                    c.nativeSQL("{fn timestampdiff(SQL_TSI_DAY, a, b)}"));
        }
    }

    /** DB2's text form of a timestamp without fractions, and a timestamp read for another zone. */
    @Test
    void timestampsFromTextAndForACalendar() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table stamp (t timestamp)");
            s.executeUpdate("insert into stamp values ('2024-03-01 10:00:00')");
            // A varchar in DB2's timestamp text form, without a fraction, still converts to a
            // Timestamp.
            try (ResultSet rs = s.executeQuery("select cast('2024-01-01-10.00.00' as varchar(19)), t from stamp"))
            {
                assertTrue(rs.next());
                assertEquals(java.sql.Timestamp.valueOf("2024-01-01 10:00:00"), rs.getTimestamp(1));
                java.util.TimeZone tokyo = java.util.TimeZone.getTimeZone("Asia/Tokyo");
                long wall = java.sql.Timestamp.valueOf("2024-03-01 10:00:00").getTime();
                // Reading with a Tokyo calendar treats the stored wall time as Tokyo time, so the
                // instant moves by the default zone's offset minus Tokyo's, both taken at that
                // time.
                long expected = wall + java.util.TimeZone.getDefault().getOffset(wall) - tokyo.getOffset(wall);
                assertEquals(expected, rs.getTimestamp(2, java.util.Calendar.getInstance(tokyo)).getTime());
            }
        }
    }

    /** LOBs read whole into memory are truncated there; a decimal too long for DRDA is refused. */
    @Test
    void inMemoryLobTruncateAndDecimalOverflow() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table small (b blob(1K), c clob(1K), v decimal(8,2))");
            // Five bytes and five characters: truncating the Clob to 5 keeps it whole, while the
            // Blob drops to 2 bytes.
            s.executeUpdate("insert into small (b, c) values (cast(x'0102030405' as blob), cast('hello' as clob))");
            try (ResultSet rs = s.executeQuery("select b, c from small"))
            {
                assertTrue(rs.next());
                Blob blob = rs.getBlob(1);
                blob.truncate(2);
                assertArrayEquals(new byte[] { 1, 2 }, blob.getBytes(1, (int) blob.length()));
                Clob clob = rs.getClob(2);
                clob.truncate(5);
                assertEquals("hello", clob.getSubString(1, (int) clob.length()));
            }
            try (PreparedStatement ps = c.prepareStatement("update small set v = ?"))
            {
                // The value has more fractional digits than the column holds; the update succeeds,
                // and the value reads back with two decimals as 12345.12.
                ps.setBigDecimal(1, new java.math.BigDecimal("12345.1234567890123456789012345678"));
                assertEquals(1, ps.executeUpdate());
                ps.setBigDecimal(1, new java.math.BigDecimal("1E40"));
                // 1E40 is refused with SQL state 22003, numeric value out of range, and the column
                // keeps the earlier value.
                assertEquals("22003", assertThrows(SQLException.class, ps::executeUpdate).getSQLState());
            }
            try (ResultSet rs = s.executeQuery("select v from small"))
            {
                assertTrue(rs.next());
                assertEquals(new java.math.BigDecimal("12345.12"), rs.getBigDecimal(1));
            }
        }
    }

    /**
     * Job 2: with dropDefaultPackage the connection hands its packages to DB2PackageManager, which
     * drops them with DROP PACKAGE statements; a server that answers other than "no such package"
     * (51002) stops the connection with its error.
     */
    @Test
    void dropDefaultPackage() throws Exception
    {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("user", "app");
        p.setProperty("password", "app");
        p.setProperty("dropDefaultPackage", "true");
        // Connecting with this property fails with the server's state 42X01 rather than 51002, so
        // that error ends the connection.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, p));
        assertEquals("42X01", e.getSQLState());
    }

    /** Job 6: DDBulkLoad loads the rows of a result set into a table, in batches. */
    @Test
    void bulkLoad() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table src (id int, name varchar(20))");
            s.executeUpdate("create table dst (id int, name varchar(20))");
            s.executeUpdate("insert into src values (1, 'one'), (2, 'two'), (3, 'three'), (4, 'four'), (5, 'five')");
            // The loader comes from the factory for this connection; with a batch size of 2 the
            // five source rows go to dst in several batches.
            com.welrovo.jdbc.extensions.DDBulkLoad load = com.welrovo.jdbc.extensions.DDBulkLoadFactory.getInstance(c);
            load.setTableName("dst");
            load.setBatchSize(2);
            try (ResultSet rows = c.createStatement().executeQuery("select id, name from src order by id"))
            {
                // load returns the number of rows it loaded.
                assertEquals(5, load.load(rows));
            }
            try (ResultSet rs = s.executeQuery("select count(*), max(name) from dst where id in (select id from src)"))
            {
                assertTrue(rs.next());
                assertEquals(5, rs.getInt(1));
                // All five ids arrive, and max(name) is "two", the largest of the names in string
                // order.
                assertEquals("two", rs.getString(2));
            }
        }
    }

    @Test
    void wrongQuery() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from no_such_table"));
            // 42X05 is Derby's state for a table that does not exist.
            assertEquals("42X05", e.getSQLState());
            // the connection still works afterwards, here on values of more types
            try (ResultSet rs = s.executeQuery("select smallint(-1), 1.5e0, cast(x'0102' as varchar(2) for bit data) from sysibm.sysdummy1"))
            {
                assertTrue(rs.next());
                assertEquals(-1, rs.getShort(1));
                assertEquals(1.5d, rs.getDouble(2));
                // The FOR BIT DATA varchar comes back as raw bytes.
                assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(3));
            }
        }
    }
}
