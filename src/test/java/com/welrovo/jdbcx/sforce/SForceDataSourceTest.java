package com.welrovo.jdbcx.sforce;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.sforce.SforceStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The data source: connections, pooled connections, the JNDI Reference and spy logging. */
class SForceDataSourceTest {
    /**
     * One instance is shared by every test, and each test expects its first Account to be Acme.
     */
    static SforceStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new SforceStandIn("ann@example.com", "secretTOKEN", 50).start();
        service.insert("Account", Map.of("Name", "Acme"));
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    static SForceDataSource dataSource() {
        SForceDataSource ds = new SForceDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(service.getPort());
        ds.setUser("ann@example.com");
        ds.setPassword("secret");
        ds.setSecurityToken("TOKEN");
        ds.setValidateServerCertificate(false);
        return ds;
    }

    static String firstName(Connection c) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM ACCOUNT")) {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    @Test
    void connectionAndReferenceRoundTrip() throws Exception {
        SForceDataSource ds = dataSource();
        try (Connection c = ds.getConnection()) {
            assertEquals("Acme", firstName(c));
        }
        Reference ref = ds.getReference();
        // Name, context and environment are null, so the factory must rebuild the data source from
        // the Reference alone.
        Object rebuilt = new SForceDataSourceFactory().getObjectInstance(ref, null, null, null);
        assertTrue(rebuilt instanceof SForceDataSource);
        try (Connection c = ((SForceDataSource) rebuilt).getConnection()) {
            assertEquals("Acme", firstName(c));
        }
    }

    @Test
    void referenceOfANullSetting() throws Exception {
        SForceDataSource ds = dataSource();
        // A property set to null must still yield a Reference that the factory can turn back into
        // a data source.
        ds.setFetchSize(null);
        assertTrue(new SForceDataSourceFactory().getObjectInstance(ds.getReference(), null, null, null) instanceof SForceDataSource);
    }

    @Test
    void pooledConnectionHandsBackOnClose() throws Exception {
        PooledConnection pc = dataSource().getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        Connection first = pc.getConnection();
        assertEquals("Acme", firstName(first));
        first.close();
        // The list is checked right after close, so connectionClosed must fire exactly once inside
        // close().
        assertEquals(1, closed.size());
        assertTrue(first.isClosed());
        // The new handle being open and working shows that closing the first handle gave the
        // physical connection back to the PooledConnection.
        Connection second = pc.getConnection();
        assertFalse(second.isClosed());
        assertEquals("Acme", firstName(second));
        pc.close();
    }

    @Test
    void spyAttributesLogTheJdbcCalls() throws Exception {
        Path log = Files.createTempFile("spy", ".log");
        SForceDataSource ds = dataSource();
        // The spy attribute string embeds the temp file's path as the log destination.
        ds.setSpyAttributes("(log=(file)" + log + ";logTName=yes)");
        try (Connection c = ds.getConnection()) {
            assertEquals("Acme", firstName(c));
        }
        String text = Files.readString(log, StandardCharsets.UTF_8);
        // The log must hold the start line, each JDBC call with its arguments in brackets, and the
        // value getString returned.
        assertTrue(text.contains("DataSource " + SForceDataSource.class.getName() + " spy log started"), text);
        assertTrue(text.contains("Statement.executeQuery([SELECT NAME FROM ACCOUNT])"), text);
        assertTrue(text.contains("ResultSet.getString([1]) returns Acme"), text);
        // This line runs only when every assertion passes, because a failed assertion ends the
        // test first.
        Files.deleteIfExists(log);
    }
}
