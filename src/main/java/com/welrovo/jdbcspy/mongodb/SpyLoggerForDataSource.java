/*
 * Logs DataSource activity to a PrintWriter taken from a DataSource and turns XA values
 * (exceptions, transaction ids, flag sets, error codes) into readable log text. init copies the
 * DataSource's log writer and sets defaults, and configure, reached through the base setOptions,
 * can later replace the writer and the other options from a SpyConfigInterface. The base println
 * and logStackTrace fetch the writer through getWriter on every call, so whatever logWriter holds
 * at that moment decides where output goes. toXAException logs a throwable with the helpers below
 * and either returns it as an XAException or rethrows it.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Provide spy functionality for javax.sql.DataSource and related objects.
 * Writes to the DataSource's log writer unless configured otherwise.
 *
 * @see SpyLoggerForDriver
 */
public class SpyLoggerForDataSource extends SpyLogger {
    private static String footprint = "$Revision$";

    /**
     * Read by getWriter on every log call; while it is null, the base println and logStackTrace
     * write nothing.
     */
    private PrintWriter logWriter; // taken from the DataSource, can be replaced by configure()

    /**
     * Set to true once init has read the DataSource's log writer.
     *
     * @see #init
     */
    public boolean sourceInitialized = false;

    /**
     * After this is constructed the caller must call {@link #init}
     */
    public SpyLoggerForDataSource() {
    }

    public SpyLoggerForDataSource(DataSource target) {
        // Initialises at once, so sourceInitialized is already set when construction returns
        // normally.
        init(target);
    }

    /**
     * Set some variables related to the DataSource and the Spy
     */
    public void init(DataSource target) {
        try {
            // If getLogWriter throws, every assignment below is skipped, the exception is
            // swallowed and sourceInitialized stays false.
            logWriter = target.getLogWriter();
            // The base println truncates only when this is above zero, so zero keeps whole lines.
            maxMessageLength = 0; // unlimited
            includeThreadName = true;

            spyStreams = false;
            spyLobs = false;
            logStreamData = false;
            // Set last, so it is true only when every step above has completed.
            sourceInitialized = true;
        } catch (SQLException e) {
        }
    }

    /**
     * Set configuration properties.
     */
    @Override
    protected void configure(SpyConfigInterface config) {

        // The configured writer replaces the DataSource's writer unconditionally; if the config
        // gives null, getWriter returns null and nothing is logged.
        logWriter = config.getLogWriter();
        includeTimestamp = config.isTimestampEnabled();
        Integer logInputStream = config.getLogInputStream();
        // Code 1 spies on streams and logs their data, 2 turns both off, 3 spies without logging
        // data; null or any other value keeps the current settings.
        if (logInputStream != null)
            switch (logInputStream) {
                case 1:
                    spyStreams = true;
                    logStreamData = true;
                    break;
                case 2:
                    spyStreams = false;
                    logStreamData = false;
                    break;
                case 3:
                    spyStreams = true;
                    logStreamData = false;
                    break;
                default:
                    break;
            }

        Integer logLobs = config.getLogLobs();
        // Code 1 enables LOB wrapping and 2 disables it; null or other values leave spyLobs as it
        // was.
        if (logLobs != null)
            switch (logLobs) {
                case 1:
                    spyLobs = true;
                    break;
                case 2:
                    spyLobs = false;
                    break;
                default:
                    break;
            }

        // Overwritten on every configure, unlike the stream and LOB settings, which keep their
        // value when unset.
        includeThreadName = config.isLogThreadName();
        Integer integer = config.getLineLimit();
        // A null limit keeps the previous value; a negative one is clamped, so a limit of -5
        // becomes 0 and lines are not truncated.
        if (integer != null)
            maxMessageLength = integer.intValue();
        if (maxMessageLength < 0)
            maxMessageLength = 0;
    }


    /**
     * Returns the writer taken from the DataSource or the configuration.
     *
     * @see #logWriter
     */
    @Override
    protected final PrintWriter getWriter() {
        // No fallback writer here, so logging depends entirely on init or configure having
        // supplied one.
        return logWriter;
    }

    /**
     * No-op.
     */
    @Override
    final void onInit() {
    }

    /**
     * No-op.
     */
    @Override
    final void onClose() {
    }

    /**
     * Logs the given throwable and returns it as an XAException. RuntimeExceptions and Errors
     * are logged and rethrown; other exceptions are wrapped with error code XAER_RMERR.
     */
    public final XAException toXAException(Throwable t) {
        if (t instanceof XAException) {
            logXAException((XAException) t);
            // The trace is logged before fillInStackTrace replaces it with this call site, so the
            // log shows where the exception was first raised.
            logStackTrace(t);
            return (XAException) t.fillInStackTrace();
        } else if (t instanceof RuntimeException) {
            println("***" + t.toString() + "***");
            logStackTrace(t);
            // Unchecked throwables are logged and then thrown, not returned, so callers receive a
            // return value only for checked exceptions.
            throw (RuntimeException) t.fillInStackTrace();
        } else if (t instanceof Error) {
            println("***" + t.toString() + "***");
            logStackTrace(t);
            throw (Error) t.fillInStackTrace();
        }
        // Any other exception is wrapped in a new XAException
        XAException xaex = new XAException(t.toString());
        // The wrapper carries only the original's toString text; the original's trace is written
        // to the log by the call below.
        xaex.errorCode = XAException.XAER_RMERR; // this is a -3
        logXAException(xaex);
        logStackTrace(t);
        return xaex;
    }

