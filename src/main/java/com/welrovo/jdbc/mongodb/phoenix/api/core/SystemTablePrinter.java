/*
 * Writes database content as text: query results in a chosen layout, the column catalog, REST
 * event rows, the stored configuration and Jackson JSON trees. It also removes the log and schema
 * files kept for a catalog. Result sets go to GridWriter, DelimitedWriter or LabeledShow according
 * to a PrintMode, and printResultSet and printMetadata return the row count those writers report.
 * Most SQL failures are caught and printed or dropped, giving 0 or no output, but printResultSet
 * lets them propagate. JSON is printed by printJsonNode walking the tree recursively, with the
 * indent value choosing spaces, tabs or a single line.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.portal.impl.show.DelimitedWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.LabeledShow;
import com.welrovo.jdbc.mongodb.portal.impl.show.QueryTimingFormat;
import com.welrovo.jdbc.mongodb.portal.impl.show.ShowBase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prints result sets, metadata, REST events, the stored configuration and JSON to a stream.
 */
public class SystemTablePrinter extends ShowBase {

    /**
     * Lists the columns of each table outside the INFORMATION_SCHEMA and SYSTEM_LOBS schemas, with
     * type, size, scale, position and the table's normalization type. KEY_SEQ comes from the left
     * outer join and is null for columns outside the primary key. Rows are sorted by schema, table
     * and column position.
     */
    public static final String SYSTEM_COLUMNS_QUERY = "SELECT t.TABLE_SCHEM,t.TABLE_NAME,c.COLUMN_NAME,c.TYPE_NAME,c.COLUMN_SIZE,c.DECIMAL_DIGITS,"
            + "c.ORDINAL_POSITION,t.NORMALIZATION_TYPE,k.KEY_SEQ FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS c "
            + "FULL OUTER JOIN INFORMATION_SCHEMA.SYSTEM_TABLES t ON t.TABLE_SCHEM = c.TABLE_SCHEM AND t.TABLE_NAME = c.TABLE_NAME "
            + "LEFT OUTER JOIN INFORMATION_SCHEMA.SYSTEM_PRIMARYKEYS k ON c.TABLE_SCHEM = k.TABLE_SCHEM AND c.TABLE_NAME = k.TABLE_NAME AND c.COLUMN_NAME = k.COLUMN_NAME "
            + "WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') "
            + "ORDER BY t.TABLE_SCHEM,t.TABLE_NAME,c.ORDINAL_POSITION";

    /**
     * GRID selects the grid writer, and TABS, COMMAS and BARS select delimited text with that
     * separator. NONE hands LabeledShow a null stream, and LABELS is served by the default branch.
     */
    public static enum PrintMode {LABELS, TABS, COMMAS, BARS, GRID, NONE}

    /**
     * Writes rs in the chosen layout, closes it, then prints the elapsed time and row count. The
     * result set is consumed and closed here, so the caller must not read it afterwards.
     */
    public static int printResultSet(PrintStream ps, ResultSet rs, PrintMode mode) throws SQLException {
        // Only the writing is timed, in milliseconds; closing the result set and printing the
        // timing fall outside the measurement.
        long time = System.currentTimeMillis();
        int rows;
        switch (mode) {
            case GRID:
                rows = GridWriter.showGrid(ps, rs, true);
                break;
            case TABS:
                rows = DelimitedWriter.showDelimited(ps, rs, true, '\t');
                break;
            case COMMAS:
                rows = DelimitedWriter.showDelimited(ps, rs, true, ',');
                break;
            case BARS:
                rows = DelimitedWriter.showDelimited(ps, rs, true, '|');
                break;
            case NONE:
                rows = LabeledShow.showLabeled(null, rs, true);
                break;
            default:
                rows = LabeledShow.showLabeled(ps, rs, true);
        }
        time = System.currentTimeMillis() - time;
        StringUtils.closeJdbc(rs);
        QueryTimingFormat.printTiming(ps, time, rows);
        return rows;
    }

