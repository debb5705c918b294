/*
 * Tests the Service Cloud driver through DriverManager and its command line against a local
 * service. Before each test the service defines a Contact object with Name and Age and adds three
 * contacts, and it is closed after each test. The service records each query text it receives, so
 * the tests can check how SQL became the service's query language, how large reads are paged by
 * ID, and how refused queries fall back to ID windows. Other tests cover error codes, SQL states,
 * the options listing and the config portal.
 */
package com.welrovo.jdbc.oracleservicecloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.command.CommandLauncher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.oracleservicecloud.OracleServiceCloudStandIn;

/** The driver through DriverManager and its command line, against the stand-in of the service. */
class OracleServiceCloudDriverTest {
	private OracleServiceCloudStandIn service;
	/**
	 * Kept so the object's records can be checked directly after the driver changes them.
	 */
	private OracleServiceCloudStandIn.ObjectType contact;

	@BeforeEach
	void start() throws Exception {
		Class.forName("com.welrovo.jdbc.oracleservicecloud.OracleServiceCloudDriver");
		service = new OracleServiceCloudStandIn("admin", "secret");
		// The metadata test expects the columns in attribute order, after an ID column.
		contact = service.define("Contact").attribute("Name", "STRING").attribute("Age", "INTEGER");
		// The later assertions on get(1) and get(4) expect the records to get IDs in the order
		// they are added.
		contact.add("Name", "Ada", "Age", 36L);
		contact.add("Name", "Grace", "Age", 45L);
		contact.add("Name", "Linus", "Age", 28L);
	}

	@AfterEach
	void stop() {
		service.close();
	}

