package com.welrovo.jdbcspy.mongodb;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Base class for spy loggers. Formats and writes spy messages, exceptions and warnings,
 * and wraps streams and LOBs in spy classes when configured to do so.
 */
public abstract class SpyLogger {
    private static String footprint = "$Revision$";

    /**
     * Spy on InputStream and Reader objects?
     */
    public boolean spyStreams;

    /**
     * Log stream data?
     */
    public boolean logStreamData;

    /**
     * Spy on Blob and Clob objects?
     */
    public boolean spyLobs;

    /**
     * How long (how many characters) a message line can be. Zero means unlimited.
     */
    protected int maxMessageLength;

    /**
     * Log thread name?
     */
    protected boolean includeThreadName;

    /**
     * Log timestamp?
     */
    protected boolean includeTimestamp = true;

    /**
     * Primary switch for log output. If this is false, we do not print anything.
     */
    boolean enabled = true;

    /** Initialization hook. */
    abstract void onInit();

    /** Close hook. */
    abstract void onClose();

    /**
     * Children must implement this method to return a PrintWriter to which messages will be written.
     */
    protected abstract PrintWriter getWriter();

    /**
     * Writes a message prefixed with "spy", the optional thread name and the optional timestamp.
     * Truncates the line to maxMessageLength if that is set.
     */
    public final void println(String s) {

        // Both switches are checked before anything is formatted. With logging disabled or no
        // writer, the call returns without output, so a subclass can silence logging by returning
        // null from getWriter.
        if (!enabled) return;
        PrintWriter writer = getWriter();
        if (writer == null) return;
        String threadName = "";
        if (includeThreadName) {
            threadName = "(" + Thread.currentThread().getName() + ")";
        }
        StringBuilder dateSb = new StringBuilder(25);
        appendTimestamp(dateSb);

        // A leading newline is kept in front of the prefix.
        String prefix = null;
        // The newline is moved ahead of the prefix so the message starts on a fresh line with its
        // prefix. For example, "\nfoo" becomes a line break followed by "spy>> foo" when thread
        // name and timestamp are off.
        if (s.startsWith("\n")) {
            s = s.substring(1);
            prefix = "\nspy" + threadName + dateSb + ">> ";
        } else {
            prefix = "spy" + threadName + dateSb + ">> ";
        }
        s = prefix + s;

        // A zero or negative limit disables truncation. The limit counts the whole line including
        // the prefix, and a cut line ends in "..".
        if (maxMessageLength > 0 && s.length() > maxMessageLength) {
            String truncated = s.substring(0, maxMessageLength - 1);
            s = truncated + "..";
        }
        writer.println(s);
        writer.flush();
    }

    private void appendTimestamp(StringBuilder buffer) {
        if (!includeTimestamp) return;
        // A new formatter is made on each call because SimpleDateFormat instances are not safe to
        // share between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'('yyyy-MM-dd'T'HH:mm:ss.SSS')'");
        buffer.append(dateFormat.format(System.currentTimeMillis()));
    }

    /**
     * Logs the given throwable and returns it as an SQLException. If this is a BatchUpdateException the
     * update counts are included. RuntimeExceptions and Errors are logged and rethrown.
     */
    public final SQLException sqlException(Throwable throwable) {
        SQLException sqlEx = null;
        if (throwable instanceof SQLException) {
            sqlEx = (SQLException) throwable;
            logSqlExceptions(sqlEx);
            logStackTrace(throwable);
            // The exception is logged first with its own stack trace. fillInStackTrace then resets
            // its trace to this point before it is returned.
            return (SQLException) sqlEx.fillInStackTrace();
        } else if (throwable instanceof RuntimeException) {
            // RuntimeExceptions and Errors never return from this method. They are logged and
            // rethrown with their type unchanged.
            println("***" + throwable.toString() + "***");
            logStackTrace(throwable);
            throw (RuntimeException) throwable.fillInStackTrace();
        } else if (throwable instanceof Error) {
            println("***" + throwable.toString() + "***");
            logStackTrace(throwable);
            throw (Error) throwable.fillInStackTrace();
        }
        // Any other exception is wrapped in a new SQLException
        sqlEx = new SQLException(throwable.toString());
        // Only the message text of a checked non-SQL exception goes into the new SQLException. The
        // stack trace logged below is the one from the original throwable.
        logSqlExceptions(sqlEx);
        logStackTrace(throwable);
        return sqlEx;
    }

    /**
     * Logs each SQLException in the chain.
     */
    final void logSqlExceptions(SQLException sqlEx) {
        // Walks the getNextException chain and logs one line per exception. A null argument logs
        // nothing.
        while (sqlEx != null) {
            if (sqlEx instanceof BatchUpdateException) {
                BatchUpdateException bue = (BatchUpdateException) sqlEx;
                println(sqlEx + " getUpdateCounts()="
                        + intArrayToString(bue.getUpdateCounts())
                        + " ErrorCode=" + sqlEx.getErrorCode() + " SQLState=" + sqlEx.getSQLState()
                );
            } else {
                println(sqlEx + " ErrorCode=" + sqlEx.getErrorCode() + " SQLState=" + sqlEx.getSQLState());
            }
            sqlEx = sqlEx.getNextException();
        }
    }

