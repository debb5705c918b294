/*
 * Runs the AutoREST JDBC driver end to end against one local REST service, which is started on a
 * free port before all tests and closed after them. Each test builds its URL with url(), which
 * sets header authentication with the service's key, and then appends table sources: a sampled
 * collection path, a JSON table configuration file, or both. The tests check the catalog the
 * driver derives, SQL over those tables, the SQLExceptions it raises for service and option
 * errors, and how it handles failing HTTP statuses. The service is one shared instance, so
 * failures queued on it with failNext belong to the whole class.
 */
package com.welrovo.jdbc.autorest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.autorest.AutoRESTStandIn;

class AutoRESTDriverTest {
	/**
	 * One service for the whole class; tests queue failures on it, so its state is shared between
	 * tests.
	 */
	private static AutoRESTStandIn service;

	@BeforeAll
	static void start() throws Exception {
		// The service accepts only this key; url("wrong") in the error test gets the invalid-key
		// failure.
		service = new AutoRESTStandIn("k3y");
		// Loading the driver class lets DriverManager match the jdbc:welrovo:autorest: URLs built
		// below.
		Class.forName("com.welrovo.jdbc.autorest.AutoRESTDriver");
	}

	@AfterAll
	static void stop() {
		service.close();
	}

	/**
	 * Takes the port from the running service and sends the given key in the X-API-Key header;
	 * callers append further options, each after a ';'.
	 */
	static String url(String key) {
		return "jdbc:welrovo:autorest://localhost:" + service.getPort()
				+ ";AuthenticationMethod=HttpHeader;AuthHeader=X-API-Key;SecurityToken=" + key;
	}

