package com.welrovo.jdbcx.ddcloud;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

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

import static org.junit.jupiter.api.Assertions.*;

class DDCloudDataSourceTest
{
    static DDCloudStandIn service;

    @BeforeAll
    static void start() throws Exception
    {
        service = new DDCloudStandIn(Map.of("test", "secret"));
    }

    @AfterAll
    static void stop()
    {
        service.close();
    }

    static DDCloudDataSource dataSource()
    {
        DDCloudDataSource ds = new DDCloudDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(service.getPort());
        ds.setDatabaseName("job4");
        ds.setUser("test");
        ds.setPassword("secret");
        return ds;
    }

    @Test
    void connectionsPooledConnectionsAndReference() throws Exception
    {
        DDCloudDataSource ds = dataSource();
        try (Connection c = ds.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("VALUES ('ds')")) {
            assertTrue(rs.next());
            assertEquals("ds", rs.getString(1));
        }

        PooledConnection pooled = ds.getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
            }
        });
        Connection handle = pooled.getConnection();
        try (Statement st = handle.createStatement()) {
            assertSame(handle, st.getConnection());
            st.executeUpdate("CREATE TABLE pooled (id INTEGER)");
        }
        handle.close();
        assertTrue(handle.isClosed());
        assertEquals(1, closed.size());
        try (Connection again = pooled.getConnection(); Statement st = again.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM pooled")) {
            assertTrue(rs.next());
        }
        pooled.close();

        ds.setWSRetryCount(5);
        ds.setDatasourceUser("dsuser");
        ds.setDatasourcePassword("dspass");
        Reference ref = ds.getReference();
        DDCloudDataSource copy = (DDCloudDataSource) new DDCloudDataSourceFactory().getObjectInstance(ref, null, null, null);
        assertEquals(ds.getURL(), copy.getURL());
        assertEquals(5, copy.getWSRetryCount());
        try (Connection c = copy.getConnection("test", "secret")) {
            assertFalse(c.isClosed());
        }
    }
}
