package com.welrovo.jdbc.mongodb.portal.command;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * {@code java -cp <jar> com.welrovo.jdbc.mongodb.MongoDBDriver [command]} as a user runs it.
 */
class CommandLineTest {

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
        assertTrue(runMain("--version").startsWith("[ExampleVendor][MongoDB JDBC Driver]Driver Version: "));
    }

    @Test
    void optionsCommandPrintsTheConnectionOptions() {
        JSONArray options = new JSONArray(runMain("--options", "odbc"));
        JSONObject port = options.getJSONObject(12);
        assertEquals("PortNumber", port.getString("name"));
        assertEquals(27017, port.getInt("default"));
    }

    @Test
    void ditaCommandStopsAtTheLicenceCheck() {
        JSONObject ret = new JSONObject(runMain("--dita", "model", "long", "jdbc:welrovo:mongodb://localhost:27017;DatabaseName=test"));
        assertTrue(ret.getString("error").endsWith("The evaluation period of this driver has expired."));
    }

    @Test
    void isqlCommandRunsAScriptAndItsConnectStopsAtTheLicenceCheck(@TempDir Path dir) throws Exception {
        // The script ends without QUIT, which would end the JVM (System.exit).
        Path script = Files.writeString(dir.resolve("s.sql"), "connect jdbc:welrovo:mongodb://localhost:27017;DatabaseName=test\nselect 1;\n");
        PrintStream savedErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            assertTrue(runMain("--isql", script.toString()).contains("ISQL> select 1;"));
        } finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("The evaluation period of this driver has expired."));
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("You are not connected to a database."));
    }

    @Test
    void rec2zipCommandConvertsADebugRecord(@TempDir Path dir) throws Exception {
        // One unencrypted record: "rec1", sequence 0, length, then the gzipped snapshot text.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
            z.write("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0 2026-12-12T16:10:00.000Z GET /x\n".getBytes(StandardCharsets.US_ASCII));
        }
        Path rec = dir.resolve("t.rec");
        Files.write(rec, ByteBuffer.allocate(12 + gz.size()).put("rec1".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(gz.size()).put(gz.toByteArray()).array());
        Path zip = dir.resolve("t.zip");
        assertTrue(runMain("--rec2zip", rec.toString(), zip.toString()).contains("- 1 Snapshot"));
        try (ZipFile z = new ZipFile(zip.toFile())) {
            assertNotNull(z.getEntry("20261212-161000000/snapshot.00000.txt"));
        }
    }

    @Test
    void typesCommandPrintsTypeMetadata() {
        JSONObject types = new JSONObject(runMain("--types"));
        assertFalse(types.isEmpty());
        for (String name : types.keySet()) {
            JSONObject type = types.getJSONObject(name);
            assertTrue(type.has("DATA_TYPE") && type.has("ORDINAL"), name);
        }
    }

    @Test
    void configCommandStartsThePortal() {
        // Without a desktop browser to open (a headless machine), ConfigUi stops the portal at
        // once; the command still binds it and prints its address.
        String out = runMain("--config", "--timeout", "10");
        assertTrue(Pattern.compile("Configuration portal: http://localhost:\\d+/").matcher(out).find(), out);
    }

    @Test
    void wrongCommandsPrintTheUsageAndFail() {
        PrintStream savedErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            CommandHandler handler = new CommandHandler(MongoDBDriver.class, System.out);
            assertEquals(1, handler.run(new String[]{"--nosuchcommand"}));
            assertEquals(1, handler.run(new String[]{"--dita", "only-one"}));
            assertEquals(1, handler.run(new String[]{"--config", "--port"}));
        } finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("Unknown command: --nosuchcommand"));
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("--rec2zip"));
    }
}
