/*
 * Holds the destination and timestamp setting of the spy log and turns failures into logged SQL or
 * XA exceptions; setOptions may switch the destination from standard output to an appended UTF-8
 * file, and every line goes through the synchronized println. The remaining methods render XA
 * identifiers, flags and prepare results as readable text for log lines.
 */
package com.welrovo.jdbcspy.dynamics365;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy log. Options (from SpyAttributes): log=(file)PATH appends to a file,
 * log=System.out writes to standard output (the default); timestamp=yes puts the time before each
 * line.
 */
public class SpyLogger {
    /**
     * Autoflush is on, so each println reaches standard output at once; setOptions replaces this
     * writer when a file is chosen.
     */
    private PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
    private boolean timestamp;

    public void setOptions(Properties options) {
        String log = options.getProperty("log");
        if (log != null && log.startsWith("(file)")) {
            try {
                // substring(6) drops the six-character "(file)" prefix, so "(file)spy.log" appends
                // to spy.log; if the file cannot be opened, the message goes to the previous
                // destination, which is kept.
                out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(log.substring(6), true), StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                println("spy: cannot open " + log.substring(6) + ": " + e.getMessage());
            }
        }
        // Read on every setOptions call, so options without timestamp=yes switch timestamps off;
        // the comparison ignores case.
        timestamp = "yes".equalsIgnoreCase(options.getProperty("timestamp"));
    }

    public synchronized void println(String message) {
        // The time is put before the whole message, leading newline included, so for call lines it
        // sits alone on the line above the call.
        out.println(timestamp ? new java.sql.Timestamp(System.currentTimeMillis()) + " " + message : message);
    }

    /** Logs a failure and answers it as an SQLException. */
    public SQLException sqlException(Throwable t) {
        // Other throwables become an SQLException with SQLState HY000 and the original as cause;
        // their error code is 0.
        SQLException e = t instanceof SQLException ? (SQLException) t : new SQLException(t.getMessage(), "HY000", t);
        println("*** " + e.getClass().getName() + ": " + e.getMessage() + " (SQLState " + e.getSQLState() + ", code " + e.getErrorCode() + ")");
        return e;
    }

    /** Logs a failure and answers it as an XAException. */
    public XAException xaException(Throwable t) {
        XAException e;
        if (t instanceof XAException) {
            e = (XAException) t;
        } else {
            e = new XAException(t.getMessage());
            // A failure that is not already an XAException is reported with the generic
            // resource-manager error code.
            e.errorCode = XAException.XAER_RMERR;
            e.initCause(t);
        }
        println("*** XAException: " + e.getMessage() + " (errorCode " + e.errorCode + ")");
        return e;
    }

    public String formatXid(Xid xid) {
        if (xid == null) {
            return "null";
        }
        return "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + hex(xid.getGlobalTransactionId()) + ", bqual=" + hex(xid.getBranchQualifier()) + "]";
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        if (b != null) {
            for (byte x : b) {
                // Two lowercase hex digits per byte, e.g. bytes 10 and -1 give "0aff"; a null
                // array gives an empty string.
                s.append(String.format("%02x", x));
            }
        }
        return s.toString();
    }

    public String flagsToString(int flags) {
        if (flags == XAResource.TMNOFLAGS) {
            return "TMNOFLAGS";
        }
        StringBuilder s = new StringBuilder();
        int[] bits = {XAResource.TMJOIN, XAResource.TMRESUME, XAResource.TMSUCCESS, XAResource.TMFAIL, XAResource.TMSUSPEND,
                XAResource.TMSTARTRSCAN, XAResource.TMENDRSCAN, XAResource.TMONEPHASE};
        String[] names = {"TMJOIN", "TMRESUME", "TMSUCCESS", "TMFAIL", "TMSUSPEND", "TMSTARTRSCAN", "TMENDRSCAN", "TMONEPHASE"};
        for (int i = 0; i < bits.length; i++) {
            // Names of the set bits are joined with "|" in table order; bits not in the table are
            // left out unless no listed bit is set, in which case the decimal value is returned.
            if ((flags & bits[i]) != 0) {
                s.append(s.length() == 0 ? "" : "|").append(names[i]);
            }
        }
        return s.length() == 0 ? String.valueOf(flags) : s.toString();
    }

    public String prepareResultToString(int result) {
        return result == XAResource.XA_OK ? "XA_OK" : result == XAResource.XA_RDONLY ? "XA_RDONLY" : String.valueOf(result);
    }
}
