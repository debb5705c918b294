/*
 * Runs the Eloqua JDBC driver end to end through DriverManager against a local EloquaStandIn HTTP
 * service. The service is started once, seeded with contacts, an account, a custom object and an
 * activity, and shared by every test. Tests check what JDBC returns and also inspect the service's
 * recorded request lines and stored records. That shows which predicates were pushed into REST
 * searches, which tables were read through bulk exports, and what writes actually reached the
 * service. Tests that add rows remove them in a finally block or mark them with distinct values,
 * so the shared data stays predictable.
 */
package com.welrovo.jdbc.eloqua;

import com.welrovo.jdbc.eloqua.adapter.BulkReader;
import com.welrovo.jdbc.eloqua.adapter.EloquaSession;
import com.welrovo.jdbc.eloqua.phoenix.api.BaseConnection;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.portal.impl.command.CommandRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.eloqua.EloquaStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EloquaDriverTest {
	/**
	 * Shared service instance; its requests list and records(...) store are read directly by the
	 * assertions.
	 */
	private static EloquaStandIn service;
	private static String url;
	/**
	 * Field id of the custom object's Product field, as returned by addCustomObject; used as the
	 * key when seeding orders.
	 */
	private static String product;
	/**
	 * Id of the custom object Orders; it forms the "customObject/" record path and the expected
	 * bulk export request path.
	 */
	private static String order;

	@BeforeAll
	static void start() throws Exception {
		// Loads the driver class so that DriverManager.getConnection and getDriver can resolve the
		// jdbc:welrovo:eloqua URL.
		Class.forName("com.welrovo.jdbc.eloqua.EloquaDriver");
		// Company, user, password, client id and client secret; they must match Company, User and
		// Password in the URL and ClientID and ClientSecret in the OAuth test.
		service = new EloquaStandIn("Acme", "ann", "secret", "client1", "csecret");
		// addField returns the key under which the new Industry field is stored, so only Bob
		// receives an Industry value, which the prepared select later reads back as Retail.
		String industry = service.addField("contact", "Industry", "text");
		// After the record type, add takes alternating field name and value arguments.
		service.add("contact", "emailAddress", "bob@acme.test", "firstName", "Bob", "lastName", "Smith", "city", "Oslo", industry, "Retail");
		service.add("contact", "emailAddress", "al@acme.test", "firstName", "Al", "lastName", "Smith", "city", "Rome");
		service.add("contact", "emailAddress", "cy@acme.test", "firstName", "Cy", "lastName", "Jones", "city", "Oslo");
		service.add("account", "name", "Acme Ltd", "city", "Oslo");
		// The returned array holds the custom object's id first and the Product field's id second.
		String[] orders = service.addCustomObject("Orders", "Product");
		order = orders[0];
		product = orders[1];
		// Two orders, Tea and Coffee, so the WHERE PRODUCT = 'Tea' query must return exactly one
		// row.
		service.add("customObject/" + order, "contactId", "1", product, "Tea");
		service.add("customObject/" + order, "contactId", "2", product, "Coffee");
		// The only seeded activity, of type EmailOpen, which surfaces as the table
		// ACTIVITY_EMAILOPEN.
		service.add("activity", "type", "EmailOpen", "contactId", "1", "emailAddress", "bob@acme.test");
		// Plain HTTP on the service's port, hence NoEncryption; "secret" occurs only once, so the
		// wrong-password test's replace changes just the password.
		url = "jdbc:welrovo:eloqua://localhost:" + service.getPort() + ";encryptionMethod=NoEncryption;Company=Acme;User=ann;Password=secret";
	}

	@AfterAll
	static void stop() {
		service.close();
	}

	/** Job 1: connect, metadata, a filtered select, insert and update through REST and a bulk read. */
	@Test
	void connectQueryAndWrite() throws SQLException {
		try (Connection c = DriverManager.getConnection(url)) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals("Eloqua", md.getDatabaseProductName());
			List<String> tables = new ArrayList<>();
			// Lists every table of schema ELOQUA; "%" matches any name and the null type array
			// applies no filter.
			try (ResultSet rs = md.getTables(null, "ELOQUA", "%", null)) {
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME"));
				}
			}
			// CAMPAIGN was never seeded, while ORDERS and ACTIVITY_EMAILOPEN come from the custom
			// object and the activity type, upper-cased.
			assertTrue(tables.containsAll(List.of("CONTACT", "ACCOUNT", "CAMPAIGN", "ORDERS", "ACTIVITY_EMAILOPEN")), tables.toString());
			// The custom field Industry must appear as column INDUSTRY of CONTACT.
			try (ResultSet rs = md.getColumns(null, "ELOQUA", "CONTACT", "INDUSTRY")) {
				assertTrue(rs.next());
			}

			// Two Smiths exist, Al and Bob, so ORDER BY FIRSTNAME yields Al first; only Bob has
			// Industry Retail.
			try (PreparedStatement ps = c.prepareStatement("SELECT FIRSTNAME, INDUSTRY FROM CONTACT WHERE LASTNAME = ? ORDER BY FIRSTNAME")) {
				ps.setString(1, "Smith");
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("Al", rs.getString(1));
					assertTrue(rs.next());
					assertEquals("Bob", rs.getString(1));
					assertEquals("Retail", rs.getString(2));
				}
			}
			// Confirms the equality was pushed to the REST search as lastName=Smith, with '='
			// URL-encoded as %3D.
			assertTrue(service.requests.stream().anyMatch(r -> r.contains("data/contacts") && r.contains("search=lastName%3DSmith")), service.requests.toString());

			try (Statement s = c.createStatement()) {
				assertEquals(1, s.executeUpdate("INSERT INTO CONTACT (EMAILADDRESS, FIRSTNAME, LASTNAME) VALUES ('di@acme.test', 'Di', 'Ng')"));
				// Al and Bob both match LASTNAME = 'Smith', so the update count is 2; the new
				// contact Di is not a Smith.
				assertEquals(2, s.executeUpdate("UPDATE CONTACT SET CITY = 'Paris' WHERE LASTNAME = 'Smith'"));
				try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM CONTACT WHERE CITY = 'Paris'")) {
					rs.next();
					assertEquals(2, rs.getInt(1));
				}
				try (ResultSet rs = s.executeQuery("SELECT PRODUCT FROM ORDERS WHERE PRODUCT = 'Tea'")) {
					assertTrue(rs.next());
					assertEquals("Tea", rs.getString(1));
					assertTrue(!rs.next());
				}
			}
			assertTrue(service.records("contact").stream().anyMatch(r -> r.path("emailAddress").asText().equals("di@acme.test")));
			assertEquals(2, service.records("contact").stream().filter(r -> r.path("city").asText().equals("Paris")).count());
			// The ORDERS select must have gone through a bulk export of that custom object.
			assertTrue(service.requests.stream().anyMatch(r -> r.startsWith("POST /API/Bulk/2.0/customObjects/" + order + "/exports")));
		}
	}

	/** A WHERE the service cannot evaluate (OR over two columns) is not handed to it; the engine filters. */
	@Test
	void filterNotPushedIsEvaluatedByTheEngine() throws SQLException {
		// Records the request count first so that only this test's requests are checked
		// afterwards.
		int before = service.requests.size();
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT EMAILADDRESS FROM CONTACT WHERE LASTNAME = 'Jones' OR FIRSTNAME = 'Al' ORDER BY 1")) {
			assertTrue(rs.next());
			assertEquals("al@acme.test", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("cy@acme.test", rs.getString(1));
		}
		assertTrue(service.requests.subList(before, service.requests.size()).stream()
				.noneMatch(r -> r.contains("data/contacts") && r.contains("search=")));
	}

	/** The service's validation error is answered with an SQLException carrying its message. */
	@Test
	void serviceErrorBecomesSqlException() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			// No EMAILADDRESS is given, so the service rejects the insert and its message must
			// survive into the exception.
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO CONTACT (FIRSTNAME) VALUES ('Ed')"));
			assertTrue(e.getMessage().contains("emailAddress is required"), e.getMessage());
		}
	}

	@Test
	void wrongPasswordIsRefused() {
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("secret", "bad")));
		// 28000 is the standard SQLSTATE for an invalid authorization specification.
		assertEquals("28000", e.getSQLState());
	}

	/** OAuth: the token is fetched from the token endpoint (TokenURI) with the user's credentials. */
	@Test
	void oauthTokenFromTokenEndpoint() throws SQLException {
		// Extends the basic URL with OAuth options; TokenURI points at the same local service, and
		// the client id and secret match its constructor.
		String oauth = url + ";AuthenticationMethod=OAuth;ClientID=client1;ClientSecret=csecret;TokenURI=http://localhost:" + service.getPort() + "/auth/oauth2/token";
		try (Connection c = DriverManager.getConnection(oauth); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM ACCOUNT")) {
			assertTrue(rs.next());
			assertEquals("Acme Ltd", rs.getString(1));
		}
	}

	/** Activity tables are read through activity exports (type filter) of the bulk API. */
	@Test
	void activitiesThroughBulkExports() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT CONTACTID, EMAILADDRESS, ACTIVITYDATE FROM ACTIVITY_EMAILOPEN")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getLong(1));
			assertEquals("bob@acme.test", rs.getString(2));
			// The seeded activity set no date, so only the presence of a timestamp is checked.
			assertTrue(rs.getTimestamp(3) != null);
		}
		assertTrue(service.requests.stream().anyMatch(r -> r.startsWith("POST /API/Bulk/2.0/activities/exports")));
	}

	/** A COUNT(*) aggregate on an activity table counts the ids of every window, not just the first. */
	@Test
	void activityCountCoversEveryWindow() throws SQLException {
		// The large id places this record outside the first id window, so the count is only right
		// if later windows are read too.
		service.add("activity", "type", "EmailOpen", "contactId", "3", "emailAddress", "cy@acme.test", "id", "6000000");
		EloquaDriver driver = (EloquaDriver) DriverManager.getDriver(url);
		// Opens an EloquaImplConnection directly with the driver's parsed URL properties, so the
		// BulkReader can be driven without a JDBC statement.
		BaseConnection bc = new EloquaImplConnection();
		try (Connection c = bc.open(driver, url, driver.parseURL(url, new Properties()))) {
			TableHandle t = new TableHandle(bc.getNativeMetaData().findTable("ACTIVITY_EMAILOPEN"));
			// Selects every field of the table; setting aggregation to COUNT makes the reader
			// produce an aggregate rather than rows.
			SelectQuery q = new SelectQuery(t, t.getFields(), null, null);
			q.aggregation = "COUNT";
			BulkReader r = new BulkReader(q, (EloquaSession) bc.getSession(), 0, Integer.MAX_VALUE);
			assertTrue(r.read());
			// The expected value is the number of all stored activity records, including any that
			// earlier tests left behind.
			assertEquals((long) service.records("activity").size(), r.getDataForAggregatedColumn(0, (DataType) null));
		} finally {
			// Removes the extra record so that other activity tests see only their own data.
			service.records("activity").removeIf(r -> r.path("id").asText().equals("6000000"));
		}
	}

	/** A plain SELECT of an activity table reads the rows of every id window, not just the first. */
	@Test
	void activityRowsOfEveryWindow() throws SQLException {
		service.add("activity", "type", "EmailOpen", "contactId", "3", "emailAddress", "cy@acme.test", "id", "6000000");
		List<String> emails = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT EMAILADDRESS FROM ACTIVITY_EMAILOPEN")) {
			while (rs.next()) {
				emails.add(rs.getString(1));
			}
		} finally {
			service.records("activity").removeIf(r -> r.path("id").asText().equals("6000000"));
		}
		// bob comes from the seeded activity and cy from the record in the later window; missing
		// cy means only one window was read.
		assertEquals(List.of("bob@acme.test", "cy@acme.test"), emails);
	}

	/** A batch of updates with WHERE clauses, plain or prepared, writes every statement of the batch. */
	@Test
	void batchedUpdatesWriteEveryStatement() throws SQLException {
		// Two contacts share the last name Batch so that batchCities finds exactly them, in store
		// order.
		service.add("contact", "emailAddress", "ed@acme.test", "firstName", "Ed", "lastName", "Batch", "city", "Bern");
		service.add("contact", "emailAddress", "fe@acme.test", "firstName", "Fe", "lastName", "Batch", "city", "Bern");
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			// Each batched update has its own WHERE, so each must be resolved and written
			// separately.
			s.addBatch("UPDATE CONTACT SET CITY = 'Turku' WHERE EMAILADDRESS = 'ed@acme.test'");
			s.addBatch("UPDATE CONTACT SET CITY = 'Lund' WHERE EMAILADDRESS = 'fe@acme.test'");
			s.executeBatch();
			assertEquals(List.of("Turku", "Lund"), batchCities());
			try (PreparedStatement ps = c.prepareStatement("UPDATE CONTACT SET CITY = 'Bonn' WHERE EMAILADDRESS = ?")) {
				ps.setString(1, "ed@acme.test");
				ps.addBatch();
				ps.setString(1, "fe@acme.test");
				ps.addBatch();
				ps.executeBatch();
			}
			assertEquals(List.of("Bonn", "Bonn"), batchCities());
		}
	}

	/**
	 * Reads the cities of the Batch contacts straight from the service's store, bypassing the
	 * driver.
	 */
	private static List<String> batchCities() {
		List<String> cities = new ArrayList<>();
		service.records("contact").stream().filter(r -> r.path("lastName").asText().equals("Batch")).forEach(r -> cities.add(r.path("city").asText()));
		return cities;
	}

	/** A fractional literal compared with an integer column is not cut to a whole number. */
	@Test
	void fractionalLiteralOnIntegerColumn() throws SQLException {
		// Adds a second EmailOpen activity for contact 2, so contact ids 1 and 2 both exist.
		service.add("activity", "type", "EmailOpen", "contactId", "2", "emailAddress", "al@acme.test");
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			// Ids 1 and 2 are both below 2.5; if 2.5 were cut to 2, al (contact 2) would be lost.
			try (ResultSet rs = s.executeQuery("SELECT EMAILADDRESS FROM ACTIVITY_EMAILOPEN WHERE CONTACTID < 2.5 ORDER BY CONTACTID")) {
				assertTrue(rs.next());
				assertEquals("bob@acme.test", rs.getString(1));
				assertTrue(rs.next());
				assertEquals("al@acme.test", rs.getString(1));
				assertTrue(!rs.next());
			}
			// Only id 2 exceeds 1.5; if 1.5 were rounded to 2, no row would match.
			try (ResultSet rs = s.executeQuery("SELECT EMAILADDRESS FROM ACTIVITY_EMAILOPEN WHERE CONTACTID > 1.5")) {
				assertTrue(rs.next());
				assertEquals("al@acme.test", rs.getString(1));
				assertTrue(!rs.next());
			}
		}
	}

	/** Job 2: the command line lists the options and serves the config portal, which answers a body that is not JSON with 400. */
	@Test
	void commandLine() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures System.out so the output of main can be inspected; the finally block restores
		// the original stream.
		System.setOut(new PrintStream(out, true));
		try {
			EloquaDriver.main(new String[] {"--options"});
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("EnableBulkAPI"));
		// The runner's own output is discarded into an unread buffer.
		CommandRunner runner = new CommandRunner(EloquaDriver.class, new PrintStream(new ByteArrayOutputStream()));
		// Port 0 lets the system choose a free port, which is read back from the portal's address.
		assertEquals(0, runner.run(new String[] {"--config", "--port", "0"}));
		try {
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
					URI.create("http://localhost:" + runner.getPortal().getAddress().getPort() + "/properties")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, r.statusCode());
			assertTrue(r.body().contains("\"AuthenticationMethod\""));
			// The form-encoded body "url=x" is not JSON, so the portal must answer 400.
			HttpResponse<String> bad = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
					URI.create("http://localhost:" + runner.getPortal().getAddress().getPort() + "/test")).POST(HttpRequest.BodyPublishers.ofString("url=x")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(400, bad.statusCode());
		} finally {
			// Stops the portal so that its port is released after the test.
			runner.getPortal().stop(0);
		}
	}

}
