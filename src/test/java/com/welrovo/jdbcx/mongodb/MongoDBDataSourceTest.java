package com.welrovo.jdbcx.mongodb;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.mongodb.MongoStandin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The data source job: connections, pooled connections and the JNDI Reference round trip. */
class MongoDBDataSourceTest {

    private static MongoStandin server;

    @BeforeAll
    static void start() {
        server = new MongoStandin().start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static MongoDBDataSource dataSource() {
        MongoDBDataSource ds = new MongoDBDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("test");
        return ds;
    }

    static <T> T orLicenceRefusal(SqlCall<T> call) throws SQLException {
        try {
            return call.run();
        } catch (SQLException e) {
            // The licence check refuses with 08000, or (evaluation expired) from within its checks.
            Assumptions.assumeFalse("08000".equals(e.getSQLState()) || Arrays.stream(e.getStackTrace())
                    .anyMatch(f -> f.getMethodName().endsWith("License")), "licence check refused: " + e.getMessage());
            throw e;
        }
    }

    interface SqlCall<T> {
        T run() throws SQLException;
    }

    @Test
    void connectionAndPooledConnection() throws Exception {
        MongoDBDataSource ds = dataSource();
        try (Connection c = orLicenceRefusal(ds::getConnection); Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE pooled (id INTEGER PRIMARY KEY)");
            s.executeUpdate("INSERT INTO pooled (id) VALUES (1)");
        }
        PooledConnection pc = orLicenceRefusal(ds::getPooledConnection);
        AtomicInteger closed = new AtomicInteger();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.incrementAndGet();
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        for (int round = 0; round < 2; round++) {
            try (Connection logical = pc.getConnection(); Statement s = logical.createStatement();
                 ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM pooled")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        }
        assertEquals(2, closed.get(), "each logical close hands the connection back to the pool");
        pc.close();
    }

    @Test
    void referenceRoundTripThroughFactory() throws Exception {
        MongoDBDataSource ds = dataSource();
        ds.setDescription("orders");
        Reference ref = ds.getReference();
        assertEquals(MongoDBDataSourceFactory.class.getName(), ref.getFactoryClassName());
        Object copy = new MongoDBDataSourceFactory().getObjectInstance(ref, null, null, null);
        assertTrue(copy instanceof MongoDBDataSource);
        MongoDBDataSource back = (MongoDBDataSource) copy;
        assertEquals("localhost", back.getServerName());
        assertEquals(server.getPort(), back.getPortNumber());
        assertEquals("test", back.getDatabaseName());
        assertEquals("orders", back.getDescription());
    }
}
