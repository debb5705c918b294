package com.welrovo.jdbcspy.mongodb;

import com.welrovo.jdbcx.mongodb.MongoDBDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mongodb.MongoStandin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The spy job: SpyAttributes on the data source log the calls of a query. */
class MongoDBSpyTest {

    private static MongoStandin server;

    @BeforeAll
    static void start() {
        server = new MongoStandin().start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void spyLogsTheCallsOfAQuery(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("spy");
        MongoDBDataSource ds = new MongoDBDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("test");
        // The licence check stays in force: where it refuses a connection (08000, or evaluation
        // expired, from within its checks), the test ends there. The spy logs such a refusal with a
        // stack of its own, so the plain connection is tried first.
        try (Connection plain = ds.getConnection()) {
            assertTrue(!plain.isClosed());
        } catch (SQLException e) {
            Assumptions.assumeFalse("08000".equals(e.getSQLState()) || Arrays.stream(e.getStackTrace())
                    .anyMatch(f -> f.getMethodName().endsWith("License")), "licence check refused: " + e.getMessage());
            throw e;
        }
        ds.setSpyAttributes("(log=(file)" + log + ";timestamp=no)");
        Connection c = ds.getConnection();
        try (c; Statement s = c.createStatement()) {
            assertTrue(c.getClass().getSimpleName().startsWith("Spy"), c.getClass().getName());
            s.executeUpdate("CREATE TABLE spied (id INTEGER PRIMARY KEY, name VARCHAR(10))");
            s.executeUpdate("INSERT INTO spied (id, name) VALUES (1, 'a')");
            try (PreparedStatement ps = c.prepareStatement("SELECT name FROM spied WHERE id = ?")) {
                ps.setInt(1, 1);
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                }
            }
        }
        String text = Files.readString(dir.resolve("spy.log"));
        assertTrue(text.contains(".prepareStatement("), text);
        assertTrue(text.contains(".setInt(int parameterIndex, int x)"), text);
        assertTrue(text.contains(".executeQuery()"), text);
        assertTrue(text.contains("ResultSet["), text);
    }
}
