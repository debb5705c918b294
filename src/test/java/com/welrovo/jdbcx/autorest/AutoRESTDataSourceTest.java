/*
 * Drives AutoRESTDataSource against a service that takes an API key in an HTTP header. It makes a
 * direct connection, then rebuilds the data source from its JNDI Reference through
 * AutoRESTDataSourceFactory, then opens a pooled connection from the rebuilt copy. Spy attributes
 * are set only after the direct connection and before getReference, so the logged calls come from
 * the copy. This shows the attributes travel inside the Reference. The helper runs a query and
 * returns column one of its first row.
 */
package com.welrovo.jdbcx.autorest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.autorest.AutoRESTStandIn;

class AutoRESTDataSourceTest {
	/**
	 * Fails the test if the query yields no row; the try closes both the statement and the result
	 * set even when the assertion fails.
	 */
	private static String first(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void connectsPoolsAndComesBackFromItsReferenceWithSpyLogging(@TempDir Path dir) throws Exception {
		try (AutoRESTStandIn service = new AutoRESTStandIn("k3y")) {
			AutoRESTDataSource ds = new AutoRESTDataSource();
			ds.setServerName("localhost");
			ds.setPortNumber(service.getPort());
			ds.setAuthenticationMethod("HttpHeader");
			ds.setAuthHeader("X-API-Key");
			ds.setSecurityToken("k3y");
			ds.setSample(URI.create("/countries"));
			ds.setTable("nations");
			try (Connection c = ds.getConnection()) {
				assertEquals("United States", first(c, "SELECT NAME FROM NATIONS ORDER BY POPULATION DESC"));
			}

			Path log = dir.resolve("spy.log");
			// Set before getReference, so the setting reaches back only by way of the Reference.
			ds.setSpyAttributes("(log=(file)" + log + ")");
			Reference ref = ds.getReference();
			AutoRESTDataSource back = (AutoRESTDataSource) new AutoRESTDataSourceFactory().getObjectInstance(ref, null, null, null);
			assertEquals(service.getPort(), back.getPortNumber());
			assertEquals("nations", back.getTable());
			assertEquals(URI.create("/countries"), back.getSample());

			PooledConnection pc = back.getPooledConnection();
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
			assertEquals("3", first(handle, "SELECT COUNT(*) FROM NATIONS"));
			// Closing the logical handle must fire exactly one connectionClosed event and leave
			// the handle unusable, while pc still serves a new handle.
			handle.close();
			assertEquals(1, closed.get());
			assertThrows(SQLException.class, () -> handle.createStatement());
			assertEquals("NL", first(pc.getConnection(), "SELECT CODE FROM NATIONS WHERE NAME LIKE 'Neth%'"));
			pc.close();
			String spy = Files.readString(log);
			// Both the pooled connection and the query on its handle must appear in the log, so
			// the spy also wraps connections obtained through getPooledConnection.
			assertTrue(spy.contains("PooledConnection[") && spy.contains("executeQuery(SELECT COUNT(*) FROM NATIONS)"), spy);
		}
	}
}
