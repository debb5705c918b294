/*
 * Wraps an XAResource and logs each XA call made through it. Every method follows one pattern:
 * print the call and its arguments, then delegate to the wrapped resource. Any Throwable is turned
 * into an XAException through the shared logger and rethrown; on success the method prints OK with
 * the result. Xids, flags and prepare results are printed through the logger's format helpers, and
 * toString supplies the XAResource[n] label that begins each logged call.
 */
package com.welrovo.jdbcspy.postgresql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * SpyXAResource
 * An implementation of a javax.transaction.xa.XAResource interface for spying on database access
 *
 */
public class SpyXAResource implements XAResource {
    private static String footprint = "$Revision$";

    /**
     * The delegate that every XA operation reaches; isSameRM unwraps its argument so it can
     * compare against this as well.
     */
    private XAResource realXAResource;

    private SpyLoggerForDataSource spyLogger;

    /**
     * Numbered from the static counter at the end of the class, so the first resource created
     * prints as XAResource[1].
     */
    private int id;

    public SpyXAResource(XAResource realxaresource, SpyLoggerForDataSource spylogger) {
        realXAResource = realxaresource;
        spyLogger = spylogger;
        id = ++Id;
    }

    @Override
    public void commit(Xid xid, boolean onePhase) throws XAException {
        spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        spyLogger.println("onePhase = " + onePhase);
        try {
            realXAResource.commit(xid, onePhase);
        } catch (Throwable e) {
            // Catching Throwable means runtime errors from the delegate also leave as XAException,
            // the only checked type the interface allows; the OK line is then never printed.
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK");
    }

    @Override
    public void end(Xid xid, int flags) throws XAException {
        spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        // Flags are printed in the form formatXAFlags gives them, the same way as in start and
        // recover.
        spyLogger.println("flags = " + spyLogger.formatXAFlags(flags));
        try {
            realXAResource.end(xid, flags);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK");
    }

    @Override
    public void forget(Xid xid) throws XAException {
        spyLogger.println("\n" + this + ".forget(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        try {
            realXAResource.forget(xid);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK");
    }

    @Override
    public int getTransactionTimeout() throws XAException {
        int txtimeout;

        spyLogger.println("\n" + this + ".getTransactionTimeout()");
        try {
            txtimeout = realXAResource.getTransactionTimeout();
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK (" + txtimeout + ")");

        return txtimeout;
    }

    @Override
    public int prepare(Xid xid) throws XAException {
        int preparerc;

        spyLogger.println("\n" + this + ".prepare(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        try {
            preparerc = realXAResource.prepare(xid);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        // The raw int is returned unchanged; only the logged text is formatted.
        spyLogger.println("OK (" + spyLogger.formatPrepareResult(preparerc) + ")");

        return preparerc;
    }

    @Override
    public Xid[] recover(int flag) throws XAException {
        Xid xids[];

        spyLogger.println("\n" + this + ".recover(int flag)");
        spyLogger.println("flag = " + spyLogger.formatXAFlags(flag));
        try {
            xids = realXAResource.recover(flag);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        // A null array from the delegate is passed on as null rather than replaced with an empty
        // array.
        if (xids == null) {
            spyLogger.println("OK (null)");
        } else {
            // Each recovered Xid gets its own log line before the count, e.g. two Xids print two
            // ==> lines and then OK (Xid[2]).
            for (int i = 0; i < xids.length; i++) {
                spyLogger.println("==> " + spyLogger.formatXid(xids[i]));
            }
            spyLogger.println("OK (Xid[" + xids.length + "])");
        }

        return xids;
    }

    @Override
    public void rollback(Xid xid) throws XAException {
        spyLogger.println("\n" + this + ".rollback(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        try {
            realXAResource.rollback(xid);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK");

    }

    @Override
    public boolean setTransactionTimeout(int seconds) throws XAException {
        boolean timeoutset;

        spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
        // The timeout is logged in seconds as passed, and the delegate's boolean result is echoed
        // in the OK line.
        spyLogger.println("seconds = " + seconds);
        try {
            timeoutset = realXAResource.setTransactionTimeout(seconds);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK (" + timeoutset + ")");

        return timeoutset;
    }

    @Override
    public void start(Xid xid, int flags) throws XAException {
        spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        spyLogger.println("flags = " + spyLogger.formatXAFlags(flags));
        try {
            realXAResource.start(xid, flags);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK");
    }

    /**
     * Unwraps a SpyXAResource argument before comparing resource managers.
     */
    @Override
    public boolean isSameRM(XAResource xares) throws XAException {
        boolean sameRM;

        spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
        // The argument is logged as given, before unwrapping, so a spy argument shows up as
        // XAResource[n].
        spyLogger.println("xares = " + xares);
        try {
            // The delegate receives the real resource rather than the wrapper, so two spies
            // compare the way their wrapped resources would.
            if (xares instanceof SpyXAResource) {
                xares = ((SpyXAResource) xares).realXAResource;
            }
            sameRM = realXAResource.isSameRM(xares);
        } catch (Throwable e) {
            throw spyLogger.toXAException(e);
        }
        spyLogger.println("OK (" + sameRM + ")");

        return sameRM;
    }

    @Override
    public final String toString() {
        return "XAResource[" + id + "]";
    }

    private static int Id = 0;
}
