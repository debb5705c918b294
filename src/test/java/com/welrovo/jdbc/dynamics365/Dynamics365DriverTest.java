/*
 * Runs the driver through DriverManager against a Dynamics365StandIn service that is set up once
 * for the class with a customer entity set of four records. The tests check what the service
 * receives as well as what JDBC returns. They cover catalog metadata, the translation of WHERE
 * clauses into OData $filter, and inserts, updates and deletes as seen in the stored records. They
 * also cover errors returned as SQLExceptions, filters the engine applies itself, the
 * cross-company option, date comparison, and keys and paging on services built per test. Because
 * the class-wide service keeps every request, tests either look only at the last one or search
 * them all.
 */
package com.welrovo.jdbc.dynamics365;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.dynamics365.Dynamics365StandIn;
import standin.dynamics365.Dynamics365StandIn.Prop;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Dynamics365DriverTest {
    static Dynamics365StandIn service;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("com.welrovo.jdbc.dynamics365.Dynamics365Driver");
        // Every test shares this service, so records that one test adds or removes are seen by the
        // others. The insert test deletes its row again, which keeps four records for the rest.
        service = new Dynamics365StandIn("Microsoft.Dynamics.DataEntities", "app", "secret", 2);
        service.addEntitySet("Customers", "Customer", "CustomerAccount", new Prop("CustomerAccount", "Edm.String"),
                new Prop("Name", "Edm.String"), new Prop("CreditLimit", "Edm.Decimal"), new Prop("Blocked", "Edm.Boolean"));
        service.addRecord("Customers", "{\"CustomerAccount\":\"C001\",\"Name\":\"Contoso\",\"CreditLimit\":5000,\"Blocked\":false}");
        service.addRecord("Customers", "{\"CustomerAccount\":\"C002\",\"Name\":\"Fabrikam\",\"CreditLimit\":1200.5,\"Blocked\":true}");
        service.addRecord("Customers", "{\"CustomerAccount\":\"C003\",\"Name\":\"Coho Winery\",\"CreditLimit\":800,\"Blocked\":false}");
        // C004 has a null credit limit, so in the engine-filter test it can match only by its
        // name.
        service.addRecord("Customers", "{\"CustomerAccount\":\"C004\",\"Name\":\"Adatum\",\"CreditLimit\":null,\"Blocked\":false}");
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    /**
     * Builds a URL from the service and token endpoints, a fixed client ID, the given secret and a
     * fetch size of 3; a wrong secret makes the token request fail.
     */
    static String url(String secret) {
        return "jdbc:welrovo:dynamics365:ServiceURL=" + service.getServiceUrl() + ";TokenURI=" + service.getTokenUrl()
                + ";ClientID=app;ClientSecret=" + secret + ";FetchSize=3";
    }

    @Test
    void connectQueryAndChangeThroughDriverManager() throws Exception {
        try (Connection c = DriverManager.getConnection(url("secret"))) {
            DatabaseMetaData md = c.getMetaData();
            // The schema and table are given in upper case, and the catalog finds the entity set
            // under those names.
            try (ResultSet rs = md.getTables(null, "DYNAMICS365", "CUSTOMERS", null)) {
                assertTrue(rs.next());
            }
            List<String> cols = new ArrayList<>();
            try (ResultSet rs = md.getColumns(null, "DYNAMICS365", "CUSTOMERS", null)) {
                while (rs.next()) {
                    cols.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
                }
            }
            // Column names come back upper-cased and in property order. Edm.String maps to
            // VARCHAR, Edm.Decimal to DECIMAL, and Edm.Boolean to BOOLEAN.
            assertEquals(List.of("CUSTOMERACCOUNT:VARCHAR", "NAME:VARCHAR", "CREDITLIMIT:DECIMAL", "BLOCKED:BOOLEAN"), cols);

            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT CustomerAccount, Name FROM Customers WHERE Name LIKE 'Co%' AND Blocked = ? ORDER BY Name DESC")) {
                ps.setBoolean(1, false);
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals("Contoso", rs.getString(2));
                    assertTrue(rs.next());
                    assertEquals("C003", rs.getString(1));
                    assertFalse(rs.next());
                }
            }
            // The LIKE pattern reaches the service as an eq comparison, with * in place of %,
            // joined to the Blocked condition by and.
            assertTrue(service.getRequests().stream().anyMatch(r -> r.contains("$filter=(Name eq 'Co*') and (Blocked eq false)")),
                    service.getRequests().toString());

            try (Statement s = c.createStatement()) {
                // Insert, update and delete are each checked against the service's stored record,
                // not only by their update counts.
                assertEquals(1, s.executeUpdate("INSERT INTO Customers (CustomerAccount, Name, CreditLimit, Blocked) VALUES ('C005', 'Litware', 99.5, false)"));
                assertEquals("Litware", service.getRecord("Customers", "C005").get("Name").asText());
                assertEquals(1, s.executeUpdate("UPDATE Customers SET CreditLimit = 150 WHERE CustomerAccount = 'C005'"));
                assertEquals(0, new BigDecimal("150").compareTo(service.getRecord("Customers", "C005").get("CreditLimit").decimalValue()));
                try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM Customers")) {
                    rs.next();
                    // The four original rows plus C005.
                    assertEquals(5, rs.getInt(1));
                }
                assertEquals(1, s.executeUpdate("DELETE FROM Customers WHERE CustomerAccount = 'C005'"));
                assertNull(service.getRecord("Customers", "C005"));
            }
        }
    }

    @Test
    void serviceErrorsComeBackAsSQLExceptions() throws Exception {
        // A wrong client secret fails at connect, and the service's error code appears in the
        // message.
        SQLException login = assertThrows(SQLException.class, () -> DriverManager.getConnection(url("wrong")));
        assertTrue(login.getMessage().contains("invalid_client"), login.getMessage());
        try (Connection c = DriverManager.getConnection(url("secret")); Statement s = c.createStatement()) {
            // Inserting a key that already exists fails with the service's message and leaves the
            // stored row unchanged.
            SQLException dup = assertThrows(SQLException.class,
                    () -> s.executeUpdate("INSERT INTO Customers (CustomerAccount, Name) VALUES ('C001', 'Again')"));
            assertTrue(dup.getMessage().contains("already exists"), dup.getMessage());
            assertEquals("Contoso", service.getRecord("Customers", "C001").get("Name").asText());
        }
    }

    @Test
    void whereTheServiceCannotFilterTheEngineDoes() throws Exception {
        try (Connection c = DriverManager.getConnection(url("secret")); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT CustomerAccount FROM Customers WHERE UPPER(Name) = 'ADATUM' OR CreditLimit > 4000 ORDER BY 1")) {
            assertTrue(rs.next());
            assertEquals("C001", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("C004", rs.getString(1));
            assertFalse(rs.next());
        }
        // Only the last request is checked, since earlier tests left their requests in the shared
        // list.
        String last = service.getRequests().get(service.getRequests().size() - 1);
        assertFalse(last.contains("$filter"), last);
    }

    @Test
    void crossCompanyAppliesToQueriesWithoutWhere() throws Exception {
        try (Connection c = DriverManager.getConnection(url("secret") + ";CrossCompany=true"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT Name FROM Customers")) {
            assertTrue(rs.next());
        }
        String last = service.getRequests().get(service.getRequests().size() - 1);
        // With CrossCompany=true and no WHERE clause, the request carries cross-company=true.
        assertTrue(last.contains("cross-company=true"), last);
    }

    @Test
    void dateWithoutLeadingZerosIsCompared() throws Exception {
        // A separate service, closed by try-with-resources, so its two orders never touch the
        // shared one.
        try (Dynamics365StandIn erp = new Dynamics365StandIn("Microsoft.Dynamics.DataEntities", "app", "secret", 2)) {
            erp.addEntitySet("Orders", "Order", "OrderId", new Prop("OrderId", "Edm.String"), new Prop("OrderDate", "Edm.Date"));
            erp.addRecord("Orders", "{\"OrderId\":\"O1\",\"OrderDate\":\"2024-01-05\"}");
            erp.addRecord("Orders", "{\"OrderId\":\"O2\",\"OrderDate\":\"2024-02-10\"}");
            String url = "jdbc:welrovo:dynamics365:ServiceURL=" + erp.getServiceUrl() + ";TokenURI=" + erp.getTokenUrl()
                    + ";ClientID=app;ClientSecret=secret";
            try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
                 ResultSet rs = s.executeQuery("SELECT OrderId FROM Orders WHERE OrderDate = '2024-1-5'")) {
                assertTrue(rs.next());
                assertEquals("O1", rs.getString(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void crmServiceGivesTheKeysOfNewRowsAndPagesByNextLink() throws Exception {
        // Built with a different namespace; its contacts have GUID keys.
        try (Dynamics365StandIn crm = new Dynamics365StandIn("Microsoft.Dynamics.CRM", "app", "secret", 2)) {
            crm.addEntitySet("contacts", "contact", "contactid", new Prop("contactid", "Edm.Guid"), new Prop("fullname", "Edm.String"));
            for (String n : new String[]{"Ann", "Bob", "Cy"}) {
                crm.addRecord("contacts", "{\"contactid\":\"" + java.util.UUID.randomUUID() + "\",\"fullname\":\"" + n + "\"}");
            }
            String url = "jdbc:welrovo:dynamics365:ServiceURL=" + crm.getServiceUrl() + ";TokenURI=" + crm.getTokenUrl()
                    + ";ClientID=app;ClientSecret=secret";
            try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
                // The insert gives no contactid. The key the service assigns is read back by name
                // and then used to fetch the stored record.
                assertEquals(1, s.executeUpdate("INSERT INTO contacts (fullname) VALUES ('Dee')"));
                try (ResultSet rs = s.executeQuery("SELECT contactid FROM contacts WHERE fullname = 'Dee'")) {
                    assertTrue(rs.next());
                    assertEquals("Dee", crm.getRecord("contacts", rs.getString(1)).get("fullname").asText());
                }
                try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM contacts")) {
                    rs.next();
                    // The three added records plus the inserted one.
                    assertEquals(4, rs.getInt(1));
                }
            }
            // Some request carries a $skiptoken and none carries $top, so the rows are paged by
            // the links the service returns rather than by a $top from the driver.
            assertTrue(crm.getRequests().stream().anyMatch(r -> r.contains("$skiptoken=2")), crm.getRequests().toString());
            assertFalse(crm.getRequests().stream().anyMatch(r -> r.contains("$top")), crm.getRequests().toString());
        }
    }
}