    /**
     * Prints SYSTEM_REST_EVENTS rows to System.out and returns the last row's SEQUENCE, or 0 if no
     * row was read. A negative seq asks for the newest abs(seq) events, newest first, so -5 prints
     * up to five and returns the smallest of their sequences. A seq of zero or more asks for
     * events with SEQUENCE at least seq. A seq of -1 prints no banner and no row numbers.
     */
    public static int printRestEvents(Connection conn, int seq) {
        if (conn == null || isConnectionClosed(conn)) {
            System.out.print("Cannot display INFORMATION_SCHEMA.SYSTEM_REST_EVENTS: Connection is ");
            System.out.println(conn == null ? "null" : "closed");
            return 0;
        }
        if (seq != -1)
            ShowBase.printBanner(System.out, "SYSTEM REST EVENTS", null);
        PreparedStatement st = null;
        ResultSet rs = null;
        int lastSeq = 0;
        try {
            if (seq < 0)
                st = conn.prepareStatement("SELECT TOP ? * FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS ORDER BY SEQUENCE DESC");
            else
                st = conn.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS WHERE SEQUENCE >= ?");
            // For seq >= 0 the filter is inclusive, so passing a returned sequence back in prints
            // that row again.
            st.setInt(1, Math.abs(seq));
            rs = st.executeQuery();
            int i = 1;
            while (rs.next()) {
                if (seq != -1)
                    System.out.print(i);
                System.out.print(">> ");
                ShowBase.printRecord(System.out, rs, false);
                lastSeq = rs.getInt("SEQUENCE");
                i++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            StringUtils.closeJdbc(rs);
            StringUtils.closeJdbc(st);
        }
        // Return the SEQUENCE of the last row printed
        return lastSeq;
    }

    /**
     * A SQLException from isClosed counts as open, so printRestEvents still attempts the query.
     */
    private static boolean isConnectionClosed(Connection conn) {
        try {
            return conn != null && conn.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public static void printMetadata(Connection conn) {
        printMetadata(System.out, conn, PrintMode.GRID);
    }

    /**
     * Runs SYSTEM_COLUMNS_QUERY under a METADATA banner, with a null mode meaning LABELS. It
     * returns the writer's row count, or 0 after printing the stack trace of a SQLException.
     * Unlike printResultSet, it prints no timing line and passes false as the writers' flag.
     */
    public static int printMetadata(PrintStream ps, Connection conn, PrintMode mode) {
        ResultSet rs = null;
        if (mode == null)
            mode = PrintMode.LABELS;
        int ret = 0;
        try (PreparedStatement st = conn.prepareStatement(SYSTEM_COLUMNS_QUERY)) {
            // The banner is printed only once the statement is prepared, so a failed prepare
            // prints just the stack trace.
            ShowBase.printBanner(ps, "METADATA", null);
            rs = st.executeQuery();
            switch (mode) {
                case GRID:
                    ret = GridWriter.showGrid(ps, rs, false);
                    break;
                case TABS:
                    ret = DelimitedWriter.showDelimited(ps, rs, false, '\t');
                    break;
                case COMMAS:
                    ret = DelimitedWriter.showDelimited(ps, rs, false, ',');
                    break;
                case BARS:
                    ret = DelimitedWriter.showDelimited(ps, rs, false, '|');
                    break;
                case NONE:
                    ret = LabeledShow.showLabeled(null, rs, false);
                    break;
                default:
                    ret = LabeledShow.showLabeled(ps, rs, false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } finally {
            StringUtils.closeJdbc(rs);
        }

        return ret;
    }

    /**
     * Prints the CONTENT text of one _CONFIGURATION row to System.out. Nothing is printed when the
     * table is empty or any SQL error occurs, since the exception is dropped.
     */
    public static void printConfiguration(Connection conn) {
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT TOP 1 CONTENT FROM _CONFIGURATION")) {
            if (rs.next())
                System.out.println(rs.getString(1));
        } catch (SQLException e) {
            // Ignored
        }
    }

    @Deprecated
    public static void deleteLogFiles(String catalog, String schema) {
        // A null or empty catalog first cleans up the USER catalog through a recursive call. It
        // then continues with an empty catalog, so files named by suffix alone, such as .log, are
        // removed too.
        if (catalog == null || catalog.length() == 0) {
            deleteLogFiles("USER", schema);
            catalog = "";
        }
        // Files are removed under two names, the catalog as given and its
        // DriverConnection.toIdentifier form. The base directory is resolved from the schema.
        String log = com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection.toIdentifier(catalog);
        File file = new File(com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection.getBaseDirectory(schema));
        Session.initLogging("ddlogging.properties", "");
        Logger logger = Logger.getLogger("datadirect.cloud.adapter");
        AsyncLogger jl = null;
        // The logger wrapper exists only when CONFIG is loggable, so deleteFile records deletions
        // only in that case.
        if (logger.isLoggable(Level.CONFIG))
            jl = new AsyncLogger(logger);
        // delete localhost first
        try {
            // The localhost subdirectory goes first. File.delete removes only empty directories,
            // so it and the base directory disappear only if nothing is left in them.
            File fp = new File(file.getCanonicalFile() + "/localhost");
            if (fp.isDirectory())
                deleteFile(fp, jl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file.isDirectory()) {
            deleteFilesFor(file, catalog, schema, jl);
            deleteFilesFor(file, log, schema, jl);
            // The base directory is tried last, after its named files and schema directories have
            // been removed.
            deleteFile(file, jl);
        }
        // The debug directory and the working directory are cleaned of the same names but are not
        // themselves deleted.
        file = new File("debug");
        if (file.isDirectory()) {
            deleteFilesFor(file, catalog, schema, jl);
            deleteFilesFor(file, log, schema, jl);
        }
        // Stray files in current path get deleted too
        file = new File(".");
        if (file.isDirectory()) {
            deleteFilesFor(file, catalog, schema, jl);
            deleteFilesFor(file, log, schema, jl);
        }
    }

    @Deprecated
    private static void deleteFile(File file, AsyncLogger jl) {
        // Logs only when the file existed, was actually deleted and a logger is present.
        if (file.exists() && file.delete() && jl != null) {
            jl.startLogMessage();
            jl.addLogPair(file.isDirectory() ? "rmdir " : "del ", file.getAbsolutePath());
            jl.log(Level.CONFIG, "show.rm");
        }
    }

    @Deprecated
    private static void deleteFilesFor(File file, String log, String schema, AsyncLogger jl) {

        // Each name is log plus a fixed suffix; map and native files also carry the upper-cased
        // schema, so log sales and schema crm give sales.CRM.map. schema must be non-null.
        deleteFile(new File(file, log + ".app.log"), jl);
        deleteFile(new File(file, log + ".config"), jl);
        deleteFile(new File(file, log + ".log"), jl);
        deleteFile(new File(file, log + ".properties"), jl);
        deleteFile(new File(file, log + ".script"), jl);
        deleteFile(new File(file, log + "." + schema.toUpperCase() + ".map"), jl);
        deleteFile(new File(file, log + "." + schema.toUpperCase() + ".native"), jl);
        deleteFile(new File(file, log + ".rest"), jl);
        deleteFile(new File(file, log + ".rest.bak"), jl);
        // With an empty log, new File(file, log) names file itself. The loop then scans file's own
        // .tmp subdirectories, and the length check keeps file from being deleted here.
        file = new File(file, log); // Delete schema directory
        if (file.isDirectory()) {
            // Delete temporary schemas first
            for (File f : file.listFiles()) {
                // Each .tmp subdirectory loses the files named after log and after schema plus
                // _Schema. It is then deleted if that leaves it empty.
                if (f.isDirectory() && f.getName().endsWith(".tmp")) {
                    deleteFilesFor(f, log, schema, jl);
                    deleteFilesFor(f, schema + "_Schema", schema, jl);
                    deleteFile(f, jl);
                }
            }
            if (log.length() > 0)
                deleteFile(file, jl);
        }
    }

    /**
     * A PrintStream is written to directly and gets a final newline when indent is non-zero. Any
     * other stream is wrapped, flushed and left open, so the caller keeps ownership, and no final
     * newline is written.
     */
    public static void printJson(OutputStream stream, JsonNode node, int indent) {
        if (stream instanceof PrintStream) {
            printJsonNode((PrintStream) stream, node, null, indent, 0);
            if (indent != 0)
                ((PrintStream) stream).println();
        } else {
            PrintStream out = new PrintStream(stream);
            printJsonNode(out, node, null, indent, 0);
            out.flush();
        }
    }

    public static void printJson(OutputStream stream, String json, int indent) throws IOException {
        // Parses json with StringUtils.JSON_MAPPER first, so text that does not parse raises an
        // IOException before anything is printed.
        printJson(stream, StringUtils.JSON_MAPPER.readTree(json), indent);
    }

    /**
     * Writes one node at depth level, prefixed by name when it is an object field. Positive indent
     * gives indent spaces per level, negative gives abs(indent) tabs per level, and zero prints
     * everything on one line. For example, indent 2 at level 3 gives 6 spaces. With indent 2,
     * {"a":1} prints {, then a line of two spaces and "a":1, then }.
     */
    private static void printJsonNode(PrintStream w, JsonNode node, String name, int indent, int level) {
        // Each nested element starts on a new line, so the comma printed before the recursive call
        // ends the previous element's line.
        if (level > 0 && indent != 0)
            w.println();
        char indents[] = new char[level * Math.abs(indent)];
        Arrays.fill(indents, indent > 0 ? ' ' : '\t');
        w.print(indents);
        if (name != null) {
            writeQuoted(w, name);
            w.print(':');
        }
        if (node.isArray()) {
            boolean first = true;
            w.print('[');
            for (JsonNode n : node) {
                if (!first)
                    w.print(',');
                else
                    first = false;
                printJsonNode(w, n, null, indent, level + 1);
            }
            // The closing bracket goes on its own line at the parent's indentation; with indent 2,
            // an empty array prints [, a newline, then ].
            if (indent != 0)
                w.println();
            w.print(indents);
            w.print(']');
        } else if (node.isObject()) {
            boolean first = true;
            w.print('{');
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                if (!first)
                    w.print(',');
                else
                    first = false;
                printJsonNode(w, entry.getValue(), entry.getKey(), indent, level + 1);
            }
            if (indent != 0)
                w.println();
            w.print(indents);
            w.print('}');
        } else if (node.isNull()) {
            // null prints as the literal and text as a quoted string, while numbers and booleans
            // print bare through asText.
            w.print("null");
        } else if (node.isTextual()) {
            writeQuoted(w, node.asText());
        } else
            w.print(node.asText());
    }


    /** Prints the text as a quoted, escaped JSON string. */
    private static void writeQuoted(PrintStream w, String text) {
        // Capacity covers the text and its two quotes; the builder grows if escaping adds
        // characters.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        com.welrovo.jdbc.mongodb.phoenix.api.type.JsonWriter.appendQuoted(sb, text);
        w.print(sb);
    }
}
