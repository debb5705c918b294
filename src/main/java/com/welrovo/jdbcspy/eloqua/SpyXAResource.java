package com.welrovo.jdbcspy.eloqua;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Log the operations on an <code>XAResource</code>.
 */
public class SpyXAResource implements XAResource {

	/* constants */
	
	/** RCS revision. */
	private static String footprint = "$Revision$";


	/* instance variables */
	
	/** Delegate instance to which calls are forwarded. */
	private XAResource delegate;

	/** Logger for this connection. */
	private SpyLoggerForDataSource spyLogger;
	
	/**
	 * Used to generate a unique id for each <code>XAResource</code>
	 * for display to users.
	 */
	private int id;


	/* constructors */

	/**
	 * Create an <code>XAResource</code> instance for <i>delegate</i>.
	 * All operations on it are logged to <i>spyLogger</i>.
	 */
	public SpyXAResource(XAResource delegate, SpyLoggerForDataSource spyLogger) {
		// Each wrapper takes the next counter value; the ids are separate from the XAConnection
		// ids.
		this.delegate = delegate;
		this.spyLogger = spyLogger;
		id = ++Id;
	}


	/* public methods */

	/**
	 * Call <code>XAResource.commit()</code> on the delegate.
	 */
	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		// Every method follows one pattern: log the call and its arguments, call the delegate,
		// turn any Throwable into an XAException through the logger, then log OK. Nothing after
		// the delegate call runs on failure, so a missing OK marks a failed call.
		spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("onePhase = " + onePhase);
		try {
			delegate.commit(xid, onePhase);
		}
		catch (Throwable t) {
			// Any Throwable, unchecked ones included, reaches the caller as an XAException.
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");
	}


	/**
	 * Call <code>XAResource.end()</code> on the delegate.
	 */
	@Override
	public void end(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try {
			delegate.end(xid, flags);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");
	}


	/**
	 * Call <code>XAResource.forget()</code> on the delegate.
	 */
	@Override
	public void forget(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".forget(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try {
			delegate.forget(xid);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");
	}


	/**
	 * Call <code>XAResource.getTransactionTimeout()</code> on the
	 * delegate.
	 */
	@Override
	public int getTransactionTimeout() throws XAException {
		spyLogger.println("\n" + this + ".getTransactionTimeout()");
		int timeout;
		try {
			timeout = delegate.getTransactionTimeout();
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK (" + timeout + ")");
		return timeout;
	}
	

	/**
	 * Call <code>XAResource.prepare()</code> on the delegate.
	 */
	@Override
	public int prepare(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".prepare(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		int result;
		try {
			result = delegate.prepare(xid);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		// The raw prepare result is returned as is; only the log line is translated to a name.
		spyLogger.println("OK (" + spyLogger.prepareResultToString(result) + ")");
		return result;
	}


	/**
	 * Call <code>XAResource.recover()</code> on the delegate.
	 */
	@Override
	public Xid[] recover(int flag) throws XAException {
		spyLogger.println("\n" + this + ".recover(int flag)");
		spyLogger.println("flag = " + spyLogger.xaFlagsToString(flag));
		Xid[] xids;
		try {
			xids = delegate.recover(flag);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		// A null array from the delegate is passed through unchanged, so callers still see null
		// rather than an empty array.
		if (xids == null) {
			spyLogger.println("OK (null)");
		}
		else {
			// Each recovered Xid gets its own log line before the count, so an empty array logs
			// only OK (Xid[0]).
			for (int i = 0; i < xids.length; i++) {
				spyLogger.println("==> " + spyLogger.xidToString(xids[i]));
			}
			spyLogger.println("OK (Xid[" + xids.length + "])");
		}
		return xids;
	}


	/**
	 * Call <code>XAResource.rollback()</code> on the delegate.
	 */
	@Override
	public void rollback(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".rollback(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try {
			delegate.rollback(xid);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");
	}


	/**
	 * Call <code>XAResource.setTransactionTimeout()</code> on
	 * the delegate.
	 */
	@Override
	public boolean setTransactionTimeout(int seconds) throws XAException {
		spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
		spyLogger.println("seconds = " + seconds);
		boolean result;
		try {
			result = delegate.setTransactionTimeout(seconds);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK (" + result + ")");
		return result;
	}


	/**
	 * Call <code>XAResource.start()</code> on the delegate.
	 */
	@Override
	public void start(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try {
			delegate.start(xid, flags);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");
	}

	/**
	 * Call <code>XAResource.isSameRM()</code> on the delegate.
	 */
	@Override
	public boolean isSameRM(XAResource xares) throws XAException {
		spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
		// Logs the wrapper's id if xares is one of these wrappers, since its toString is used.
		spyLogger.println("xares = " + xares);
		boolean result;
		try {
			/* If xares is a SpyXAResource, unwrap it to the delegate
			 * XAResource.
			 */
			if (xares instanceof SpyXAResource) {
				// The delegate compares against its own kind of resource, so a wrapped argument is
				// unwrapped first; otherwise two wrappers over the same manager could compare as
				// different. Only one level is unwrapped.
				xares = ((SpyXAResource) xares).delegate;
			}
			result = delegate.isSameRM(xares);
		}
		catch (Throwable t) {
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK (" + result + ")");
		return result;
	}
	

	/**
	 * Write the <code>XAResource</code>'s id as a string.
	 */
	@Override
	public final String toString() {
		return "XAResource[" + id + "]";
	}

	
	/* private members */

	/**
	 * Increasing count of <code>XAResource</code>s created.
	 * Used to create ids that are unique for each 
	 * <code>XAResource</code>.
	 */
	private static int Id = 0;
	
}

/* end of file */
