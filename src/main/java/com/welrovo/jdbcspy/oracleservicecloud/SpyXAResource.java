/*
 * Logs every XAResource call on a wrapped resource. Each method prints its name and arguments,
 * forwards the call to the delegate, then prints OK with any result. Any Throwable from the
 * delegate goes to the logger, and the exception the logger returns is thrown instead, so a failed
 * call never gets an OK line. Xids, flags and prepare results are printed through the logger's
 * formatting helpers. isSameRM unwraps another spy before comparing, so two wrappers over the same
 * manager still match.
 */
package com.welrovo.jdbcspy.oracleservicecloud;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * SpyXAResource
 */
public class SpyXAResource implements XAResource {

    static private String footprint = "$Revision$";

    private XAResource          delegate;
    private SpyLoggerForDataSource spyLogger;
    /**
     * Only labels this wrapper in log output through toString.
     */
    private int                 id;


    public SpyXAResource(XAResource delegate, SpyLoggerForDataSource spyLogger) {
        this.delegate   = delegate;
        this.spyLogger  = spyLogger;
        // Pre-increment means the first resource created is numbered 1 and logs as XAResource[1].
        this.id         = ++Id;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        this.spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        this.spyLogger.println("onePhase = " + onePhase);
        try {
            this.delegate.commit(xid, onePhase);
        }
        catch (Throwable ex) {
            // Catching Throwable covers XAException and runtime errors alike; what the logger
            // returns is thrown in place of the original.
            throw this.spyLogger.xaException(ex);
        }
        // Reached only when the delegate returned normally.
        this.spyLogger.println("OK");
    }

    public void end(Xid xid, int flags) throws XAException {
        this.spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        this.spyLogger.println("flags = " + this.spyLogger.flagsToString(flags));
        try {
            this.delegate.end(xid, flags);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK");
    }

    public void forget(Xid xid) throws XAException {
        this.spyLogger.println("\n" + this + ".forget(Xid xid)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        try {
            this.delegate.forget(xid);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK");
    }

    public int getTransactionTimeout() throws XAException {
        this.spyLogger.println("\n" + this + ".getTransactionTimeout()");
        int res;
        try {
            res = this.delegate.getTransactionTimeout();
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        // The timeout is logged and returned exactly as the delegate gave it.
        this.spyLogger.println("OK (" + res + ")");
        return res;
    }

    public int prepare(Xid xid) throws XAException {
        this.spyLogger.println("\n" + this + ".prepare(Xid xid)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        int res;
        try {
            res = this.delegate.prepare(xid);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        // Only the logged text is formatted; the raw int from the delegate is returned unchanged.
        this.spyLogger.println("OK (" + this.spyLogger.prepareResultToString(res) + ")");
        return res;
    }


    public Xid[] recover(int flag) throws XAException {
        this.spyLogger.println("\n" + this + ".recover(int flag)");
        this.spyLogger.println("flag = " + this.spyLogger.flagsToString(flag));
        Xid xids[] = null;
        try {
            xids = this.delegate.recover(flag);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        // A null array from the delegate is logged as OK (null) and returned as null, not replaced
        // by an empty array.
        if (xids == null) {
            this.spyLogger.println("OK (null)");
            return null;
        }
        // Each returned Xid gets its own line before the summary; an empty array logs only OK
        // (Xid[0]).
        int i = 0;
        for (i = 0; i < xids.length; i++) {
            this.spyLogger.println("==> " + this.spyLogger.xidToString(xids[i]));
        }
        this.spyLogger.println("OK (Xid[" + xids.length + "])");
        return xids;
    }

    public void rollback(Xid xid) throws XAException {
        this.spyLogger.println("\n" + this + ".rollback(Xid xid)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        try {
            this.delegate.rollback(xid);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK");
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        this.spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
        this.spyLogger.println("seconds = " + seconds);
        boolean res;
        try {
            // The seconds value is passed through without any range check here.
            res = this.delegate.setTransactionTimeout(seconds);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK (" + res + ")");
        return res;
    }

    public void start(Xid xid, int flags) throws XAException {
        this.spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
        this.spyLogger.println("xid = " + this.spyLogger.xidToString(xid));
        this.spyLogger.println("flags = " + this.spyLogger.flagsToString(flags));
        try {
            this.delegate.start(xid, flags);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK");
    }

    public boolean isSameRM(XAResource xares) throws XAException {
        this.spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
        // Logged before unwrapping, so a spy argument shows as its own label, for example
        // XAResource[2].
        this.spyLogger.println("xares = " + xares);
        boolean res;
        try {
            // compare against the wrapped resource, not the spy wrapper
            if (xares instanceof SpyXAResource) {
                // This can read another instance's private field because both are the same class;
                // only one level of wrapping is removed.
                xares = ((SpyXAResource)xares).delegate;
            }
            res = this.delegate.isSameRM(xares);
        }
        catch (Throwable ex) {
            throw this.spyLogger.xaException(ex);
        }
        this.spyLogger.println("OK (" + res + ")");
        return res;
    }

    public final String toString() {
        // Forms the prefix of every log line written by this wrapper.
        return "XAResource[" + this.id + "]";
    }

    /**
     * Shared by all instances and only ever incremented in the constructor, so numbers keep rising
     * across the process.
     */
    private static int Id = 0;
}