    /**
     * Prints a stack trace if logging is enabled and a writer is available.
     */
    final void logStackTrace(Throwable ex) {
        if (!enabled) return;
        PrintWriter writer = getWriter();
        if (writer != null) {
            ex.printStackTrace(writer);
            writer.flush();
        }
    }

    /**
     * Print each warning in the chain.
     */
    final void logWarnings(SQLWarning warning) {
        while (warning != null) {
            println(warning.toString());
            warning = warning.getNextWarning();
        }
    }

    /**
     * Set configuration properties.
     *
     * @see SpyConfig
     */
    public void setOptions(Properties properties) {
        // Any failure while building or applying the configuration is swallowed, so settings
        // applied before the failure stay in effect.
        try {
            SpyConfigInterface config = new SpyConfig();
            config.setProperties(properties);
            configure(config);
        } catch (Exception e) {
        } // ignore
    }

    /**
     * Return a spy wrapper for an InputStream, Reader, Blob or Clob if spying on it is enabled,
     * otherwise the object itself.
     */
    final Object wrapIfEnabled(Object x) {
        if (x instanceof InputStream) {
            if (spyStreams && !(x instanceof SpyInputStream)) x = new SpyInputStream((InputStream) x, this);
        } else if (x instanceof Reader) {
            if (spyStreams && !(x instanceof SpyInputStream)) x = new SpyReader((Reader) x, this);
        } else if (x instanceof Blob) {
            if (spyLobs && !(x instanceof SpyInputStream)) x = new SpyBlob((Blob) x, this);
        } else if (x instanceof Clob) {
            if (spyLobs && !(x instanceof SpyInputStream)) x = new SpyClob((Clob) x, this);
        }
        return x;
    }

    /**
     * Like wrapIfEnabled, but wraps without checking whether the object is already a spy.
     */
    final Object wrapAlways(Object x) {
        // An object that is already a spy gets a second wrapper here.
        if (x instanceof InputStream) {
            if (spyStreams) x = new SpyInputStream((InputStream) x, this);
        } else if (x instanceof Reader) {
            if (spyStreams) x = new SpyReader((Reader) x, this);
        } else if (x instanceof Blob) {
            if (spyLobs) x = new SpyBlob((Blob) x, this);
        } else if (x instanceof Clob) {
            if (spyLobs) x = new SpyClob((Clob) x, this);
        }
        return x;
    }

    /**
     * Writes a byte array for the log as hexadecimal digits, for example "[0A1F]"; null gives
     * "null".
     */
    public final String bytesToString(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder(bytes.length * 2 + 2);
        sb.append('[');
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.append(']').toString().toUpperCase();
    }

    /**
     * Subclasses should implement this method.
     */
    protected abstract void configure(SpyConfigInterface config);

    // ===============================================================
    // ======== Utility Routines

    private final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Converts a byte array to a Hex string.
     */
    final String toHex(byte[] bytes) {
        if (bytes == null) return "null";
        int loopcnt = bytes.length;
        // With a line limit, at most half the array and at most half the limit are converted. For
        // example, 10 bytes with a limit of 100 give min(5, 50) = 5 bytes, which is 10 hex digits.
        // A zero limit converts every byte.
        if (maxMessageLength != 0) {
            loopcnt = Math.min(loopcnt / 2, maxMessageLength / 2);
        }
        StringBuilder sb = new StringBuilder(loopcnt * 2);
        for (int ix = 0; ix < loopcnt; ix++) {
            // The mask after the shift undoes sign extension of negative bytes. Byte -1 gives (-1
            // >> 4) & 0x0f = 15 and -1 & 0x0f = 15, so it prints "FF".
            sb.append(hexDigits[(bytes[ix] >> 4) & 0x0f]);
            sb.append(hexDigits[bytes[ix] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Format an int array as {a,b,c}.
     */
    final String intArrayToString(int[] a) {
        if (a == null) return "null";
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        int len = a.length;
        // An empty array gives lastix = -1, so no elements are written and the result is "{}".
        // Commas go only between elements, as in {1,2,3}.
        int lastix = len - 1;
        for (int ix = 0; ix < len; ++ix) {
            sb.append(a[ix]);
            if (ix < lastix) sb.append(',');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Format a Java array of String values
     */
    final String stringArrayToString(String[] a) {
        if (a == null) return "null";
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        int len = a.length;
        int lastix = len - 1;
        for (int ix = 0; ix < len; ++ix) {
            sb.append(a[ix]);
            if (ix < lastix) sb.append(',');
        }
        sb.append('}');
        return sb.toString();
    }

}