    private void logXAException(XAException xaex) {
        // For a wrapped exception this gives a line like "*** XAException <text> -3=XAER_RMERR
        // ***".
        String msg =
                "*** XAException " + xaex + " "
                        + errorCodeToString(xaex.errorCode)
                        + " ***"
                ;
        println(msg);
    }

    /**
     * Produces "formatId-globalIdHex-branchHex"; toHex converts every byte while maxMessageLength
     * is 0, but with a limit of 100 an 8-byte id gives min(8/2, 100/2) = 4 bytes, or 8 hex digits.
     */
    final String xidToString(Xid x) {
        StringBuilder sb = new StringBuilder();

        sb.append(x.getFormatId());
        sb.append("-");
        sb.append(toHex(x.getGlobalTransactionId()));
        sb.append("-");
        sb.append(toHex(x.getBranchQualifier()));

        return sb.toString();
    }

    final String flagsToString(int flags) {
        // The text starts with the decimal value and '=' so the raw flags stay visible next to the
        // names.
        StringBuilder sb = new StringBuilder(flags + "=");
        if (flags == XAResource.TMNOFLAGS) {
            sb.append("TMNOFLAGS");
            return sb.toString();
        }
        // Tracks whether a name has been written so that commas go only between names; for
        // example, TMONEPHASE together with TMSUCCESS gives "1140850688=TMONEPHASE,TMSUCCESS", in
        // the order the checks appear.
        boolean firstOut = false;
        if ((flags & 1L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMREGISTER");
            firstOut = true;
        }
        if ((flags & 2L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMNOMIGRATE");
            firstOut = true;
        }
        if ((flags & 4L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMUSEASYNC");
            firstOut = true;
        }
        if ((flags & 0x80000000L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMASYNC");
            firstOut = true;
        }
        if ((flags & XAResource.TMONEPHASE) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMONEPHASE");
            firstOut = true;
        }
        if ((flags & XAResource.TMFAIL) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMFAIL");
            firstOut = true;
        }
        if ((flags & 0x10000000L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMNOWAIT");
            firstOut = true;
        }
        if ((flags & XAResource.TMRESUME) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMRESUME");
            firstOut = true;
        }
        if ((flags & XAResource.TMSUCCESS) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMSUCCESS");
            firstOut = true;
        }
        if ((flags & XAResource.TMSUSPEND) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMSUSPEND");
            firstOut = true;
        }
        if ((flags & XAResource.TMSTARTRSCAN) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMSTARTRSCAN");
            firstOut = true;
        }
        if ((flags & XAResource.TMENDRSCAN) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMENDRSCAN");
            firstOut = true;
        }
        if ((flags & 0x400000L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMMULTIPLE");
            firstOut = true;
        }
        if ((flags & XAResource.TMJOIN) != 0) {
            if (firstOut) sb.append(',');
            sb.append("TMJOIN");
            firstOut = true;
        }
        if ((flags & 0x100000L) != 0L) {
            if (firstOut) sb.append(',');
            sb.append("TMMIGRATE");
            firstOut = true;
        }

        // A value whose bits match none of the checks yields just the number and '=' with no
        // names.
        return sb.toString();
    }

    final String errorCodeToString(int cc) {
        // Each case returns at once, so the switch needs no breaks; the XA error, status and
        // rollback codes are separate values, so each code matches at most one case.
        switch (cc) {
            // XA resource errors
            case XAException.XAER_OUTSIDE:
                return cc + "=XAER_OUTSIDE";
            case XAException.XAER_DUPID:
                return cc + "=XAER_DUPID";
            case XAException.XAER_RMFAIL:
                return cc + "=XAER_RMFAIL";
            case XAException.XAER_PROTO:
                return cc + "=XAER_PROTO";
            case XAException.XAER_INVAL:
                return cc + "=XAER_INVAL";
            case XAException.XAER_NOTA:
                return cc + "=XAER_NOTA";
            case XAException.XAER_RMERR:
                return cc + "=XAER_RMERR";
            case XAException.XAER_ASYNC:
                return cc + "=XAER_ASYNC";

            case XAResource.XA_OK:
                return cc + "=XA_OK";
            case XAException.XA_RDONLY:
                return cc + "=XA_RDONLY";
            case XAException.XA_RETRY:
                return cc + "=XA_RETRY";
            case XAException.XA_HEURMIX:
                return cc + "=XA_HEURMIX";
            case XAException.XA_HEURRB:
                return cc + "=XA_HEURRB";
            case XAException.XA_HEURCOM:
                return cc + "=XA_HEURCOM";
            case XAException.XA_HEURHAZ:
                return cc + "=XA_HEURHAZ";
            case XAException.XA_NOMIGRATE:
                return cc + "=XA_NOMIGRATE";

                // Rollback codes
            case XAException.XA_RBROLLBACK:
                return cc + "=XA_RBROLLBACK";
            case XAException.XA_RBCOMMFAIL:
                return cc + "=XA_RBCOMMFAIL";
            case XAException.XA_RBDEADLOCK:
                return cc + "=XA_RBDEADLOCK";
            case XAException.XA_RBINTEGRITY:
                return cc + "=XA_RBINTEGRITY";
            case XAException.XA_RBOTHER:
                return cc + "=XA_RBOTHER";
            case XAException.XA_RBPROTO:
                return cc + "=XA_RBPROTO";
            case XAException.XA_RBTIMEOUT:
                return cc + "=XA_RBTIMEOUT";
            case XAException.XA_RBTRANSIENT:
                return cc + "=XA_RBTRANSIENT";
        }
        // Codes matched by no case still keep their number, for example 99 gives "99=Unknown".
        return cc + "=Unknown";
    }

}
