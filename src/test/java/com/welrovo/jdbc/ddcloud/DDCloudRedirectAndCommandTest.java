/*
 * Runs the driver through DriverManager against a DDCloudStandIn service, reached through a second
 * instance that redirects to it. One test checks that redirects are followed when the URL's
 * FollowRedirects option lists the methods, and that connecting fails without the option. Another
 * checks that the redirect is logged while the session token stays out of the records. The third
 * checks that the driver's main prints its version and answers a config command.
 */
package com.welrovo.jdbc.ddcloud;

import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DDCloudRedirectAndCommandTest
{
    @Test
    void requestsFollowRedirectsOfTheMethodsAllowed() throws Exception
    {
        Class.forName("com.welrovo.jdbc.ddcloud.DDCloudDriver");
        try (DDCloudStandIn service = new DDCloudStandIn(Map.of("test", "secret"));
                DDCloudStandIn moved = DDCloudStandIn.redirector(service.getPort())) {
            // The URL points at the redirecting instance rather than the service, so every request
            // starts with a redirect.
            String url = "jdbc:welrovo:ddcloud://localhost:" + moved.getPort() + ";DatabaseName=redirect";
            try (Connection c = DriverManager.getConnection(url + ";FollowRedirects=GET,POST", "test", "secret");
                    Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("VALUES (42)")) {
                assertTrue(rs.next());
                assertEquals(42, rs.getInt(1));
            }
            // Without FollowRedirects the redirect is not followed, and connecting fails with
            // SQLState 08S01 and error code 18002.
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "test", "secret"));
            assertEquals("08S01", e.getSQLState());
            assertEquals(18002, e.getErrorCode());
        }
    }

    @Test
    void redirectLogKeepsTheSessionTokenOut() throws Exception
    {
        Class.forName("com.welrovo.jdbc.ddcloud.DDCloudDriver");
        // A thread-safe list collects every record that the driver's logger publishes while the
        // connection runs.
        java.util.List<java.util.logging.LogRecord> records = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.logging.Handler handler = new java.util.logging.Handler() {
            @Override public void publish(java.util.logging.LogRecord r) { records.add(r); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.welrovo.jdbc.ddcloud");
        // The handler is added before connecting so that the redirect is logged into it. It is
        // removed in finally so that later tests do not collect into it.
        logger.addHandler(handler);
        try (DDCloudStandIn service = new DDCloudStandIn(Map.of("test", "secret"));
                DDCloudStandIn moved = DDCloudStandIn.redirector(service.getPort());
                Connection c = DriverManager.getConnection("jdbc:welrovo:ddcloud://localhost:" + moved.getPort()
                        + ";DatabaseName=redirect;FollowRedirects=GET,POST", "test", "secret");
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("VALUES (42)")) {
            // Reaches through the connection for the session token; the check below makes sure no
            // record carries that token as its source method name.
            String token = ((DDCloudImplConnection) ((com.welrovo.jdbc.ddcloud.base.BaseConnection) c).implConnection).sessionToken;
            assertNotNull(token);
            assertTrue(records.stream().anyMatch(r -> r.getMessage().startsWith("Redirected: POST")));
            assertTrue(records.stream().noneMatch(r -> token.equals(r.getSourceMethodName())));
        }
        finally {
            logger.removeHandler(handler);
        }
    }

    @Test
    void commandLineRunsTheCommandHandler()
    {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer and restored in finally, so the printed text can
        // be checked even if main throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            DDCloudDriver.main(new String[] { "--version" });
            DDCloudDriver.main(new String[] { "--config", "info" });
        }
        finally {
            System.setOut(saved);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("DDCloud JDBC driver 6.0 (jdbc:welrovo:ddcloud:)"), printed);
        // The config command's reply is printed as status 200 followed by a JSON object that
        // includes the URL prefix.
        assertTrue(printed.contains("200 {") && printed.contains("\"urlPrefix\":\"jdbc:welrovo:ddcloud:\""), printed);
    }
}
