/*
 * Wraps an XAResource so that every XAResource call is written to a SpyLoggerForDataSource before
 * and after it is passed to the wrapped resource. Each method follows the same order: print a
 * header naming this instance and the method, print the arguments, call the delegate, then print
 * "OK" with any result. Any Throwable from the delegate is converted by the logger into an
 * XAException and thrown, so "OK" appears only after a successful call. Instances are numbered
 * from a static counter, and that number appears in each header through toString.
 */
package com.welrovo.jdbcspy.informix;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Spy XAResource. Logs each call and delegates it to the wrapped resource.
 */
public class SpyXAResource implements XAResource {
        private static String footprint = "$Revision$";

	/**
	 * The wrapped resource.
	 */
	private XAResource delegate;
        /**
         * Receives every log line, formats xids, flags and prepare votes for them, and converts
         * delegate failures into XAException.
         */
        private SpyLoggerForDataSource spyLogger;

	/**
	 * Sequence number taken from instanceCounter at construction; the third resource built prints
	 * as XAResource[3].
	 */
	private int id;

	/**
	 * Constructor.
	 */
	public SpyXAResource(XAResource delegate, SpyLoggerForDataSource spyLogger) {
		this.delegate = delegate;
		this.spyLogger = spyLogger;
		// Pre-increment on a counter that starts at 0 makes the numbering start at 1.
		this.id = ++instanceCounter;
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// INTERFACE XAResource
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		// The leading newline starts each call's block on a fresh line in the log.
		spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("onePhase = " + onePhase);
		try {
			delegate.commit(xid, onePhase);
		} catch (Throwable t) {
			// Any Throwable, including runtime errors from the delegate, leaves through the
			// logger's conversion, so callers see only XAException and the "OK" line below is not
			// printed.
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK");
	}

	@Override
	public void end(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try {
			delegate.end(xid, flags);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK");
	}

	@Override
	public void forget(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".forget(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try {
			delegate.forget(xid);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK");
	}

	@Override
	public int getTransactionTimeout() throws XAException {
		spyLogger.println("\n" + this + ".getTransactionTimeout()");
		int timeout;
		try {
			timeout = delegate.getTransactionTimeout();
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		// The result is logged in parentheses; a delegate timeout of 30 prints as OK (30).
		spyLogger.println("OK (" + timeout + ")");
		return timeout;
	}

	@Override
	public int prepare(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".prepare(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		int voteCode;
		try {
			voteCode = delegate.prepare(xid);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		// The vote is logged as text through prepareResultToString, but the raw int is returned
		// unchanged.
		spyLogger.println("OK (" + spyLogger.prepareResultToString(voteCode) + ")");
		return voteCode;
	}

	/**
	 * @return the recovered xids, or null if the wrapped resource returned null
	 */
	@Override
	public Xid[] recover(int flag) throws XAException {
		spyLogger.println("\n" + this + ".recover(int flag)");
		spyLogger.println("flag = " + spyLogger.xaFlagsToString(flag));
		Xid[] xids;

		try {
			xids = delegate.recover(flag);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		// A null result is returned as null rather than an empty array, and logged as OK (null); a
		// zero-length array instead prints OK (Xid[0]).
		if (xids == null) {
			spyLogger.println("OK (null)");
			return null;
		}
		// Each recovered xid gets its own line before the count line.
		for (int i = 0; i < xids.length; i++) {
			spyLogger.println("==> " + spyLogger.xidToString(xids[i]));
		}
		spyLogger.println("OK (Xid[" + xids.length + "])");
		return xids;
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".rollback(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try {
			delegate.rollback(xid);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK");
	}

	@Override
	public boolean setTransactionTimeout(int seconds) throws XAException {
		spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
		spyLogger.println("seconds = " + seconds);
		boolean accepted;
		try {
			accepted = delegate.setTransactionTimeout(seconds);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK (" + accepted + ")");
		return accepted;
	}

	@Override
	public void start(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try {
			delegate.start(xid, flags);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK");
	}

	/**
	 * Only unwraps if the given argument is an instance of SpyXAResource
	 */
	@Override
	public boolean isSameRM(XAResource xares) throws XAException {
		spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
		// The argument is logged through its toString, so a spy argument shows as XAResource[n].
		spyLogger.println("xares = " + xares);
		boolean isSame;
		try {
			// Only one level is unwrapped, so the delegate receives the resource inside the spy
			// rather than the spy wrapper.
			if (xares instanceof SpyXAResource) {
				xares = ((SpyXAResource) xares).delegate;
			}
			isSame = delegate.isSameRM(xares);
		} catch (Throwable t) {
			throw spyLogger.toXAException(t);
		}
		spyLogger.println("OK (" + isSame + ")");
		return isSame;
	}

	@Override
	public final String toString() {
		// Final so that subclasses cannot change the label that begins every log header.
		return "XAResource[" + id + "]";
	}

	/**
	 * Shared by all instances and incremented once per construction.
	 */
	private static int instanceCounter = 0;

}
