/*
 * Runs the driver's command line in-process and checks its output. runMain captures System.out
 * while MongoDBDriver.main runs. The portal tests start CommandHandler's --config command on a
 * thread. startPortal waits until the portal prints its URL, request and read talk to it over
 * HTTP, and quit ends it through /quit followed by one more request. Other cases cover version,
 * options, types, the licence stop, debug-record conversion, isql scripts, usage errors and a port
 * that is already in use.
 */
package com.welrovo.jdbc.mongodb.portal.command;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * {@code java -cp <jar> com.welrovo.jdbc.mongodb.MongoDBDriver [command]} as a user runs it.
 */
class CommandLineTest {

    /**
     * System.out is swapped for a UTF-8 buffer and restored in finally, so output is captured even
     * when main throws, and later tests print normally.
     */
    private static String runMain(String... args) {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            MongoDBDriver.main(args);
        } finally {
            System.setOut(saved);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void versionCommandPrintsTheDriverVersion() {
        // The version text begins with the vendor and driver prefix followed by the version.
        assertTrue(runMain("--version").startsWith("[ExampleVendor][MongoDB JDBC Driver]Driver Version: "));
    }

    @Test
    void optionsCommandPrintsTheConnectionOptions() {
        // The options command prints a JSON array of option objects, and the loop keeps the one
        // named PortNumber. If there is none, port stays null and the assertion fails with a
        // NullPointerException.
        JSONArray options = new JSONArray(runMain("--options", "odbc"));
        JSONObject port = null;
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("name").equals("PortNumber")) {
                port = options.getJSONObject(i);
            }
        }
        assertEquals(27017, port.getInt("default"));
    }

    @Test
    void ditaCommandStopsAtTheLicenceCheck() {
        // --dita takes three arguments and a URL. A URL that parses reaches the licence check,
        // which answers with a JSON error.
        JSONObject ret = new JSONObject(runMain("--dita", "model", "long", "jdbc:welrovo:mongodb://localhost:27017;DatabaseName=test"));
        assertTrue(ret.getString("error").endsWith("The evaluation period of this driver has expired."));
    }

    @Test
    void rec2zipCommandConvertsADebugRecord(@TempDir Path dir) throws Exception {
        // One unencrypted record: "rec1", sequence 0, length, then the gzipped snapshot text.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
            z.write("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0 2026-12-12T16:10:00.000Z GET /x\n".getBytes(StandardCharsets.US_ASCII));
        }
        Path rec = dir.resolve("t.rec");
        // The 12-byte header is 4 ASCII bytes, then the sequence and the length as big-endian ints
        // (ByteBuffer's default). With a gzip output of n bytes the file is 12 + n bytes.
        Files.write(rec, ByteBuffer.allocate(12 + gz.size()).put("rec1".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(gz.size()).put(gz.toByteArray()).array());
        Path zip = dir.resolve("t.zip");
        // The command reports how many snapshots it converted, here 1.
        assertTrue(runMain("--rec2zip", rec.toString(), zip.toString()).contains("- 1 Snapshot"));
        try (ZipFile z = new ZipFile(zip.toFile())) {
            // The expected folder name follows the timestamp in the snapshot line, and the file is
            // the first snapshot, numbered 00000.
            assertNotNull(z.getEntry("20261212-161000000/snapshot.00000.txt"));
        }
    }

    @Test
    void typesCommandPrintsTypeMetadata() {
        // --types prints a JSON object keyed by type name, and every entry must carry DATA_TYPE
        // and ORDINAL.
        JSONObject types = new JSONObject(runMain("--types"));
        assertFalse(types.isEmpty());
        for (String name : types.keySet()) {
            JSONObject type = types.getJSONObject(name);
            assertTrue(type.has("DATA_TYPE") && type.has("ORDINAL"), name);
        }
    }

    @Test
    void isqlReportsACountThatIsNoNumberAndReadsOn(@TempDir Path dir) throws Exception {
        // The first maxrows has a value that is not a number. The check that "Maximum rows 5"
        // appears shows the script went on to the second line.
        Path script = Files.writeString(dir.resolve("maxrows.sql"), "maxrows many\nmaxrows 5\n");
        assertTrue(runMain("--isql", script.toString()).contains("Maximum rows 5"));
    }

    @Test
    void isqlSettingWithSpacesAroundTheEqualsSignKeepsNoLeadingSpace(@TempDir Path dir) throws Exception {
        // The setting is stored under the upper-cased name, and the value is trimmed, giving
        // "test" rather than " test".
        Path script = Files.writeString(dir.resolve("set.sql"), "DatabaseName = test\nshow properties\n");
        assertTrue(runMain("--isql", script.toString()).contains("{DATABASENAME=test}"));
    }

    private static HttpURLConnection request(int port, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestProperty("Connection", "close"); // the portal answers one request per connection
        // Setting a body makes the request a POST. Without one it stays a GET.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        assertEquals(200, c.getResponseCode(), c.getURL().toString());
        // The portal may gzip its answer, and the body is decoded only when the Content-Encoding
        // header says so.
        InputStream in = "gzip".equals(c.getContentEncoding()) ? new GZIPInputStream(c.getInputStream()) : c.getInputStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the --config command with these options on a free port; the thread ends when the portal does. */
    private static Thread startPortal(int port, String page, String... options) throws Exception {
        // The five fixed arguments come first and the extra options after them, so with "--odbc"
        // args has 6 elements.
        String[] args = new String[options.length + 5];
        System.arraycopy(new String[]{"--config", "--port", Integer.toString(port), "--timeout", "30"}, 0, args, 0, 5);
        System.arraycopy(options, 0, args, 5, options.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // CommandHandler.run blocks while the portal serves, so it runs on its own thread and
        // writes to the buffer that the wait below reads.
        Thread portal = new Thread(() -> new CommandHandler(MongoDBDriver.class, new PrintStream(out, true)).run(args));
        portal.start();
        // The URL printed by the portal marks it ready. Checking that the thread is still alive
        // turns a failed start into an assertion that shows the output, not an endless wait.
        while (!out.toString(StandardCharsets.UTF_8).contains("Configuration portal: http://localhost:" + port + "/" + page)) {
            assertTrue(portal.isAlive(), out.toString(StandardCharsets.UTF_8));
            Thread.sleep(100);
        }
        return portal;
    }

    /** The page's connection test: the error the connection answers with. */
    private static String connectError(int port, String dv) throws IOException {
        // The page posts the URL form-encoded as dv with top=10 and gets JSON back, whose error
        // field is returned.
        JSONObject answer = new JSONObject(read(request(port, "/connect", "dv=" + URLEncoder.encode(dv, StandardCharsets.UTF_8) + "&top=10")));
        return answer.getString("error");
    }

    /** quit: the bye page, and the portal ends at its next request (the page's ping) */
    private static void quit(int port, Thread portal) throws Exception {
        assertTrue(read(request(port, "/quit", "")).contains("stopped"));
        // The portal ends only on the request after /quit, so a ping is sent and the thread joined
        // for up to 30 seconds.
        read(request(port, "/ping", ""));
        portal.join(30000);
        assertFalse(portal.isAlive());
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void configCommandServesThePortalPageAndItsRequestsUntilQuit() throws Exception {
        int port = freePort();
        // The portal serves the JDBC page by default. startPortal's page argument only names what
        // the readiness wait looks for.
        Thread portal = startPortal(port, "jdbc.html");
        // the page and what it loads: the form, the options, the art
        String page = read(request(port, "/jdbc.html", null));
        assertTrue(page.contains("'/form'") && page.contains("'/options'") && page.contains("'/connect'"), page);
        JSONObject form = new JSONObject(read(request(port, "/form", null)));
        assertEquals("jdbc:welrovo:mongodb://", form.getString("prefix"));
        assertEquals("ServerName", form.getJSONArray("fields").getJSONObject(0).getString("name"));
        assertTrue(new JSONObject(read(request(port, "/options", null))).isEmpty());
        // read asserts status 200, so each resource named here must be served.
        for (String art : new String[]{"/favicon.ico", "/question-circle.svg", "/icon_check-blue.png", "/uibranding/uibranding.properties"}) {
            read(request(port, art, null));
        }
        // the page's connection test: a URL the driver reads meets the licence check, one it cannot read is named so
        assertTrue(connectError(port, "jdbc:welrovo:mongodb://localhost:27017;DatabaseName=test").endsWith("The evaluation period of this driver has expired."));
        assertTrue(connectError(port, "jdbc:welrovo:mongodb://localhost:x").endsWith("Invalid URL: the port must be a number and each property must be written as name=value, separated by ';'."));
        quit(port, portal);
    }

    @Test
    void odbcConfigCommandServesItsFormAndConnectsWithWhatThePageBuilds() throws Exception {
        int port = freePort();
        Thread portal = startPortal(port, "odbc.html", "--odbc");
        JSONObject form = new JSONObject(read(request(port, "/form", null)));
        // the page sends prefix + host + ':' + port; the host left empty is named as such
        String dv = form.getString("prefix") + ":27017";
        assertTrue(connectError(port, dv).contains("Invalid URL: no server name or connection property could be read from it"), dv);
        quit(port, portal);
    }

    @Test
    void configOnAPortInUseFailsAtOnce() throws Exception {
        // This socket holds the port on loopback for the whole test, so the portal's bind must
        // fail.
        try (ServerSocket taken = new ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress())) {
            String[] args = {"--config", "--port", Integer.toString(taken.getLocalPort()), "--timeout", "5"};
            // The run must throw IllegalStateException within 10 seconds. Running it preemptively
            // on another thread means a hang fails the test instead of blocking it.
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> assertThrows(IllegalStateException.class,
                    () -> new CommandHandler(MongoDBDriver.class, new PrintStream(new ByteArrayOutputStream())).run(args)));
        }
    }

    @Test
    void wrongCommandsPrintTheUsageAndFail() {
        PrintStream savedErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Usage text goes to System.err, which is swapped for a buffer and restored in finally.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            CommandHandler handler = new CommandHandler(MongoDBDriver.class, System.out);
            // An unknown command, a --dita with too few arguments and a --port with no value each
            // return 1.
            assertEquals(1, handler.run(new String[]{"--nosuchcommand"}));
            assertEquals(1, handler.run(new String[]{"--dita", "only-one"}));
            assertEquals(1, handler.run(new String[]{"--config", "--port"}));
        } finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("Unknown command: --nosuchcommand"));
        // The usage text lists the commands, so --rec2zip appears in it.
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("--rec2zip"));
    }

    @Test
    void aPostWhoseBodyEndsEarlyIsAnsweredWithAnError() throws Exception {
        int port = freePort();
        Thread portal = startPortal(port, "jdbc.html");
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            // Content-Length announces 10 bytes but only 3 are sent. shutdownOutput then ends the
            // stream, so the portal meets end of input partway through the body.
            s.getOutputStream().write("POST /ping HTTP/1.1\r\nContent-Length: 10\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
            s.shutdownOutput();
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
            // readAllBytes returns once the portal closes the connection, and the status line must
            // report 500.
            assertTrue(reply.startsWith("HTTP/1.1 500"), reply);
        }
        quit(port, portal);
    }
}
