/*
 * Builds an in-memory Derby database with the two INFORMATION_SCHEMA tables that
 * PortalConfigLoader.addTableRelations reads. It fills them with two tables of schema TEST and one
 * reference between them, then checks the relations JSON written under the given key.
 */
package com.welrovo.jdbc.mongodb.phoenix.portal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PortalConfigLoaderTest {

    @Test
    void aNormalTableReferencedByAnotherNormalTableIsListed() throws Exception {
        // a stand-in for the engine catalog: ORDERS refers to CUSTOMERS, both normal tables
        try (Connection catalog = DriverManager.getConnection("jdbc:derby:memory:normalRelations;create=true")) {
            try (Statement s = catalog.createStatement()) {
                s.execute("CREATE TABLE INFORMATION_SCHEMA.SYSTEM_TABLES_INTERNAL (TABLE_NAME VARCHAR(20), TABLE_SCHEM VARCHAR(20), NORMALIZATION_TYPE VARCHAR(20), UIMETA VARCHAR(99))");
                s.execute("CREATE TABLE INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE (PKTABLE_NAME VARCHAR(20), FKTABLE_NAME VARCHAR(20))");
                // Switching the default schema lets the inserts below name the tables without a
                // schema prefix.
                s.execute("SET SCHEMA INFORMATION_SCHEMA");
            }
            // Only name and schema are set, so NORMALIZATION_TYPE and UIMETA stay NULL for both
            // rows.
            try (PreparedStatement table = catalog.prepareStatement("INSERT INTO SYSTEM_TABLES_INTERNAL (TABLE_NAME, TABLE_SCHEM) VALUES (?, ?)");
                 PreparedStatement reference = catalog.prepareStatement("INSERT INTO SYSTEM_CROSSREFERENCE VALUES (?, ?)")) {
                for (String name : new String[] {"ORDERS", "CUSTOMERS"}) {
                    table.setString(1, name);
                    table.setString(2, "TEST");
                    table.executeUpdate();
                }
                // By the column order of SYSTEM_CROSSREFERENCE, CUSTOMERS is the primary-key table
                // and ORDERS the foreign-key table.
                reference.setString(1, "CUSTOMERS");
                reference.setString(2, "ORDERS");
                reference.executeUpdate();
            }
            JSONObject output = new JSONObject();
            PortalConfigLoader.addTableRelations(catalog, output, "relations", "TEST");
            JSONArray relations = output.getJSONArray("relations");
            // Each of the two tables gives one entry, held as a JSON string, and neither is
            // expected to list a child entity.
            assertEquals(2, relations.length());
            for (int i = 0; i < relations.length(); i++) {
                assertEquals(0, new JSONObject(relations.getString(i)).getJSONArray("childEntity").length());
            }
        }
    }
}
