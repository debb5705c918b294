package com.welrovo.jdbcspy.ddcloud;

import com.welrovo.jdbcx.ddcloud.DDCloudDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import static org.junit.jupiter.api.Assertions.*;

class SpyPooledConnectionTest
{
    /**
     * Static because the BeforeAll and AfterAll methods that set and close it are static.
     */
    static DDCloudStandIn service;

    @BeforeAll
    static void start() throws Exception
    {
        // The user and password here match the ones both data sources set below.
        service = new DDCloudStandIn(Map.of("test", "secret"));
    }

    @AfterAll
    static void stop()
    {
        service.close();
    }

    @Test
    void spyAttributesLogTheConnectionsAndTheirStatements() throws Exception
    {
        // Deleted in the finally block whether or not the assertions pass.
        Path log = Files.createTempFile("ddcloud-spy", ".log");
        try {
            DDCloudDataSource ds = new DDCloudDataSource();
            ds.setServerName("localhost");
            ds.setPortNumber(service.getPort());
            ds.setDatabaseName("spy");
            ds.setUser("test");
            ds.setPassword("secret");
            // The form "(log=(file)<path>)" sends the spy log to that file.
            ds.setSpyAttributes("(log=(file)" + log + ")");
            try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE spied (v VARCHAR(20))");
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO spied VALUES (?)")) {
                    // The statement must hand back the same connection object the test holds, not
                    // some inner one.
                    assertSame(c, ps.getConnection());
                    ps.setString(1, "first value");
                    ps.executeUpdate();
                }
            }
            PooledConnection pooled = ds.getPooledConnection();
            try (Connection c = pooled.getConnection(); PreparedStatement ps = c.prepareStatement("SELECT v FROM spied WHERE v = ?")) {
                ps.setString(1, "first value");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                }
            }
            pooled.close();
            String text = Files.readString(log);
            // Each logged call appears on one line with "OK (result)" on the next, and parameter
            // values appear without quotes.
            assertTrue(text.contains(".createStatement()\nOK (Statement[") && text.contains(".prepareStatement(INSERT INTO spied VALUES (?))") && text.contains(".setString(1, first value)")
                    && text.contains(".executeUpdate()\nOK (1)"), text);
            // Calls made through the pooled connection must be logged too, including
            // ResultSet.next and its result.
            assertTrue(text.contains("PooledConnection[") && text.contains(".prepareStatement(SELECT v FROM spied WHERE v = ?)")
                    && text.contains(".next()\nOK (true)"), text);
        }
        finally {
            Files.deleteIfExists(log);
        }
    }

    @Test
    void closingTheHandleTellsThePoolWithTheSpyAsSource() throws Exception
    {
        DDCloudDataSource ds = new DDCloudDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(service.getPort());
        ds.setDatabaseName("spy");
        ds.setUser("test");
        ds.setPassword("secret");
        ds.setSpyAttributes("(log=System.out)");
        PooledConnection pooled = ds.getPooledConnection();
        List<Object> sources = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            // Both event kinds add to the same list, so an error event would also show up and
            // break the equality below.
            public void connectionClosed(ConnectionEvent event) { sources.add(event.getSource()); }
            public void connectionErrorOccurred(ConnectionEvent event) { sources.add(event.getSource()); }
        });
        pooled.getConnection().close();
        pooled.close();
        // Exactly one event, and its source must be the PooledConnection the listener was
        // registered on.
        assertEquals(List.of(pooled), sources);
    }
}
