package com.welrovo.jdbc.sforce;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.sforce.SforceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The driver's command line and its config portal. */
class SForceCommandLineTest {
    @Test
    void optionsListThePropertiesWithoutHiddenOnes() {
        // System.out is saved and restored in finally, so later output is not lost even if main
        // throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            SForceDriver.main(new String[]{"--options"});
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        // SecurityToken must be listed with a [secret] marker, and BulkLoadVersion with its short
        // name blv and default V1; no line may start with the hidden JVMClassPath property.
        assertTrue(out.contains("SecurityToken") && out.contains("[secret]"), out);
        assertTrue(out.contains("BulkLoadVersion (blv) default=V1"), out);
        assertFalse(out.lines().anyMatch(l -> l.startsWith("JVMClassPath")), out);
    }

    @Test
    void portalAnswersAndTestsAConnection() throws Exception {
        // Binding port 0 and closing the socket at once finds a currently free port for the portal
        // to bind.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try (SforceStandIn service = new SforceStandIn("ann@example.com", "secretTOKEN", 10).start()) {
            // main runs in its own thread so the test can send requests while the portal serves;
            // join later waits for it to end.
            Thread portal = new Thread(() -> SForcePortal.main(new String[]{"--config", "--port", Integer.toString(port)}));
            portal.start();
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            String base = "http://localhost:" + port;
            HttpResponse<String> driver = null;
            // Up to 100 attempts 50 ms apart; an IOException means the portal is not listening
            // yet.
            for (int i = 0; i < 100 && driver == null; i++) {
                try {
                    driver = http.send(HttpRequest.newBuilder(URI.create(base + "/driver")).build(), HttpResponse.BodyHandlers.ofString());
                } catch (java.io.IOException e) {
                    Thread.sleep(50);
                }
            }
            assertEquals("SForce", new JSONObject(driver.body()).getString("name"));
            JSONObject props = new JSONObject().put("servername", service.hostPort()).put("User", "ann@example.com")
                    .put("Password", "secret").put("SecurityToken", "TOKEN").put("ValidateServerCertificate", "false");
            HttpResponse<String> test = http.send(HttpRequest.newBuilder(URI.create(base + "/test"))
                    .POST(HttpRequest.BodyPublishers.ofString(props.toString())).build(), HttpResponse.BodyHandlers.ofString());
            JSONObject answer = new JSONObject(test.body());
            assertTrue(answer.getBoolean("ok"), test.body());
            assertTrue(answer.getJSONArray("tables").toList().contains("SFORCE.ACCOUNT"), test.body());
            // A body that is not JSON is expected to answer 400.
            assertEquals(400, http.send(HttpRequest.newBuilder(URI.create(base + "/test")).POST(HttpRequest.BodyPublishers.ofString("not json"))
                    .build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            http.send(HttpRequest.newBuilder(URI.create(base + "/shutdown")).POST(HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.discarding());
            // Waits up to 10 seconds; a thread still alive means /shutdown did not stop the
            // portal.
            portal.join(10000);
            assertFalse(portal.isAlive());
        }
    }
}
