package com.welrovo.jdbc.mongodb.portal.command;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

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