	/**
	 * Credentials go in the Properties; extra options are appended to the URL after LoginURL, each
	 * starting with ';'.
	 */
	private Connection connect(String password, String extra) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "admin");
		p.setProperty("password", password);
		return DriverManager.getConnection("jdbc:welrovo:oracleservicecloud:;LoginURL=" + service.getLoginURL() + extra, p);
	}

	/**
	 * Reads the column by label and closes the result set once it is drained.
	 */
	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		rs.close();
		return values;
	}

	@Test
	void queriesAndChangesObjectsThroughDriverManager() throws Exception {
		try (Connection c = connect("secret", ";ReadOnly=false;OracleServiceCloudDatabase=Operational")) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("CONTACT"), column(md.getTables(null, "ORACLESERVICECLOUD", "%", null), "TABLE_NAME"));
			assertEquals(List.of("ID", "NAME", "AGE"), column(md.getColumns(null, null, "CONTACT", "%"), "COLUMN_NAME"));
			// The driver's UI test query is expected to list the single table.
			assertEquals(List.of("CONTACT"), column(c.createStatement().executeQuery(new OracleServiceCloudDriver().getUITestConnectQuery()), "TABLE_NAME"));
			// Every contact passes the string comparison, so only AGE < 40 filters the rows: Ada
			// at 36 and Linus at 28.
			assertEquals(List.of("Ada", "Linus"), column(c.createStatement().executeQuery("SELECT NAME FROM CONTACT WHERE NAME <> 'information_schema.x' AND AGE < 40"), "NAME"));

			try (PreparedStatement ps = c.prepareStatement("SELECT NAME, AGE FROM CONTACT WHERE AGE > ? ORDER BY AGE DESC")) {
				ps.setInt(1, 30);
				assertEquals(List.of("Grace", "Ada"), column(ps.executeQuery(), "NAME"));
			}
			String roql = service.getQueries().get(service.getQueries().size() - 1);
			// The bound value 30 reaches the service's query inline, in parentheses and qualified
			// by the object name.
			assertTrue(roql.contains("FROM Contact WHERE (Contact.Age > 30)"), roql);

			try (PreparedStatement ps = c.prepareStatement("INSERT INTO CONTACT (NAME, AGE) VALUES (?, ?)")) {
				ps.setString(1, "Barbara");
				ps.setInt(2, 50);
				assertEquals(1, ps.executeUpdate());
			}
			try (Statement st = c.createStatement()) {
				// Ada at 36 and Linus at 28 are under 40, so two rows change.
				assertEquals(2, st.executeUpdate("UPDATE CONTACT SET AGE = 99 WHERE AGE < 40"));
				assertEquals(1, st.executeUpdate("DELETE FROM CONTACT WHERE NAME = 'Grace'"));
				assertEquals(List.of("Ada", "Linus", "Barbara"),
						column(st.executeQuery("SELECT NAME FROM CONTACT WHERE AGE IN (99, 50)"), "NAME"));
			}
		}
		// 3 + 1 inserted − 1 deleted leaves 3 records; ID 1, Ada, now has Age 99 as a Long, and
		// Barbara got ID 4.
		assertEquals(3, contact.size());
		assertEquals(99L, contact.get(1).get("Age"));
		assertEquals("Barbara", contact.get(4).get("Name"));
	}

	@Test
	void readsLargeResultsInIdRangePages() throws Exception {
		try (Connection c = connect("secret", ";WSFetchSize=2");
				Statement st = c.createStatement()) {
			assertEquals(List.of("Ada", "Grace", "Linus"), column(st.executeQuery("SELECT NAME FROM CONTACT"), "NAME"));
		}
		List<String> queries = service.getQueries();
		// With WSFetchSize 2, each page asks for IDs above the last one seen, starting above -1;
		// after IDs 1 and 2 the next page starts above 2.
		assertTrue(queries.stream().anyMatch(q -> q.contains("(Contact.ID > -1) ORDER BY 2 LIMIT 2")), queries.toString());
		assertTrue(queries.stream().anyMatch(q -> q.contains("(Contact.ID > 2) ORDER BY 2 LIMIT 2")), queries.toString());
	}

	@Test
	void catalogQueriesTakeTheirParameters() throws Exception {
		try (Connection c = connect("secret", "");
				PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?")) {
			ps.setString(1, "CONTACT");
			assertEquals(List.of("CONTACT"), column(ps.executeQuery(), "TABLE_NAME"));
		}
	}

	@Test
	void readsInIdWindowsWhenTheServiceRefusesTheQuery() throws Exception {
		// Queries that contain ' LIMIT ' are refused, so paging by LIMIT cannot be used.
		service.refuseAsPoorPerforming(" LIMIT ");
		try (Connection c = connect("secret", ";WSFetchSize=2");
				Statement st = c.createStatement()) {
			// The timeout ends the test if the fallback does not finish within ten seconds.
			assertEquals(List.of("Ada", "Grace", "Linus"), assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> column(st.executeQuery("SELECT NAME FROM CONTACT"), "NAME")));
		}
		List<String> queries = service.getQueries();
		// The fallback reads windows of IDs; with a size of 2, the second window covers IDs 3 and
		// 4.
		assertTrue(queries.stream().anyMatch(q -> q.contains("(Contact.ID > 2) AND (Contact.ID <= 4)")), queries.toString());
	}

	@Test
	void errorsOfServiceAndRulesBecomeSQLExceptions() throws Exception {
		SQLException denied = assertThrows(SQLException.class, () -> connect("wrong", ""));
		assertTrue(denied.getMessage().contains("Access Denied"), denied.getMessage());
		assertEquals(10802, denied.getErrorCode());

		// ReadOnly=false without OracleServiceCloudDatabase fails with 10804, while the first test
		// names Operational and connects.
		SQLException report = assertThrows(SQLException.class, () -> connect("secret", ";ReadOnly=false"));
		assertEquals(10804, report.getErrorCode());

		// The default connection refuses writes with state 25006, and unknown columns and tables
		// give 42S22 and 42S02.
		try (Connection c = connect("secret", ""); Statement st = c.createStatement()) {
			assertEquals("25006", assertThrows(SQLException.class,
					() -> st.executeUpdate("DELETE FROM CONTACT WHERE AGE > 0")).getSQLState());
			assertEquals("42S22", assertThrows(SQLException.class,
					() -> st.executeQuery("SELECT SALARY FROM CONTACT")).getSQLState());
			assertEquals("42S02", assertThrows(SQLException.class,
					() -> st.executeQuery("SELECT * FROM INVOICE")).getSQLState());
		}
	}

	@Test
	void commandLineListsOptionsAndThePortalServesThem() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			OracleServiceCloudDriver.main(new String[] { "--options" });
		} finally {
			System.setOut(old);
		}
		String options = out.toString(StandardCharsets.UTF_8);
		assertTrue(options.contains("LoginURL (lurl)"), options);
		assertTrue(options.contains("WSFetchSize (wsfs) default=0"), options);
		// Password must appear on a line of its own, with nothing after the short name.
		assertTrue(options.lines().anyMatch(l -> l.equals("Password (pwd)")), options);

		// Port 0 lets the portal take a free port, which is read back from its address.
		HttpServer portal = CommandLauncher.startConfigPortal(new OracleServiceCloudDriver(), 0);
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(
					"http://localhost:" + portal.getAddress().getPort() + "/options").openConnection();
			assertEquals(200, http.getResponseCode());
			try (InputStream in = http.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"OracleServiceCloudDatabase\""));
			}
		} finally {
			portal.stop(0);
		}
		// For another driver's URL, connect returns null instead of throwing, so DriverManager can
		// go on to other drivers.
		assertNull(new OracleServiceCloudDriver().connect("jdbc:welrovo:mongodb://localhost", new Properties()));
	}
}
