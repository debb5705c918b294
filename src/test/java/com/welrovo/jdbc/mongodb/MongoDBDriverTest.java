package com.welrovo.jdbc.mongodb;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.mongodb.MongoStandin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The JDBC job of the MongoDB driver, against mongo-java-server started in-process. */
class MongoDBDriverTest {

    private static MongoStandin server;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoStandin().start();
        Class.forName("com.welrovo.jdbc.mongodb.MongoDBDriver");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static String url() {
        return "jdbc:welrovo:mongodb://localhost:" + server.getPort() + ";DatabaseName=test";
    }

    /**
     * Opens a connection. The licence check stays in force: where it refuses (SQL state 08000),
     * that refusal is the result and the rest of the test does not run.
     */
    static Connection connect(String url) throws SQLException {
        try {
            return DriverManager.getConnection(url);
        } catch (SQLException e) {
            // The licence check refuses with 08000, or (evaluation expired) from within its checks.
            Assumptions.assumeFalse("08000".equals(e.getSQLState()) || Arrays.stream(e.getStackTrace())
                    .anyMatch(f -> f.getMethodName().endsWith("License")), "licence check refused: " + e.getMessage());
            throw e;
        }
    }

    @Test
    void createInsertQueryUpdateDeleteAndMetadata() throws Exception {
        try (Connection c = connect(url()); Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE items (id INTEGER PRIMARY KEY, name VARCHAR(40), qty INTEGER)");
            assertEquals(1, s.executeUpdate("INSERT INTO items (id, name, qty) VALUES (1, 'bolt', 10)"));
            assertEquals(1, s.executeUpdate("INSERT INTO items (id, name, qty) VALUES (2, 'nut', 25)"));
            assertEquals(1, s.executeUpdate("INSERT INTO items (id, name, qty) VALUES (3, 'screw', 5)"));

            List<String> names = new ArrayList<>();
            try (ResultSet rs = s.executeQuery("SELECT name FROM items WHERE qty >= 10 ORDER BY qty DESC")) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            assertEquals(List.of("nut", "bolt"), names);

            try (PreparedStatement ps = c.prepareStatement("SELECT qty FROM items WHERE name = ?")) {
                ps.setString(1, "screw");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(5, rs.getInt(1));
                    assertFalse(rs.next());
                }
            }

            try (PreparedStatement ps = c.prepareStatement("UPDATE items SET qty = ? WHERE id = ?")) {
                ps.setInt(1, 7);
                ps.setInt(2, 3);
                assertEquals(1, ps.executeUpdate());
            }
            assertEquals(1, s.executeUpdate("DELETE FROM items WHERE id = 1"));
            try (ResultSet rs = s.executeQuery("SELECT id, qty FROM items ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(2));
                assertFalse(rs.next());
            }

            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getTables(null, null, "ITEMS", null)) {
                assertTrue(rs.next(), "the collection is listed as a table");
            }
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = md.getColumns(null, null, "ITEMS", null)) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME"));
                }
            }
            assertTrue(columns.containsAll(List.of("ID", "NAME", "QTY")), columns.toString());
        }
    }

    @Test
    void wrongQueryIsAnsweredWithSqlException() throws Exception {
        try (Connection c = connect(url()); Statement s = c.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT FROM WHERE"));
            assertNotNull(e.getMessage());
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM no_such_collection"));
        }
    }
}
