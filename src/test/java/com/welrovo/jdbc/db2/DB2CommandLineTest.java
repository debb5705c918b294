package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Job 3: running DB2Driver with arguments runs its command handler.
 */
public class DB2CommandLineTest
{
    /**
     * Runs main with System.out captured as UTF-8; the finally puts the saved stream back even
     * when main throws, so later tests do not write into this buffer.
     */
    static String run(String... args)
    {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try
        {
            DB2Driver.main(args);
        }
        finally
        {
            System.setOut(saved);
        }
        // Decoded with the charset the capturing PrintStream encoded with, so non-ASCII output
        // reads back unchanged.
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void versionAndConfig()
    {
        String version = run("--version");
        assertTrue(version.contains("DB2 JDBC driver") && version.contains("jdbc:welrovo:db2:"), version);
        // The portal's properties request lists DB2Driver's own sensitive and path properties.
        String config = run("--config", "properties");
        assertTrue(config.startsWith("200 ") && config.contains("KeystorePassword") && config.contains("CurrentFunctionPath"), config);
    }

    /** A command the driver does not implement says so in one line; an unknown one prints the usage, which lists what runs. */
    @Test
    void unsupportedAndUnknownCommands()
    {
        // Compared exactly, so the one line must end in this platform's line separator and nothing
        // may follow it.
        assertEquals("Server mode not implemented for this driver" + System.lineSeparator(), run("--server"));
        String out = run("--frobnicate");
        assertTrue(out.contains("usage:") && out.contains("[--version | --config [request]]"), out);
    }
}
