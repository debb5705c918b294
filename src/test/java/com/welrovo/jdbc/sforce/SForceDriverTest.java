package com.welrovo.jdbc.sforce;

import com.welrovo.jdbc.sforce.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.sforce.SforceStandIn;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The driver through DriverManager against the stand-in service. */
class SForceDriverTest {
    static SforceStandIn service;

    @BeforeAll
    static void start() throws Exception {
        service = new SforceStandIn("ann@example.com", "secretTOKEN", 2).start().grant("app", "rt-1");
        service.insert("Account", Map.of("Name", "Acme", "Industry", "Technology", "NumberOfEmployees", "120"));
        service.insert("Account", Map.of("Name", "Globex", "Industry", "Banking", "NumberOfEmployees", "45"));
        service.insert("Account", Map.of("Name", "Initech", "Industry", "Technology", "NumberOfEmployees", "300"));
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    static String url(String extra) {
        return "jdbc:welrovo:sforce://" + service.hostPort() + ";ValidateServerCertificate=false" + extra;
    }

    static Connection connect(String extra) throws Exception {
        Class.forName("com.welrovo.jdbc.sforce.SForceDriver");
        return DriverManager.getConnection(url(extra), "ann@example.com", "secret");
    }

    @Test
    void connectsQueriesAndChangesRecords() throws Exception {
        try (Connection c = connect(";SecurityToken=TOKEN")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = md.getTables(null, "SFORCE", "%", new String[]{"TABLE"})) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            assertTrue(tables.containsAll(List.of("ACCOUNT", "CONTACT")), tables.toString());

            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT NAME, NUMBEROFEMPLOYEES FROM ACCOUNT WHERE INDUSTRY = ? ORDER BY NUMBEROFEMPLOYEES DESC")) {
                ps.setString(1, "Technology");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals("Initech", rs.getString(1));
                    assertEquals(300, rs.getInt(2));
                    assertTrue(rs.next());
                    assertEquals("Acme", rs.getString(1));
                    assertTrue(!rs.next());
                }
            }
            assertTrue(service.calls.stream().anyMatch(s -> s.contains("WHERE Industry = 'Technology'")), service.calls.toString());

