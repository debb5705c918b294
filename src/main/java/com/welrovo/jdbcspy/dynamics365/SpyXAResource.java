/*
 * Logs each XAResource method call and forwards it to the wrapped resource. Each call writes a
 * header line naming this wrapper and the method, one line per argument, then makes the real call
 * and writes an OK line with any result. A Throwable from the real resource goes to
 * spyLogger.xaException, and the exception that returns is thrown, so an OK line is written only
 * after the real call returns. Instances are numbered from a static counter so that log lines from
 * different resources can be told apart. SpyXAConnection builds one around each resource its
 * wrapped connection returns.
 */
package com.welrovo.jdbcspy.dynamics365;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class SpyXAResource implements XAResource
{
    private static String footprint = "$Revision$";

    private XAResource realXAResource;
    private SpyLoggerForDataSource spyLogger;
    /**
     * Set once in the constructor from the shared counter and shown by toString in every header
     * line.
     */
    private int id;

    public SpyXAResource(XAResource realXAResource, SpyLoggerForDataSource spyLogger)
    {
        this.realXAResource = realXAResource;
        this.spyLogger = spyLogger;
        // Pre-increment makes the first instance 1, the second 2, and so on.
        this.id = ++Id;
    }

    // interface methods

    public void commit(Xid xid, boolean onePhase) throws XAException
    {
        spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
        // The Xid is written through spyLogger.formatXid rather than through its own toString.
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        spyLogger.println("onePhase = " + onePhase);
        try {
            realXAResource.commit(xid, onePhase);
        } catch (Throwable t) {
            // Catching Throwable means runtime exceptions and errors from the real resource also
            // leave as an XAException built by spyLogger.
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK");
    }

    public void end(Xid xid, int flags) throws XAException
    {
        spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        // Flag bits are logged in the form given by spyLogger.flagsToString, and the raw int is
        // passed on unchanged.
        spyLogger.println("flags = " + spyLogger.flagsToString(flags));
        try {
            realXAResource.end(xid, flags);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK");
    }

    public void forget(Xid xid) throws XAException
    {
        spyLogger.println("\n" + this + ".forget(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        try {
            realXAResource.forget(xid);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK");
    }

    public int getTransactionTimeout() throws XAException
    {
        spyLogger.println("\n" + this + ".getTransactionTimeout()");
        int timeout;
        try {
            timeout = realXAResource.getTransactionTimeout();
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK (" + timeout + ")");
        return timeout;
    }

    public int prepare(Xid xid) throws XAException
    {
        spyLogger.println("\n" + this + ".prepare(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        int result;
        try {
            result = realXAResource.prepare(xid);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        // The decoded prepare vote appears only in the log, and the caller gets the real int
        // result unchanged.
        spyLogger.println("OK (" + spyLogger.prepareResultToString(result) + ")");
        return result;
    }

    public Xid[] recover(int flag) throws XAException
    {
        spyLogger.println("\n" + this + ".recover(int flag)");
        spyLogger.println("flag = " + spyLogger.flagsToString(flag));
        Xid[] result;
        try {
            result = realXAResource.recover(flag);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        // A null result is logged and returned as it is, before the loop, which would otherwise
        // fail on result.length.
        if (result == null) {
            spyLogger.println("OK (null)");
            return null;
        }
        else {
            // Logs one line per recovered Xid, so an empty array logs none and then OK (Xid[0]).
            for (int i = 0; i < result.length; i++)
                spyLogger.println("==> " + spyLogger.formatXid(result[i]));
            spyLogger.println("OK (Xid[" + result.length + "])");
            return result;
        }
    }

    public void rollback(Xid xid) throws XAException
    {
        spyLogger.println("\n" + this + ".rollback(Xid xid)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        try {
            realXAResource.rollback(xid);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK");
    }

    public boolean setTransactionTimeout(int seconds) throws XAException
    {
        spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
        spyLogger.println("seconds = " + seconds);
        boolean result;
        try {
            result = realXAResource.setTransactionTimeout(seconds);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public void start(Xid xid, int flags) throws XAException
    {
        spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
        spyLogger.println("xid = " + spyLogger.formatXid(xid));
        spyLogger.println("flags = " + spyLogger.flagsToString(flags));
        try {
            realXAResource.start(xid, flags);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK");
    }

    public boolean isSameRM(XAResource xares) throws XAException
    {
        spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
        spyLogger.println("xares = " + xares);
        boolean result;
        try {
            // Another spy wrapper is unwrapped so the real resource is compared against the other
            // real resource, not against the wrapper. Two SpyXAResource objects around one real
            // resource therefore pass the same real object to isSameRM. The log line above still
            // shows the wrapper name, such as XAResource[2].
            if (xares instanceof SpyXAResource)
                xares = ((SpyXAResource)xares).realXAResource;
            result = realXAResource.isSameRM(xares);
        } catch (Throwable t) {
            throw spyLogger.xaException(t);
        }
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public final String toString()
    {
        return "XAResource[" + id + "]";
    }

    private static int Id = 0;

} // class SpyXAResource
