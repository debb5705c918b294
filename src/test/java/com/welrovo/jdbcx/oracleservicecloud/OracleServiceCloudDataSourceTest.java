/*
 * Tests OracleServiceCloudDataSource against a service rebuilt before each test and closed after
 * it, holding a Contact object with one Name attribute and one record. The main test runs a direct
 * connection, then a pooled connection with its close event. It then does a JNDI Reference round
 * trip through OracleServiceCloudDataSourceFactory and turns on spy logging on the rebuilt copy. A
 * second test checks that null Integer and Boolean settings enter the Reference as entries with
 * null content.
 */
package com.welrovo.jdbcx.oracleservicecloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.oracleservicecloud.OracleServiceCloudStandIn;

/** The data source: connections, pooled connections, the JNDI reference and the spy log. */
class OracleServiceCloudDataSourceTest {
	private OracleServiceCloudStandIn service;

	@BeforeEach
	void start() throws Exception {
		service = new OracleServiceCloudStandIn("admin", "secret");
		service.define("Contact").attribute("Name", "STRING").add("Name", "Ada");
	}

	@AfterEach
	void stop() {
		service.close();
	}

	private OracleServiceCloudDataSource dataSource() {
		OracleServiceCloudDataSource ds = new OracleServiceCloudDataSource();
		ds.setLoginURL(service.getLoginURL());
		ds.setUser("admin");
		ds.setPassword("secret");
		// A non-default WS fetch size, checked again after the Reference round trip.
		ds.setWSFetchSize(500);
		return ds;
	}

	/**
	 * Reads column one of the first Contact row.
	 */
	private static String firstName(Connection c) throws Exception {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT NAME FROM CONTACT")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void connectsPoolsAndSurvivesAJndiReferenceRoundTrip(@TempDir Path dir) throws Exception {
		OracleServiceCloudDataSource ds = dataSource();
		try (Connection c = ds.getConnection()) {
			assertEquals("Ada", firstName(c));
		}

		PooledConnection pooled = ds.getPooledConnection();
		// Events are collected rather than counted, so the list's size gives the number of close
		// events.
		List<ConnectionEvent> closed = new ArrayList<>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			@Override
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		});
		Connection logical = pooled.getConnection();
		assertEquals("Ada", firstName(logical));
		logical.close();
		assertEquals(1, closed.size());
		assertEquals("Ada", firstName(pooled.getConnection()));
		pooled.close();

		Reference ref = ds.getReference();
		OracleServiceCloudDataSource copy = (OracleServiceCloudDataSource) new OracleServiceCloudDataSourceFactory()
				.getObjectInstance(ref, null, null, null);
		assertEquals(ds.getURL(), copy.getURL());
		assertEquals(500, copy.getWSFetchSize());

		Path log = dir.resolve("spy.log");
		// Here the spy attributes are set on the copy itself, not carried through the Reference.
		copy.setSpyAttributes("(log=(file)" + log + ")");
		try (Connection c = copy.getConnection()) {
			assertEquals("Ada", firstName(c));
		}
		String text = Files.readString(log);
		assertTrue(text.contains(".createStatement()"), text);
		// The spy writes this driver's query text in square brackets.
		assertTrue(text.contains("executeQuery([SELECT NAME FROM CONTACT])"), text);
	}

	@Test
	void nullIntegerAndBooleanArePassedOnInTheReference() throws Exception {
		OracleServiceCloudDataSource ds = dataSource();
		ds.setFetchSize(null);
		ds.setReadOnly(null);
		Reference ref = ds.getReference();
		// Unlike the Dynamics365 data source, a null setting here yields a RefAddr whose content
		// is null, so get returns an entry rather than null.
		assertNull(ref.get("FetchSize").getContent());
		assertNull(ref.get("ReadOnly").getContent());
	}
}
