package com.welrovo.jdbc.mongodb.portal.command;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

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
    void typesCommandPrintsTypeMetadata() {
        JSONObject types = new JSONObject(runMain("--types"));
        assertFalse(types.isEmpty());
        for (String name : types.keySet()) {
            JSONObject type = types.getJSONObject(name);
            assertTrue(type.has("DATA_TYPE") && type.has("ORDINAL"), name);
        }
    }

    @Test
    void configCommandServesThePortalUntilItsTimeout() throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            CompletableFuture<Void> run = CompletableFuture.runAsync(
                    () -> MongoDBDriver.main(new String[]{"--config", "--timeout", "10"}));
            Matcher m = null;
            for (int i = 0; i < 100 && (m == null || !m.find()); i++) {
                Thread.sleep(100);
                m = Pattern.compile("http://localhost:(\\d+)/").matcher(bytes.toString(StandardCharsets.UTF_8));
            }
            HttpURLConnection about = (HttpURLConnection) new URL("http://127.0.0.1:" + m.group(1) + "/about").openConnection();
            about.setReadTimeout(10000);
            assertEquals(200, about.getResponseCode());
            // The portal server gzips larger answers, as browsers accept.
            InputStream body = "gzip".equals(about.getContentEncoding())
                    ? new GZIPInputStream(about.getInputStream()) : about.getInputStream();
            assertEquals("MongoDB", new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getString("Name"));
            // The portal stops by itself once its time-out passes without requests.
            run.get(40, TimeUnit.SECONDS);
        } finally {
            System.setOut(saved);
        }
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
