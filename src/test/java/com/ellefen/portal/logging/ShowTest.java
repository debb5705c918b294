package com.ellefen.portal.logging;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The result set writers quote each value by its kind: plain text, array text and NULL.
 */
class ShowTest {

    @Test
    void delimitedAndGridQuoteValuesByKind() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:show", "SA", "");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T (NAME VARCHAR(20), TAGS VARCHAR(20))");
            s.execute("INSERT INTO T VALUES ('say \"hi\"', '[1,\"a\"]')");
            s.execute("INSERT INTO T VALUES (NULL, 'x')");

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ResultSet rs = s.executeQuery("SELECT NAME, TAGS FROM T ORDER BY TAGS")) {
                Show.showDelimited(new PrintStream(out, true, "UTF-8"), rs, true, ',');
            }
            String delimited = out.toString(StandardCharsets.UTF_8);
            assertTrue(delimited.contains("\"say \\\"hi\\\"\",[1,\"a\"]"), delimited);
            assertTrue(delimited.contains("NULL,\"x\""), delimited);

            out.reset();
            try (ResultSet rs = s.executeQuery("SELECT NAME FROM T WHERE NAME IS NOT NULL")) {
                Show.showGrid(new PrintStream(out, true, "UTF-8"), rs, true);
            }
            assertTrue(out.toString(StandardCharsets.UTF_8).contains("say \"\"hi\"\""), out.toString(StandardCharsets.UTF_8));
        }
    }
}
