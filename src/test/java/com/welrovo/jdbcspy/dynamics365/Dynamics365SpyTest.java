package com.welrovo.jdbcspy.dynamics365;

import com.welrovo.jdbcx.dynamics365.Dynamics365DataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.dynamics365.Dynamics365StandIn;
import standin.dynamics365.Dynamics365StandIn.Prop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Dynamics365SpyTest {

    @Test
    void spyAttributesOfTheDataSourceLogTheCalls(@TempDir Path dir) throws Exception {
        try (Dynamics365StandIn service = new Dynamics365StandIn("Microsoft.Dynamics.DataEntities", "app", "secret", 10)) {
            service.addEntitySet("Vendors", "Vendor", "VendorAccount", new Prop("VendorAccount", "Edm.String"));
            service.addRecord("Vendors", "{\"VendorAccount\":\"V1\"}");
            Path log = dir.resolve("spy.log");
            Dynamics365DataSource ds = new Dynamics365DataSource();
            ds.setServiceURL(service.getServiceUrl());
            ds.setTokenURI(service.getTokenUrl());
            ds.setClientID("app");
            ds.setClientSecret("secret");
            ds.setSpyAttributes("(log=(file)" + log + ")");
            try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
                // With spy attributes set, the data source is expected to return the spy wrapper.
                assertTrue(c instanceof SpyConnection);
                try (ResultSet rs = s.executeQuery("SELECT VendorAccount FROM Vendors")) {
                    assertTrue(rs.next());
                }
                // An unknown table must throw; the log should record this as a
                // SQLSyntaxErrorException marked with "***".
                assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NoSuchTable"));
            }
            String text = Files.readString(log);
            // The log must begin with a header naming the data source class.
            assertTrue(text.startsWith("spy for " + Dynamics365DataSource.class.getName()), text);
            assertTrue(text.contains("executeQuery([SELECT VendorAccount FROM Vendors])"), text);
            assertTrue(text.contains("*** java.sql.SQLSyntaxErrorException"), text);
        }
    }
}
