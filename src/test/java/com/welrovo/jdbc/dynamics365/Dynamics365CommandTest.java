/*
 * Checks the driver's command-line and HTTP entry points. Calling main with --options prints each
 * connection option with its short name, default and allowed values. The portal started by
 * CommandProcessor serves the property list and rejects unknown paths and malformed bodies.
 */
package com.welrovo.jdbc.dynamics365;

import com.sun.net.httpserver.HttpServer;
import com.welrovo.jdbc.dynamics365.portal.impl.command.CommandProcessor;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Dynamics365CommandTest {

    @Test
    void mainListsTheOptions() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is redirected to a buffer and restored in finally, even if main throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Dynamics365Driver.main(new String[]{"--options"});
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("ServiceURL (surl)"), out);
        assertTrue(out.contains("AuthenticationMethod (am) default=OAuth2 values=OAuth2|UserIDPassword|NTLM"), out);
    }

    @Test
    void portalAnswersThePropertiesAndRefusesBadRequests() throws Exception {
        Class.forName(Dynamics365Driver.class.getName());
        // Finds the instance registered with DriverManager, after the Class.forName call above has
        // loaded it, to hand to the portal.
        Dynamics365Driver d = (Dynamics365Driver) DriverManager.drivers().filter(x -> x instanceof Dynamics365Driver).findFirst().get();
        // Port 0 lets the server take any free port; the tests read the bound port from its
        // address.
        HttpServer server = CommandProcessor.startPortal(d, 0);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + "/properties").openConnection();
            try (InputStream in = c.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"name\":\"TokenURI\""));
            }
            HttpURLConnection missing = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + "/nothing").openConnection();
            // An unknown path gets 404.
            assertEquals(404, missing.getResponseCode());
            HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + "/test").openConnection();
            // setDoOutput turns the request into a POST whose body is written below; a body that
            // is not JSON gets 400.
            post.setDoOutput(true);
            post.getOutputStream().write("not json".getBytes(StandardCharsets.UTF_8));
            assertEquals(400, post.getResponseCode());
        } finally {
            server.stop(0);
        }
    }
}
