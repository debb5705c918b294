/*
 * Drives the Sales Cloud driver through DriverManager against a local service. Before each test
 * the service is seeded with three Accounts and two Contacts under account 1001, and it is closed
 * after each test. The URL points the login at the service's port and sets WSFetchSize to 2, so
 * the three accounts arrive over more than one page. The tests cover catalog metadata, queries and
 * writes, how WHERE conditions become the request parameters the service records, child tables
 * keyed by the parent's number, batches, token and password logins, and the command line with its
 * HTTP portal.
 */
package com.welrovo.jdbc.oraclesalescloud;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.oraclesalescloud.OracleSalesCloudStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class OracleSalesCloudDriverTest {
	private OracleSalesCloudStandIn service;
	/**
	 * Holds no credentials; connect supplies the user and password, and tests add options by
	 * appending ';name=value'.
	 */
	private String url;

	@BeforeEach
	void start() throws Exception {
		// Loads the driver class before DriverManager is asked for any connection.
		Class.forName("com.welrovo.jdbc.oraclesalescloud.OracleSalesCloudDriver");
		// The service accepts user sales with password secret, or the token that the token test
		// passes as AccessToken.
		service = new OracleSalesCloudStandIn("sales", "secret", "tok-123");
		url = "jdbc:welrovo:oraclesalescloud:LoginURL=http://localhost:" + service.getPort() + ";WSFetchSize=2";
		service.add("Accounts", "{\"PartyId\":1,\"PartyNumber\":\"1001\",\"OrganizationName\":\"Acme\",\"Type\":\"Customer\",\"Revenue\":1500.50,\"Active\":true}");
		service.add("Accounts", "{\"PartyId\":2,\"PartyNumber\":\"1002\",\"OrganizationName\":\"Globex\",\"Type\":\"Prospect\",\"Revenue\":300,\"Active\":false}");
		service.add("Accounts", "{\"PartyId\":3,\"PartyNumber\":\"1003\",\"OrganizationName\":\"Initech\",\"Type\":\"Customer\",\"Revenue\":90000,\"Active\":true}");
		// Child records sit under the parent's path with its PartyNumber, which ACCOUNTS_CONTACTS
		// exposes as the ACCOUNTS_PARTYNUMBER column.
		service.add("Accounts/1001/child/Contacts", "{\"ContactId\":11,\"FirstName\":\"Ann\",\"LastName\":\"Lee\"}");
		service.add("Accounts/1001/child/Contacts", "{\"ContactId\":12,\"FirstName\":\"Bo\",\"LastName\":\"Park\"}");
	}

	@AfterEach
	void stop() {
		service.close();
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(url, "sales", "secret");
	}

	/**
	 * Drains the result set from its current row and collects column i as strings in row order;
	 * the set is left open.
	 */
	private static List<String> column(ResultSet rs, int i) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next()) {
			values.add(rs.getString(i));
		}
		return values;
	}

	@Test
	void connectsReadsMetadataQueriesAndWritesRecords() throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			// Column 3 of getTables is TABLE_NAME; the child resource is listed as its own table,
			// named after both the parent and the child.
			assertEquals(List.of("ACCOUNTS", "ACCOUNTS_CONTACTS", "OPPORTUNITIES"),
					column(md.getTables(null, "ORACLESALESCLOUD", "%", null), 3));
			// Column 4 of getColumns is COLUMN_NAME; the child table carries the parent's key as
			// an extra column.
			assertTrue(column(md.getColumns(null, "ORACLESALESCLOUD", "ACCOUNTS_CONTACTS", "%"), 4)
					.containsAll(List.of("CONTACTID", "LASTNAME", "ACCOUNTS_PARTYNUMBER")));

			// three records over pages of two, filtered and sorted
			assertEquals(List.of("Initech", "Acme"), column(st.executeQuery(
					"SELECT OrganizationName FROM Accounts WHERE Type = 'Customer' ORDER BY Revenue DESC"), 1));
			try (PreparedStatement ps = c.prepareStatement("SELECT PartyId, Revenue, Active FROM Accounts WHERE PartyId > ?")) {
				ps.setInt(1, 1);
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(2L, rs.getLong(1));
				// The test expects Globex, PartyId 2, as the first row. Its Revenue was stored as
				// a JSON integer yet reads through getBigDecimal, and Active false reads as false.
				assertEquals(300, rs.getBigDecimal(2).intValue());
				assertFalse(rs.getBoolean(3));
			}

			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Accounts (OrganizationName, Type) VALUES (?, ?)")) {
				ps.setString(1, "Umbrella");
				ps.setString(2, "Prospect");
				assertEquals(1, ps.executeUpdate());
			}
			// Two Prospects exist at this point, Globex and the new Umbrella, so two rows change.
			assertEquals(2, st.executeUpdate("UPDATE Accounts SET Type = 'Customer' WHERE Type = 'Prospect'"));
			assertEquals(1, st.executeUpdate("DELETE FROM Accounts WHERE OrganizationName = 'Globex'"));
			// Trace of the count: 3 seeded + 1 inserted − 1 deleted leaves 3 Accounts, all of them
			// Customers, listed by name.
			assertEquals(List.of("Acme", "Initech", "Umbrella"), column(st.executeQuery(
					"SELECT OrganizationName FROM Accounts WHERE Type = 'Customer' ORDER BY 1"), 1));
			assertEquals(3, service.records("Accounts").size());

			// the service refuses a record without its required name
			SQLException e = assertThrows(SQLException.class,
					() -> st.executeUpdate("INSERT INTO Accounts (Type) VALUES ('Customer')"));
			// The service's message and its HTTP status 400 come through as the SQLException's
			// text and error code.
			assertTrue(e.getMessage().contains("OrganizationName of Accounts is required"), e.getMessage());
			assertEquals(400, e.getErrorCode());
		}
	}

	@Test
	void whereConditionsBecomeRequestParameters() throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			// Clearing the recorded queries makes get(0) the request of the next statement.
			service.getQueries().clear();
			assertEquals(List.of("Globex"), column(st.executeQuery(
					"SELECT OrganizationName FROM Accounts WHERE Revenue < 1000 AND Active = FALSE ORDER BY OrganizationName"), 1));
			String q = service.getQueries().get(0);
			// Both conditions narrow the rows to Globex, but only the Revenue comparison is
			// checked in q; ORDER BY becomes orderBy with an asc suffix.
			assertTrue(q.contains("q=Revenue<1000") && q.contains("orderBy=OrganizationName:asc"), q);

			// equality on the finder's attribute picks the finder instead of q
			service.getQueries().clear();
			assertEquals(List.of("1"), column(st.executeQuery("SELECT PartyId FROM Accounts WHERE PartyNumber = '1001'"), 1));
			// Equality on PartyNumber is sent as the PrimaryKey finder with its value, instead of
			// as a q expression.
			assertTrue(service.getQueries().get(0).contains("finder=PrimaryKey;PartyNumber=1001"), service.getQueries().toString());

			// OR on one column fans out into one request per value
			service.getQueries().clear();
			assertEquals(List.of("Acme", "Initech"), column(st.executeQuery(
					"SELECT OrganizationName FROM Accounts WHERE OrganizationName = 'Acme' OR OrganizationName = 'Initech' ORDER BY 1"), 1));
			// Two equality values on one column give two requests, whose rows are then combined
			// and sorted.
			assertEquals(2, service.getQueries().size());

			// the parent key fills the child's path, and is written back into its rows
			assertEquals(List.of("Lee,1001", "Park,1001"), column(st.executeQuery(
					"SELECT LastName || ',' || Accounts_PartyNumber FROM Accounts_Contacts WHERE Accounts_PartyNumber = '1001' ORDER BY 1"), 1));
			// The parent number 1002 in the inserted row selects the path the contact is posted
			// to, and the service's record count under that path confirms it.
			assertEquals(1, st.executeUpdate(
					"INSERT INTO Accounts_Contacts (Accounts_PartyNumber, LastName) VALUES ('1002', 'Kim')"));
			assertEquals(1, service.records("Accounts/1002/child/Contacts").size());

			// without it the request cannot be built
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Accounts_Contacts"));
			// Without a parent number in WHERE there is no path for the child, and the error
			// message carries 10700.
			assertTrue(e.getMessage().contains("10700"), e.getMessage());
		}
	}

	@Test
	void inListBesideOtherConditionsKeepsItsRows() throws Exception {
		// A third contact under account 1002 makes the IN tests span two parents.
		service.add("Accounts/1002/child/Contacts", "{\"ContactId\":13,\"FirstName\":\"Cy\",\"LastName\":\"Lee\"}");
		try (Connection c = connect(); Statement st = c.createStatement()) {
			// Type = 'Customer' removes Globex, so only Acme is left from the IN list; the IN list
			// must not drop rows that the other condition keeps.
			assertEquals(List.of("Acme"), column(st.executeQuery(
					"SELECT OrganizationName FROM Accounts WHERE Type = 'Customer' AND OrganizationName IN ('Acme', 'Globex')"), 1));
			// IN on the parent key reaches both parents' paths, and all three contacts match the
			// LastName list. Sorted, Lee,1001 comes before Lee,1002.
			assertEquals(List.of("Lee,1001", "Lee,1002", "Park,1001"), column(st.executeQuery(
					"SELECT LastName || ',' || Accounts_PartyNumber FROM Accounts_Contacts"
							+ " WHERE Accounts_PartyNumber IN ('1001', '1002') AND LastName IN ('Lee', 'Park') ORDER BY 1"), 1));
		}
	}

	@Test
	void batchSendsItsRowsToTheService() throws Exception {
		try (Connection c = connect();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Accounts (OrganizationName, Type) VALUES (?, ?)")) {
			ps.setString(1, "Umbrella");
			ps.setString(2, "Prospect");
			ps.addBatch();
			ps.setString(1, "Hooli");
			ps.addBatch();
			// The second row keeps parameter 2 from the first, as JDBC parameters stay set until
			// cleared, so both rows are Prospects and each reports one row inserted.
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
		}
		// 3 seeded accounts plus 2 batched rows make 5.
		assertEquals(5, service.records("Accounts").size());
	}

	@Test
	void authenticatesWithTokenAndRefusesWrongCredentials() throws Exception {
		// With AccessToken in the URL no user or password is passed. Opportunities has no records,
		// so COUNT(*) returns 0.
		try (Connection c = DriverManager.getConnection(url + ";AccessToken=tok-123");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM Opportunities")) {
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sales", "wrong"));
		// A wrong password brings the service's 401 through as the error code.
		assertEquals(401, e.getErrorCode());
		// A later WSFetchSize=0 in the URL makes connecting fail.
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";WSFetchSize=0", "sales", "secret"));
	}

	@Test
	void commandLineListsOptionsAndPortalAnswers() throws Exception {
		// System.out is swapped for a buffer so the printed options and portal address can be
		// read; the finally block restores it even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			OracleSalesCloudDriver.main(new String[] { "--options" });
			OracleSalesCloudPortal.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = out.toString(StandardCharsets.UTF_8);
		// Each option is listed with its long name, its short name in parentheses and its default.
		assertTrue(text.contains("VarcharThreshold (vth) = 4000"), text);
		// The portal prints its base address, and the port is taken from that text.
		Matcher m = Pattern.compile("http://localhost:(\\d+)/").matcher(text);
		assertTrue(m.find(), text);
		HttpClient http = HttpClient.newHttpClient();
		String base = "http://localhost:" + m.group(1) + "/";
		HttpResponse<String> options = http.send(HttpRequest.newBuilder(URI.create(base + "options")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, options.statusCode());
		assertTrue(options.body().contains("\"EnabledModules\""));
		// Posts the test URL and credentials as JSON; the answer is expected to list the child
		// table.
		String body = "{\"url\":\"" + url + "\",\"properties\":{\"User\":\"sales\",\"Password\":\"secret\"}}";
		HttpResponse<String> connect = http.send(HttpRequest.newBuilder(URI.create(base + "connect"))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, connect.statusCode(), connect.body());
		assertTrue(connect.body().contains("ACCOUNTS_CONTACTS"), connect.body());
	}
}
