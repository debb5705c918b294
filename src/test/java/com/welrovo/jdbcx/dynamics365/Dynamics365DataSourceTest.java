/*
 * Tests Dynamics365DataSource against a service holding one Vendors entity set with one record,
 * reached with a client id and secret through its token URL. The service is built once for the
 * class and closed after all tests, so every test reads the same Vendor record through
 * firstVendor. The tests cover a direct connection, a pooled connection and its close events, the
 * JNDI Reference round trip through Dynamics365DataSourceFactory, and how null settings are left
 * out of the Reference.
 */
package com.welrovo.jdbcx.dynamics365;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.dynamics365.Dynamics365StandIn;
import standin.dynamics365.Dynamics365StandIn.Prop;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Dynamics365DataSourceTest {
    static Dynamics365StandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new Dynamics365StandIn("Microsoft.Dynamics.DataEntities", "app", "secret", 10);
        // Vendors has VendorAccount as its key and two string properties, and its single record
        // gives each query here exactly one row, with Name Tailspin.
        service.addEntitySet("Vendors", "Vendor", "VendorAccount", new Prop("VendorAccount", "Edm.String"), new Prop("Name", "Edm.String"));
        service.addRecord("Vendors", "{\"VendorAccount\":\"V1\",\"Name\":\"Tailspin\"}");
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    static Dynamics365DataSource dataSource() {
        Dynamics365DataSource ds = new Dynamics365DataSource();
        ds.setServiceURL(service.getServiceUrl());
        ds.setTokenURI(service.getTokenUrl());
        ds.setClientID("app");
        ds.setClientSecret("secret");
        return ds;
    }

    /**
     * Returns Name from the first row, and fails the test when Vendors yields no row.
     */
    static String firstVendor(Connection c) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Name FROM Vendors")) {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    @Test
    void connectionPooledConnectionAndReference() throws Exception {
        Dynamics365DataSource ds = dataSource();
        try (Connection c = ds.getConnection()) {
            assertEquals("Tailspin", firstVendor(c));
        }

        PooledConnection pc = ds.getPooledConnection();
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
        Connection handle = pc.getConnection();
        assertEquals("Tailspin", firstVendor(handle));
        // Closing the handle fires one close event, and the pooled connection then hands out a
        // fresh handle that still reads the record.
        handle.close();
        assertEquals(1, closed.get());
        assertEquals("Tailspin", firstVendor(pc.getConnection()));
        pc.close();

        Reference ref = ds.getReference();
        // The factory rebuilds the data source from the Reference alone, and the copy must reach
        // the same service URL and connect with the client credentials it carries.
        Dynamics365DataSource back = (Dynamics365DataSource) new Dynamics365DataSourceFactory().getObjectInstance(ref, null, null, null);
        assertEquals(service.getServiceUrl(), back.getServiceURL());
        try (Connection c = back.getConnection()) {
            assertEquals("Tailspin", firstVendor(c));
        }
    }

    @Test
    void newHandleClosesTheEarlierOneWithoutAnEvent() throws Exception {
        PooledConnection pc = dataSource().getPooledConnection();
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
        Connection first = pc.getConnection();
        // Asking for a second handle closes the first one silently: first is closed at once,
        // closing it again fires no event, and closed stays 0.
        Connection second = pc.getConnection();
        assertTrue(first.isClosed());
        first.close();
        assertEquals(0, closed.get());
        assertEquals("Tailspin", firstVendor(second));
        pc.close();
    }

    @Test
    void nullIntegerAndBooleanLeftOutOfReference() throws Exception {
        Dynamics365DataSource ds = dataSource();
        ds.setFetchSize(null);
        ds.setReadOnly(null);
        Reference ref = ds.getReference();
        // Null Integer and Boolean settings leave no RefAddr at all, so ref.get returns null
        // rather than an entry with null content.
        assertNull(ref.get("FetchSize"));
        assertNull(ref.get("ReadOnly"));
    }
}
