package com.welrovo.jdbcspy.autorest;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Used to wrap implementations of {@link XAResource}
 * and log the calls made against them.
 */
public class SpyXAResource implements XAResource {

	/** Simple footprint to output with each entry. */
	private static String footprint = "$Revision$";

	/** Wrapped XAResource instance. */
	private XAResource wrappedResource;

	/** Logger used to perform our logging. */
	private SpyLoggerForDataSource spyLogger;

	/** Simple identifier unique to each {@link SpyXAResource} instance. */
	private int id;

	/**
	 * Generate a new {@link SpyXAResource} for logging interaction
	 * against the provided {@link XAResource} instance.
	 *
	 * @param resource the {@link XAResource} instance to wrap.
	 * @param spyLogger the {@link SpyLoggerForDataSource} instance to use for logging.
	 */
	public SpyXAResource(XAResource resource, SpyLoggerForDataSource spyLogger) {
		wrappedResource = resource;
		this.spyLogger = spyLogger;
		id = ++Id;
	}

	// -------------------------------------------------------------------------
	// XAResource interface.
	// -------------------------------------------------------------------------

	/**
	 * Delegates directly to wrapped {@link XAResource#commit(Xid,boolean)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @param onePhase Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {

		// The request is logged before delegating, so a call that hangs or fails still leaves its
		// entry in the log.
		spyLogger.println("\n" + this +
			".commit(Xid xid, boolean onePhase)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("onePhase = " + onePhase);

		try {
			wrappedResource.commit(xid, onePhase);
		}
		catch (Throwable ex) {
			// Every Throwable from the driver is passed through the logger and rethrown as an
			// XAException. An error such as OutOfMemoryError therefore also reaches the
			// transaction manager as an XAException.
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK");
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#end(Xid,int)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @param flag Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public void end(Xid xid, int flag) throws XAException {

		spyLogger.println("\n" + this +
			".end(Xid xid, int flags)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flag));

		try {
			wrappedResource.end(xid, flag);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK");
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#forget(Xid)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public void forget(Xid xid) throws XAException {

		spyLogger.println("\n" + this +
			".forget(Xid xid)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));

		try {
			wrappedResource.forget(xid);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK");
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#getTransactionTimeout()}
	 * after logging request.
	 *
	 * @return the transaction timeout value in seconds.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public int getTransactionTimeout() throws XAException {

		spyLogger.println("\n" + this +
			".getTransactionTimeout()");

		// -1 is never returned: the call either assigns a real value or throws.
		int result = -1;

		try {
			result = wrappedResource.getTransactionTimeout();
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK (" + result+")");

		return result;
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#prepare(Xid)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @return Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public int prepare(Xid xid) throws XAException {

		spyLogger.println("\n" + this +
			".prepare(Xid xid)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));

		int result = -1;

		try {
			result = wrappedResource.prepare(xid);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		// The vote is logged in readable form, but the raw int is returned unchanged to the
		// caller.
		spyLogger.println("OK (" + spyLogger.prepareVoteToString(result) + ")");

		return result;
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#recover(int)}
	 * after logging request.
	 *
	 * @param flag Same as wrapped resource.
	 * @return Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public Xid[] recover(int flag) throws XAException {

		spyLogger.println("\n" + this +
			".recover(int flag)");

		spyLogger.println("flag = " + spyLogger.xaFlagsToString(flag));

		Xid[] result = null;

		try {
			result = wrappedResource.recover(flag);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		// A null result from the driver is passed through as null, not turned into an empty array.
		if (result == null) {
			spyLogger.println("OK (null)");
			return null;
		}

		// Each recovered Xid is logged on its own line before the count, so a large recovery list
		// makes the log grow with it.
		for (int i = 0; i < result.length; ++i)
			spyLogger.println("==> " + spyLogger.xidToString(result[i]));

		spyLogger.println("OK (Xid[" + result.length + "])");

		return result;
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#rollback(Xid)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public void rollback(Xid xid) throws XAException {

		spyLogger.println("\n" + this +
			".rollback(Xid xid)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));

		try {
			wrappedResource.rollback(xid);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK");
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#setTransactionTimeout(int)}
	 * after logging request.
	 *
	 * @param seconds - the transaction timeout value in seconds.
	 * @return Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public boolean setTransactionTimeout(int seconds) throws XAException {

		spyLogger.println("\n" + this +
			".setTransactionTimeout(int seconds)");

		spyLogger.println("seconds = " + seconds);

		boolean result = false;

		try {
			result = wrappedResource.setTransactionTimeout(seconds);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK (" + result + ")");

		return result;
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#start(Xid,int)}
	 * after logging request.
	 *
	 * @param xid Same as wrapped resource.
	 * @param flag Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public void start(Xid xid, int flag) throws XAException {

		spyLogger.println("\n" + this +
			".start(Xid xid, int flags)");

		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flag));

		try {
			wrappedResource.start(xid, flag);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK");
	}

	/**
	 * Delegates directly to wrapped {@link XAResource#isSameRM(XAResource)}
	 * after logging request. A spy argument is unwrapped first.
	 *
	 * @param xares Same as wrapped resource.
	 * @return Same as wrapped resource.
	 * @throws XAException Same as wrapped resource.
	 */
	@Override
	public boolean isSameRM(XAResource xares) throws XAException {

		spyLogger.println("\n" + this +
			".isSameRM(XAResource xares)");

		// When the argument is a spy, this logs its "XAResource[n]" label rather than the driver
		// resource it wraps.
		spyLogger.println("xares = " + xares);

		boolean result = false;

		try {
			// The driver only knows its own resources, so a spy argument must be swapped for the
			// resource it wraps before comparing. Otherwise two spies over the same resource
			// manager would compare against a foreign object. Only one layer is removed, so a spy
			// wrapped in another spy is passed on still wrapped.
			if (xares instanceof SpyXAResource)
				xares = ((SpyXAResource) xares).wrappedResource;

			result = wrappedResource.isSameRM(xares);
		}
		catch (Throwable ex) {
			throw spyLogger.xaException(ex);
		}

		spyLogger.println("OK (" + result + ")");

		return result;
	}

	// -------------------------------------------------------------------------
	// Object methods.
	// -------------------------------------------------------------------------

	/**
	 * String representation of this object.
	 * Return simple uid that distinguishes this class.
	 *
	 * @return	String representation of this object.
	 */
	@Override
	public final String toString() {
		// The output looks like "XAResource[2]". The counter is separate from the one in
		// SpyXAConnection.
		return "XAResource["+ id +"]";
	}

	/** Counter of new instances for unique identifiers. */
	private static int Id = 0;
}