            try (Statement s = c.createStatement()) {
                assertEquals(1, s.executeUpdate("INSERT INTO ACCOUNT (NAME, INDUSTRY) VALUES ('Hooli', 'Technology')"));
                assertEquals(1, s.executeUpdate("UPDATE ACCOUNT SET NUMBEROFEMPLOYEES = 50 WHERE NAME = 'Globex'"));
                assertEquals(1, s.executeUpdate("DELETE FROM ACCOUNT WHERE NAME = 'Acme'"));
                try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM ACCOUNT")) {
                    rs.next();
                    assertEquals(3, rs.getInt(1));
                }
            }
            assertTrue(service.records("Account").stream().anyMatch(r -> r.get("Name").equals("Hooli") && r.get("Id").startsWith("001")));
            assertTrue(service.records("Account").stream().anyMatch(r -> r.get("Name").equals("Globex") && "50".equals(r.get("NumberOfEmployees"))));
        }
    }

    @Test
    void oauthRefreshTokenLogsIn() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";AuthenticationMethod=OAuth2.0;RefreshToken=rt-1;ClientID=app"
                + ";SchemaMap=standin"));
             Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM ACCOUNT")) {
            rs.next();
            assertTrue(rs.getInt(1) >= 2);
        }
        assertTrue(service.calls.stream().anyMatch(x -> x.startsWith("rest /id/")), service.calls.toString());
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url(";AuthenticationMethod=OAuth2.0;RefreshToken=rt-2;ClientID=app;SchemaMap=standin")));
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url(";AuthenticationMethod=OAuth2.0;RefreshToken=rt-1;ClientID=other;SchemaMap=standin")));
    }

    @Test
    void columnsComeFromTheServiceDescription() throws Exception {
        try (Connection c = connect(";SecurityToken=TOKEN");
             ResultSet rs = c.getMetaData().getColumns(null, "SFORCE", "CONTACT", "%")) {
            Map<String, Integer> types = new java.util.HashMap<>();
            while (rs.next()) {
                types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
            }
            assertEquals(java.sql.Types.VARCHAR, types.get("LASTNAME"));
            assertEquals(java.sql.Types.DATE, types.get("BIRTHDATE"));
            assertEquals(java.sql.Types.TIMESTAMP, types.get("CREATEDDATE"));
            assertTrue(types.containsKey("ACCOUNTID"), types.toString());
        }
    }

    @Test
    void batchInsertGoesThroughTheBulkApi() throws Exception {
        try (Connection c = connect(";SecurityToken=TOKEN;EnableBulkLoad=true;BulkLoadThreshold=2")) {
            com.welrovo.jdbc.extensions.DDBulkLoad load = ((SForceImplConnection) c).createBulkLoadObject();
            load.setTableName("CONTACT");
            try (Statement s = c.createStatement();
                 ResultSet rows = s.executeQuery("SELECT * FROM (VALUES (CAST('Ada' AS VARCHAR(40)), CAST('Lovelace' AS VARCHAR(80))),"
                         + " ('Alan','Turing'),('Grace','Hopper'))"
                         + " AS T(FIRSTNAME, LASTNAME)")) {
                assertEquals(3, load.load(rows));
            }
        }
        assertTrue(service.calls.contains("bulk POST job"), service.calls.toString());
        assertTrue(service.records("Contact").stream().anyMatch(r -> "Hopper".equals(r.get("LastName"))));

        service.calls.clear();
        try (Connection c = connect(";SecurityToken=TOKEN;EnableBulkLoad=true;BulkLoadThreshold=2");
             PreparedStatement ps = c.prepareStatement("INSERT INTO CONTACT (FIRSTNAME, LASTNAME) VALUES (?, ?)")) {
            for (String name : List.of("Knuth", "Dijkstra", "Liskov")) {
                ps.setString(1, "Prof");
                ps.setString(2, name);
                ps.addBatch();
            }
            assertArrayEquals(new int[]{1, 1, 1}, ps.executeBatch());
        }
        assertTrue(service.calls.contains("bulk POST job") && service.calls.stream().noneMatch(x -> x.startsWith("create")), service.calls.toString());
        assertEquals(3, service.records("Contact").stream().filter(r -> "Prof".equals(r.get("FirstName"))).count());

        service.calls.clear();
        try (Connection c = connect(";SecurityToken=TOKEN;EnableBulkLoad=true;BulkLoadThreshold=2")) {
            TableMeta t = ((SForceImplConnection) c).findTable("CONTACT");
            Object[][] ids = service.records("Contact").stream().filter(r -> "Prof".equals(r.get("FirstName")))
                    .map(r -> new Object[]{r.get("Id")}).toArray(Object[][]::new);
            ((SForceImplConnection) c).getSession().changeRows(new ChangeRequest(t, new ColumnMeta[]{t.getRowIdColumn()},
                    new QueryTarget(t), ChangeRequest.DELETE, ids, new int[]{0}));
        }
        assertTrue(service.calls.contains("bulk POST job"), service.calls.toString());
        assertEquals(0, service.records("Contact").stream().filter(r -> "Prof".equals(r.get("FirstName"))).count());
    }

    @Test
    void bulkBatchLeavesOutTheSkippedFirstColumn() throws Exception {
        try (Connection c = connect(";SecurityToken=TOKEN;EnableBulkLoad=true;BulkLoadThreshold=0")) {
            TableMeta t = ((SForceImplConnection) c).findTable("CONTACT");
            ChangeRequest insert = new ChangeRequest(t, new ColumnMeta[]{t.findColumn("FIRSTNAME"), t.findColumn("LASTNAME")},
                    new QueryTarget(t), ChangeRequest.INSERT, new Object[][]{{"Skipped", "Skipper"}}, null);
            insert.skipIndex = 1;
            ((SForceImplConnection) c).getSession().changeRows(insert);
        }
        assertTrue(service.records("Contact").stream().anyMatch(r -> "Skipper".equals(r.get("LastName")) && r.get("FirstName") == null),
                service.records("Contact").toString());
    }

    @Test
    void bulkLoadReadsItsOwnExport() throws Exception {
        java.io.File f = java.io.File.createTempFile("contacts", ".csv");
        f.deleteOnExit();
        try (Connection c = connect(";SecurityToken=TOKEN"); Statement s = c.createStatement();
             ResultSet rows = s.executeQuery("SELECT * FROM (VALUES (CAST('Two' || CHAR(10) || 'Lines' AS VARCHAR(40)),"
                     + " CAST('Semi;Colon' AS VARCHAR(80)))) AS T(FIRSTNAME, LASTNAME)")) {
            com.welrovo.jdbc.extensions.DDBulkLoad load = ((SForceImplConnection) c).createBulkLoadObject();
            load.setBulkLoadFieldDelimiter(";");
            assertEquals(1, load.export(rows, f));
            load.setTableName("CONTACT");
            assertEquals(1, load.load(f));
        }
        assertTrue(service.records("Contact").stream().anyMatch(r -> "Two\nLines".equals(r.get("FirstName"))
                && "Semi;Colon".equals(r.get("LastName"))), service.records("Contact").toString());
    }

    @Test
    void serviceErrorsBecomeSqlExceptions() throws Exception {
        SQLException login = assertThrows(SQLException.class, () -> connect(";SecurityToken=WRONG"));
        assertEquals("28000", login.getSQLState());
        assertTrue(login.getMessage().contains("INVALID_LOGIN"), login.getMessage());
        try (Connection c = connect(";SecurityToken=TOKEN"); Statement s = c.createStatement()) {
            SQLException missing = assertThrows(SQLException.class,
                    () -> s.executeUpdate("INSERT INTO ACCOUNT (INDUSTRY) VALUES ('Banking')"));
            assertTrue(missing.getMessage().contains("Required fields are missing: [Name]"), missing.getMessage());
            SQLException picklist = assertThrows(SQLException.class,
                    () -> s.executeUpdate("INSERT INTO ACCOUNT (NAME, INDUSTRY) VALUES ('X', 'Mining')"));
            assertTrue(picklist.getMessage().contains("bad value for restricted picklist"), picklist.getMessage());
        }
    }
}