	@Test
	void readsSampledAndConfiguredTablesAndQueriesThem(@TempDir Path dir) throws Exception {
		// Declares one configured table, countries, read from /countries with three typed columns;
		// its VARCHAR(2) length is the column size checked further down.
		Path config = Files.writeString(dir.resolve("service.rest"), "{\"#version\": \"1\", \"countries\": {\"path\": \"/countries\","
				+ " \"columns\": {\"code\": \"VARCHAR(2)\", \"name\": \"VARCHAR(40)\", \"population\": \"BIGINT\"}}}");
		// Combines a table sampled from /people with the configured one, so the catalog holds both
		// kinds.
		try (Connection c = DriverManager.getConnection(url("k3y") + ";RESTSamplePath=/people;RESTConfigFile=" + config)) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals("AutoREST", md.getDatabaseProductName());
			List<String> tables = new ArrayList<>();
			// Tables are listed under the AUTOREST schema with upper-case names, in the order
			// asserted below.
			try (ResultSet rs = md.getTables(null, "AUTOREST", "%", null)) {
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME"));
				}
			}
			assertEquals(List.of("COUNTRIES", "PEOPLE"), tables);
			List<String> columns = new ArrayList<>();
			try (ResultSet rs = md.getColumns(null, "AUTOREST", "PEOPLE", "%")) {
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE"));
				}
			}
			// Column order and types as sampled from /people; the nested address city appears as
			// ADDRESS_CITY, and TAGS is VARCHAR, read back below as JSON array text.
			assertEquals(List.of("ID:" + Types.INTEGER, "NAME:" + Types.VARCHAR, "AGE:" + Types.INTEGER, "SCORE:" + Types.DOUBLE,
					"ACTIVE:" + Types.BOOLEAN, "BORN:" + Types.DATE, "ADDRESS_CITY:" + Types.VARCHAR, "TAGS:" + Types.VARCHAR), columns);
			try (ResultSet rs = md.getColumns(null, "AUTOREST", "COUNTRIES", "CODE")) {
				assertTrue(rs.next());
				// The declared VARCHAR(2) is reported as COLUMN_SIZE 2.
				assertEquals(2, rs.getInt("COLUMN_SIZE"));
			}

			// A bound parameter, a filter and a descending sort run over the sampled rows; three
			// rows have AGE above 50, and the highest age comes first.
			try (PreparedStatement ps = c.prepareStatement("SELECT NAME, ADDRESS_CITY, TAGS FROM PEOPLE WHERE AGE > ? ORDER BY AGE DESC")) {
				ps.setInt(1, 50);
				List<String> rows = new ArrayList<>();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3));
					}
				}
				// An empty tags array reads as [], and non-empty ones keep their JSON quoting with
				// no spaces.
				assertEquals(List.of("Grace/New York/[]", "Edsger/Nuenen/[\"algorithms\",\"structured\"]", "Barbara/Boston/[\"abstraction\"]"), rows);
			}
			try (Statement s = c.createStatement();
					ResultSet rs = s.executeQuery("SELECT COUNT(*), SUM(POPULATION) FROM PEOPLE, COUNTRIES WHERE ACTIVE AND CODE = 'NL'")) {
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
				assertEquals(3 * 17800000L, rs.getLong(2));
			}
		}
		// With the page size of 2, a request for page 3 shows the driver kept paging past the
		// first page.
		assertTrue(service.getRequests().contains("/people?page=3&pageSize=2"), "all pages are read: " + service.getRequests());
	}

	@Test
	void answersServiceAndConfigurationErrorsWithTheDriversSQLException() {
		SQLException badKey = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url("wrong") + ";RESTSamplePath=/people"));
		// A wrong key surfaces as SQL state 28000, with the driver's bracketed prefix and the
		// service's message text.
		assertEquals("28000", badKey.getSQLState());
		assertTrue(badKey.getMessage().startsWith("[welrovo][AutoREST JDBC Driver]") && badKey.getMessage().contains("Invalid API key"),
				badKey.getMessage());

		SQLException down = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url("k3y") + ";HealthURI=/nothing;RESTSamplePath=/people"));
		assertEquals(AutoRESTLocalMessages.CONNECTION_ERROR_CODE, down.getErrorCode());
		assertTrue(down.getMessage().contains("No collection at /nothing"), down.getMessage());

		// With neither RESTSamplePath nor RESTConfigFile there are no tables, which is a
		// configuration error.
		SQLException noTables = assertThrows(SQLException.class, () -> DriverManager.getConnection(url("k3y")));
		assertEquals(AutoRESTLocalMessages.CONFIG_ERROR_CODE, noTables.getErrorCode());

		SQLException badOption = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url("k3y") + ";RESTSamplePath=/people;MaxVarcharSize=0"));
		assertTrue(badOption.getMessage().contains("MaxVarcharSize"), badOption.getMessage());
	}

	@Test
	void retriesABusyServiceOnlyWhenAskedAndFollowsTheConfiguredStatusActions(@TempDir Path dir) throws Exception {
		// Queues one 429 answer on /countries; without the retry option the connection fails and
		// the message carries the status.
		service.failNext("/countries", 429, 1);
		SQLException busy = assertThrows(SQLException.class, () -> DriverManager.getConnection(url("k3y") + ";RESTSamplePath=/countries"));
		assertTrue(busy.getMessage().contains("HTTP 429"), busy.getMessage());
		service.failNext("/countries", 429, 1);
		// The same single 429 is queued again; with crc=1 the connection succeeds, and the count
		// of 3 shows the data was read after the failure.
		try (Connection c = DriverManager.getConnection(url("k3y") + ";RESTSamplePath=/countries;crc=1");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM COUNTRIES")) {
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
		}

		// A second configuration: FLAG is declared VARBINARY(8), and table gone maps a 404 answer
		// to an empty table through onStatus.
		Path config = Files.writeString(dir.resolve("service.rest"), "{\"countries\": {\"path\": \"/countries\","
				+ " \"columns\": {\"code\": \"VARCHAR(2)\", \"flag\": \"VARBINARY(8)\"}},"
				+ " \"gone\": {\"path\": \"/gone\", \"columns\": {\"id\": \"INTEGER\"}, \"onStatus\": {\"404\": \"empty\"}}}");
		try (Connection c = DriverManager.getConnection(url("k3y") + ";RESTConfigFile=" + config);
				Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("SELECT FLAG FROM COUNTRIES WHERE CODE = 'NL'")) {
				assertTrue(rs.next());
				// The VARBINARY column returns bytes; for NL they decode as US-ASCII to the code
				// itself.
				assertEquals("NL", new String(rs.getBytes(1), java.nio.charset.StandardCharsets.US_ASCII));
			}
			try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM GONE")) {
				assertTrue(rs.next());
				// The 404 from /gone becomes zero rows instead of an error.
				assertEquals(0, rs.getInt(1));
			}
		}
	}
}
