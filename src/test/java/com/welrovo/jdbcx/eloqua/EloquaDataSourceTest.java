/*
 * Tests EloquaDataSource against a service holding one account row, over an unencrypted connection
 * with company, user and password. The single test starts with a direct connection and then moves
 * to a pooled one. It closes the pooled connection while a handle and a statement are still live,
 * then sets spy attributes. Finally it round-trips the data source through its JNDI Reference and
 * reads the spy log written by the rebuilt copy.
 */
package com.welrovo.jdbcx.eloqua;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.eloqua.EloquaStandIn;

import javax.naming.Reference;
import javax.sql.PooledConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EloquaDataSourceTest {
	private static EloquaStandIn service;

	@BeforeAll
	static void start() throws Exception {
		service = new EloquaStandIn("Acme", "ann", "secret", "client1", "csecret");
		service.add("account", "name", "Acme Ltd", "city", "Oslo");
	}

	@AfterAll
	static void stop() {
		service.close();
	}

	private static EloquaDataSource dataSource() {
		EloquaDataSource ds = new EloquaDataSource();
		ds.setServerName("localhost");
		ds.setPortNumber(service.getPort());
		ds.setEncryptionMethod("NoEncryption");
		ds.setCompany("Acme");
		ds.setUser("ann");
		ds.setPassword("secret");
		return ds;
	}

	private static String firstAccount(Connection c) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM ACCOUNT")) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	/** Job 3: connection and pooled connection, the JNDI Reference round trip, spy logging. */
	@Test
	void connectionsReferenceAndSpy(@TempDir Path dir) throws Exception {
		EloquaDataSource ds = dataSource();
		try (Connection c = ds.getConnection()) {
			assertEquals("Acme Ltd", firstAccount(c));
		}
		PooledConnection pc = ds.getPooledConnection();
		try {
			Connection handle = pc.getConnection();
			assertEquals("Acme Ltd", firstAccount(handle));
			handle.close();
			assertTrue(handle.isClosed());
			// A closed handle is replaced by asking pc again; the new handle works while the
			// earlier one stays closed.
			handle = pc.getConnection();
			assertEquals("Acme Ltd", firstAccount(handle));
			Statement made = handle.createStatement();
			// Closing the pooled connection while a handle and a statement made from it are open
			// must make both fail afterwards with SQLState 08003.
			pc.close();
			assertEquals("08003", assertThrows(SQLException.class, handle::createStatement).getSQLState());
			assertEquals("08003", assertThrows(SQLException.class, () -> made.executeQuery("SELECT NAME FROM ACCOUNT")).getSQLState());
		} finally {
			// Runs even when an assertion fails; on the normal path pc is already closed, so this
			// second close must not throw.
			pc.close();
		}

		Path log = dir.resolve("spy.log");
		ds.setSpyAttributes("(log=(file)" + log + ";timestamp=yes)");
		Reference ref = ds.getReference();
		EloquaDataSource copy = (EloquaDataSource) new EloquaDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals("Acme", copy.getCompany());
		assertEquals(service.getPort(), copy.getPortNumber());
		assertEquals(ds.getURL(), copy.getURL());
		try (Connection c = copy.getConnection()) {
			assertEquals("Acme Ltd", firstAccount(c));
		}
		String text = Files.readString(log);
		// The spy log must record getConnection on the data source with the user name, and the
		// query text without quotes.
		assertTrue(text.contains("DataSource.getConnection(ann)") && text.contains(".executeQuery(SELECT NAME FROM ACCOUNT)"), text);
	}
}
