package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.HsqlDateTime;
import org.hsqldb.HsqlException;

/**
 * Date and timestamp literals as the engine reads and writes them.
 */
public final class SqlFormatter {

    private SqlFormatter() {
    }

    /**
     * Seconds since the epoch of a DATE literal, yyyy-mm-dd, read in the JVM's time zone.
     *
     * @throws SqlException when the text is no date
     */
    public static long parseDate(String text) {
        try {
            return HsqlDateTime.getDateSeconds(text);
        } catch (HsqlException e) {
            throw new SqlException(e);
        }
    }

    /** the TIMESTAMP literal text, yyyy-mm-dd hh:mm:ss, of milliseconds since the epoch */
    public static String formatTimestamp(long millis) {
        // The text is produced by HsqlDateTime.
        return HsqlDateTime.getTimestampString(millis);
    }
}
