/*
 * Runs the ddcloud JDBC driver against a DDCloudStandIn service that is started once for the
 * class, closed after all tests, and given a single user and password. Each test connects to a
 * database name of its own and exercises one area: DDL and DML with typed parameters and results,
 * transactions, metadata, errors, long values, repeated parameters, batches, generated keys, or
 * class names in metadata. The metadata check shows the service answers as HSQL Database Engine,
 * and the assertions follow that engine's SQL and SQL states.
 */
package com.welrovo.jdbc.ddcloud;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DDCloudDriverTest
{
    static DDCloudStandIn service;

    @BeforeAll
    static void start() throws Exception
    {
        // The only account: user test with password secret, the pair every connect call uses.
        service = new DDCloudStandIn(Map.of("test", "secret"));
        // Loading the driver class lets DriverManager resolve the jdbc:welrovo:ddcloud URL.
        Class.forName("com.welrovo.jdbc.ddcloud.DDCloudDriver");
    }

    @AfterAll
    static void stop()
    {
        service.close();
    }

    static Connection connect(String database) throws SQLException
    {
        // The host is localhost and the port is the service's; the database name is the only part
        // of the URL that changes per test.
        return DriverManager.getConnection("jdbc:welrovo:ddcloud://localhost:" + service.getPort() + ";DatabaseName=" + database, "test", "secret");
    }

    @Test
    void connectAndQuery() throws Exception
    {
        try (Connection c = connect("job1")) {
            try (Statement st = c.createStatement()) {
                // A CREATE TABLE reports an update count of 0.
                assertEquals(0, st.executeUpdate("CREATE TABLE item (id INTEGER PRIMARY KEY, name VARCHAR(40), price DECIMAL(10,2), "
                        + "added DATE, seen TIMESTAMP, active BOOLEAN, weight DOUBLE, big BIGINT, code VARBINARY(8))"));
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO item VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                // Row i gets price 12.5*i, date 2024-03-0i, a timestamp whose seconds are i plus
                // 0.25, active true for odd i, weight 1.5*i and big 10,000,000,000*i; for i = 2
                // that is 25.0, 2024-03-02, 09:05:02.25, false, 3.0 and 20,000,000,000.
                for (int i = 1; i <= 3; i++) {
                    ps.setInt(1, i);
                    ps.setString(2, "item " + i);
                    ps.setBigDecimal(3, new BigDecimal("12.5").multiply(BigDecimal.valueOf(i)));
                    ps.setDate(4, Date.valueOf("2024-03-0" + i));
                    ps.setTimestamp(5, Timestamp.valueOf("2024-03-07 09:05:0" + i + ".25"));
                    ps.setBoolean(6, i % 2 == 1);
                    ps.setDouble(7, i * 1.5);
                    // Row 3 leaves big NULL so the read below can check wasNull.
                    if (i == 3)
                        ps.setNull(8, java.sql.Types.BIGINT);
                    else
                        ps.setLong(8, 10_000_000_000L * i);
                    // The bytes {i, 0xFF} send a byte with the high bit set through VARBINARY.
                    ps.setBytes(9, new byte[] { (byte) i, (byte) 0xFF });
                    assertEquals(1, ps.executeUpdate());
                }
            }
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM item ORDER BY id")) {
                assertEquals(9, rs.getMetaData().getColumnCount());
                // The unquoted column name comes back upper-cased.
                assertEquals("NAME", rs.getMetaData().getColumnName(2));
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("id"));
                assertEquals("item 1", rs.getString(2));
                // DECIMAL(10,2) returns scale 2, and BigDecimal.equals compares scale, so 12.5
                // would not match 12.50.
                assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
                assertEquals(Date.valueOf("2024-03-01"), rs.getDate(4));
                assertEquals(Timestamp.valueOf("2024-03-07 09:05:01.25"), rs.getTimestamp(5));
                assertTrue(rs.getBoolean(6));
                assertEquals(1.5, rs.getDouble(7));
                assertEquals(10_000_000_000L, rs.getLong(8));
                assertArrayEquals(new byte[] { 1, (byte) 0xFF }, rs.getBytes(9));
                assertTrue(rs.next());
                // Row 2 is skipped; on row 3 the NULL BIGINT reads as 0 and wasNull reports it.
                assertTrue(rs.next());
                rs.getLong(8);
                assertTrue(rs.wasNull());
                assertFalse(rs.next());
            }
            try (PreparedStatement ps = c.prepareStatement("UPDATE item SET name = ? WHERE id >= ?")) {
                ps.setString(1, "changed");
                ps.setInt(2, 2);
                // id >= 2 matches rows 2 and 3.
                assertEquals(2, ps.executeUpdate());
            }
            try (Statement st = c.createStatement()) {
                // Removes row 1 while autocommit is on, so the later rollback cannot bring it
                // back.
                assertEquals(1, st.executeUpdate("DELETE FROM item WHERE id = 1"));
                c.setAutoCommit(false);
                // Deletes rows 2 and 3 inside a transaction that the rollback then undoes.
                st.executeUpdate("DELETE FROM item");
                c.rollback();
                c.setAutoCommit(true);
                try (ResultSet rs = st.executeQuery("SELECT COUNT(*), MIN(name) FROM item")) {
                    assertTrue(rs.next());
                    // Two rows remain, both renamed by the UPDATE, so MIN(name) is changed.
                    assertEquals(2, rs.getInt(1));
                    assertEquals("changed", rs.getString(2));
                }
            }
            DatabaseMetaData md = c.getMetaData();
            // The product name comes from the service's database, not from the driver.
            assertEquals("HSQL Database Engine", md.getDatabaseProductName());
            // Table names are matched in upper case, as the DDL stored them.
            try (ResultSet rs = md.getTables(null, null, "ITEM", null)) {
                assertTrue(rs.next());
                assertEquals("ITEM", rs.getString("TABLE_NAME"));
            }
            try (ResultSet rs = md.getColumns(null, null, "ITEM", "PRICE")) {
                assertTrue(rs.next());
                assertEquals(java.sql.Types.DECIMAL, rs.getInt("DATA_TYPE"));
            }
            // Querying a table that does not exist fails with SQL state 42501.
            SQLException error = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM missing_table"));
            assertEquals("42501", error.getSQLState());
        }
    }

    /** A value of more than one chunk goes ahead of the request through /upload. */
    @Test
    void longStringParameterIsUploaded() throws Exception
    {
        // 40,000 characters, within the VARCHAR(50000) column.
        String value = "0123456789".repeat(4000);
        try (Connection c = connect("upload"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE doc (id INTEGER, body VARCHAR(50000))");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO doc VALUES (?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, value);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("SELECT body FROM doc WHERE id = 1")) {
                assertTrue(rs.next());
                // The full 40,000 characters must come back unchanged.
                assertEquals(value, rs.getString(1));
            }
        }
    }

    /** The portal's test-connect logs in and runs the driver's test query. */
    @Test
    void portalTestConnectRunsTheTestQuery()
    {
        // JSON settings with the same URL form, user and password the other tests use, sent as
        // UTF-8.
        String settings = "{\"url\":\"jdbc:welrovo:ddcloud://localhost:" + service.getPort() + ";DatabaseName=portal\",\"user\":\"test\",\"password\":\"secret\"}";
        com.ellefen.portal.api.ResponseAPI response = new DDCloudDriver().executePostForUI("test", settings.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String body = new String(response.getEntity(), java.nio.charset.StandardCharsets.UTF_8);
        // The body is checked as text for both keys and serves as its own failure message.
        assertTrue(body.contains("\"success\":true") && body.contains("\"rows\":"), body);
    }

    @Test
    void wrongPasswordIsRefused()
    {
        // No DatabaseName is given; the wrong password alone must refuse the connection, with SQL
        // state 28000.
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:welrovo:ddcloud://localhost:" + service.getPort(), "test", "wrong"));
        assertEquals("28000", e.getSQLState());
    }

    @Test
    void aLongerDecimalOnALaterRowIsRead() throws Exception
    {
        // 1 followed by 5999 zeros: 6000 digits, the full precision of NUMERIC(6000,0).
        BigDecimal big = new BigDecimal("1" + "0".repeat(5999));
        try (Connection c = connect("widedecimal"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE w (id INTEGER, v NUMERIC(6000,0))");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO w VALUES (?, ?)")) {
                ps.setInt(1, 1);
                // A one-digit value comes first, so the wide value on row 2 is read after a
                // narrower one in the same result.
                ps.setBigDecimal(2, BigDecimal.ONE);
                ps.executeUpdate();
                ps.setInt(1, 2);
                ps.setBigDecimal(2, big);
                ps.executeUpdate();
            }
            try (ResultSet rs = st.executeQuery("SELECT v FROM w ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals(BigDecimal.ONE, rs.getBigDecimal(1));
                assertTrue(rs.next());
                assertEquals(big, rs.getBigDecimal(1));
            }
        }
    }

    @Test
    void repeatedParameterValuesAreSentAsUnchanged() throws Exception
    {
        try (Connection c = connect("repeat"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE r (id INTEGER, label VARCHAR(10), amount DECIMAL(5,1), day DATE)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO r VALUES (?, ?, ?, ?)")) {
                // Three identical inserts, each of which must be stored with the same values.
                for (int i = 0; i < 3; i++) {
                    ps.setInt(1, 7);
                    ps.setString(2, "same");
                    ps.setBigDecimal(3, new BigDecimal("1.5"));
                    ps.setDate(4, Date.valueOf("2020-02-29"));
                    ps.executeUpdate();
                }
            }
            // Filtering on every column checks that each value arrived, including the leap day
            // 2020-02-29; all three rows must match.
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM r WHERE id = 7 AND label = 'same' AND amount = 1.5 AND day = DATE '2020-02-29'")) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
            }
        }
    }

    @Test
    void batchReportsCountsAndFailures() throws Exception
    {
        try (Connection c = connect("batch"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE b (id INTEGER PRIMARY KEY)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO b VALUES (?)")) {
                for (int id : new int[] { 1, 2, 3 }) {
                    ps.setInt(1, id);
                    ps.addBatch();
                }
                // Each of the three inserts counts one row.
                assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
                // 4 is new, but 1 is already in the table from the first batch, so the second
                // insert breaks the primary key.
                for (int id : new int[] { 4, 1 }) {
                    ps.setInt(1, id);
                    ps.addBatch();
                }
                BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
                // The counts stop at the failed insert: one entry, for id 4.
                assertEquals(1, e.getUpdateCounts().length);
            }
        }
    }

    @Test
    void generatedKeysComeBackWithTheUpdateCount() throws Exception
    {
        try (Connection c = connect("keys"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE k (id INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, v VARCHAR(5))");
            // One row is inserted, with generated keys asked for in the same call.
            assertEquals(1, st.executeUpdate("INSERT INTO k (v) VALUES ('a')", Statement.RETURN_GENERATED_KEYS));
            try (ResultSet keys = st.getGeneratedKeys()) {
                assertTrue(keys.next());
                // The first value of the new identity column is 0.
                assertEquals(0, keys.getInt(1));
            }
        }
    }

    @Test
    void parameterMetaDataNamesJavaClasses() throws Exception
    {
        try (Connection c = connect("params"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE p (id INTEGER, name VARCHAR(20))");
            try (PreparedStatement ps = c.prepareStatement("SELECT * FROM p WHERE id = ? AND name = ?")) {
                // The INTEGER parameter maps to Integer and the VARCHAR parameter to String; the
                // statement is only prepared, never executed.
                assertEquals("java.lang.Integer", ps.getParameterMetaData().getParameterClassName(1));
                assertEquals("java.lang.String", ps.getParameterMetaData().getParameterClassName(2));
            }
        }
    }

    @Test
    void resultSetMetaDataNamesJavaClasses() throws Exception
    {
        try (Connection c = connect("classes"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE cc (id INTEGER, price DECIMAL(9,2))");
            try (ResultSet rs = st.executeQuery("SELECT * FROM cc")) {
                // The table is empty, so the classes come from the result metadata alone, with no
                // row fetched.
                assertEquals("java.lang.Integer", rs.getMetaData().getColumnClassName(1));
                assertEquals("java.math.BigDecimal", rs.getMetaData().getColumnClassName(2));
            }
        }
    }
}
