/*
 * Writes spy log lines to one PrintWriter fixed at construction, and fromAttributes picks that
 * writer from a semicolon-separated attribute string. println is synchronized and flushes after
 * each line, so lines from concurrent callers do not interleave within a line. The other methods
 * log a failure and return it as an SQLException or an XAException. They also render XA ids, flags
 * and prepare votes as text.
 */
package com.welrovo.jdbcspy.ddcloud;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy log of a data source's connections: each call, its arguments and its outcome.
 * The spy attributes say where: log=System.out, or log=(file)path; without one the data source's
 * log writer is used.
 */
public class SpyLoggerForDataSource
{
    private final PrintWriter out;

    public SpyLoggerForDataSource(PrintWriter out)
    {
        this.out = out;
    }

    /** A logger for spy attributes such as "log=(file)/tmp/spy.log;timestamp=yes". */
    public static SpyLoggerForDataSource fromAttributes(String attributes, PrintWriter logWriter)
    {
        // Only the last log attribute counts, and other attributes such as timestamp are ignored.
        // The key is compared without regard to case and surrounding spaces.
        String log = null;
        // One leading "(" and one trailing ")" are stripped first, so "(log=System.out)" parses
        // like "log=System.out". A null attributes string throws NullPointerException here.
        for (String attribute : attributes.replaceAll("^\\(|\\)$", "").split(";")) {
            int eq = attribute.indexOf('=');
            if (eq > 0 && attribute.substring(0, eq).trim().equalsIgnoreCase("log"))
                log = attribute.substring(eq + 1).trim();
        }
        if (log != null && log.equalsIgnoreCase("System.out"))
            return new SpyLoggerForDataSource(new PrintWriter(System.out, true));
        // The (file) prefix is matched without regard to case. The path after its six characters
        // is opened for appending, and the writer flushes automatically, so "(file)/tmp/spy.log"
        // opens /tmp/spy.log.
        if (log != null && log.toLowerCase().startsWith("(file)")) {
            try {
                return new SpyLoggerForDataSource(new PrintWriter(new FileWriter(log.substring(6), true), true));
            }
            catch (IOException e) {
                // A file that cannot be opened is reported as an IllegalArgumentException, not an
                // SQLException, with the IOException as its cause.
                throw new IllegalArgumentException("Cannot open the spy log " + log.substring(6), e);
            }
        }
        // The data source's writer is used when there is no log attribute or its value is not
        // recognized. If that writer is null too, no logger is made and the caller gets null.
        return logWriter == null ? null : new SpyLoggerForDataSource(logWriter);
    }

    public synchronized void println(String text)
    {
        out.println(text);
        out.flush();
    }

    /** Logs an exception of a call and returns it as an SQLException. */
    public SQLException sqlException(Throwable e)
    {
        println("*** " + e);
        if (e instanceof SQLException)
            return (SQLException) e;
        // A non-SQL failure keeps its toString as the message, with SQL state HY000 and the
        // original exception as its cause.
        return new SQLException(e.toString(), "HY000", e);
    }

    /** Logs an exception of an XA call and returns it as an XAException. */
    public XAException xaException(Throwable e)
    {
        println("*** " + e);
        if (e instanceof XAException)
            return (XAException) e;
        // A non-XA failure becomes an XAException with the resource-manager error code XAER_RMERR
        // and the original exception as its cause.
        XAException xa = new XAException(XAException.XAER_RMERR);
        xa.initCause(e);
        return xa;
    }

    public String xidToString(Xid xid)
    {
        if (xid == null)
            return "null";
        return "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + hex(xid.getGlobalTransactionId()) + ", bqual=" + hex(xid.getBranchQualifier()) + "]";
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder s = new StringBuilder();
        if (bytes != null)
            for (byte b : bytes)
                s.append(String.format("%02X", b & 0xFF));
        return s.toString();
    }

    public String flagsToString(int flags)
    {
        // TMNOFLAGS is zero, so it is answered here before the loop, which tests single bits.
        if (flags == XAResource.TMNOFLAGS)
            return "TMNOFLAGS";
        StringBuilder s = new StringBuilder();
        int[] values = { XAResource.TMJOIN, XAResource.TMRESUME, XAResource.TMSUCCESS, XAResource.TMFAIL, XAResource.TMSUSPEND, XAResource.TMSTARTRSCAN, XAResource.TMENDRSCAN, XAResource.TMONEPHASE };
        String[] names = { "TMJOIN", "TMRESUME", "TMSUCCESS", "TMFAIL", "TMSUSPEND", "TMSTARTRSCAN", "TMENDRSCAN", "TMONEPHASE" };
        for (int i = 0; i < values.length; i++) {
            // Set flags are named in the table's order and joined with |. For example, TMJOIN
            // together with TMONEPHASE gives "TMJOIN|TMONEPHASE".
            if ((flags & values[i]) != 0) {
                if (s.length() > 0)
                    s.append('|');
                s.append(names[i]);
            }
        }
        // A non-zero value that has none of the known bits is printed as a decimal number.
        return s.length() == 0 ? Integer.toString(flags) : s.toString();
    }

    public String prepareResultToString(int result)
    {
        // Votes other than XA_OK and XA_RDONLY are printed as their numbers.
        switch (result) {
        case XAResource.XA_OK:
            return "XA_OK";
        case XAResource.XA_RDONLY:
            return "XA_RDONLY";
        default:
            return Integer.toString(result);
        }
    }
}
