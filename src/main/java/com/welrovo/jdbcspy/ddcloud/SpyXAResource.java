/*
 * Wraps a real XAResource and logs every XA call around its delegation. Each method first prints
 * the call under the instance's numbered name, along with its arguments, using the shared logger's
 * formatters. It then calls the real resource and finally prints OK with any result. Any Throwable
 * from the real resource is handed to the logger, which yields the XAException that is rethrown. A
 * failed call therefore never prints its OK line. A static counter shared by every SpyXAResource
 * numbers the instances, so log lines from different resources can be told apart.
 */
package com.welrovo.jdbcspy.ddcloud;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class SpyXAResource implements XAResource {
	private static String footprint = "$Revision$";

	private XAResource realXAResource;
	private SpyLoggerForDataSource spyLogger;
	private int id;

	public SpyXAResource(XAResource xaRes,
			SpyLoggerForDataSource spyLogger) {
		this.realXAResource = xaRes;
		this.spyLogger = spyLogger;
		// Numbering starts at 1, because the counter is incremented before it is read.
		id = ++Id;
	}

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("onePhase = " + onePhase);

		try {
			realXAResource.commit(xid, onePhase);
		} catch (Throwable e) {
			// The original failure of any type leaves here as an XAException built by the logger.
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK");
	}

	@Override
	public void end(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.flagsToString(flags));

		try {
			realXAResource.end(xid, flags);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK");
	}

	@Override
	public void forget(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".forget(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));

		try {
			realXAResource.forget(xid);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK");
	}

	@Override
	public int getTransactionTimeout() throws XAException {
		spyLogger.println("\n" + this + ".getTransactionTimeout()");
		int timeout;

		try {
			timeout = realXAResource.getTransactionTimeout();
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		// The timeout is returned unchanged; only the log line shows it.
		spyLogger.println("OK (" + timeout + ")");
		return timeout;
	}

	@Override
	public int prepare(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".prepare(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		int ret;

		try {
			ret = realXAResource.prepare(xid);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		// The logger turns the prepare code into text for the log line only; the caller gets the
		// raw int.
		spyLogger.println("OK (" + spyLogger.prepareResultToString(ret) + ")");
		return ret;
	}

	@Override
	public Xid[] recover(int flag) throws XAException {
		spyLogger.println("\n" + this + ".recover(int flag)");
		spyLogger.println("flag = " + spyLogger.flagsToString(flag));

		Xid[] xids;

		try {
			xids = realXAResource.recover(flag);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		// A null result is passed through as null and logged as such, not turned into an empty
		// array.
		if (xids == null) {
			spyLogger.println("OK (null)");
			return null;
		} else {
			// Each recovered Xid gets its own log line before the count is printed; for example,
			// two Xids give two lines and then OK (Xid[2]).
			for (int i = 0; i < xids.length; i++) {
				spyLogger.println("==> " + spyLogger.xidToString(xids[i]));
			}
			spyLogger.println("OK (Xid[" + xids.length + "])");
			return xids;
		}
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".rollback(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));

		try {
			realXAResource.rollback(xid);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK");
	}

	@Override
	public boolean setTransactionTimeout(int seconds) throws XAException {
		spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
		spyLogger.println("seconds = " + seconds);

		boolean ret;
		try {
			ret = realXAResource.setTransactionTimeout(seconds);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK (" + ret + ")");
		return ret;
	}

	@Override
	public void start(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.flagsToString(flags));

		try {
			realXAResource.start(xid, flags);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK");
	}

	@Override
	public boolean isSameRM(XAResource xares) throws XAException {
		spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
		spyLogger.println("xares = " + xares);
		boolean ret;

		try {
			// compare against the wrapped resource, not the spy wrapper
			if (xares instanceof SpyXAResource) {
				xares = ((SpyXAResource) xares).realXAResource;
			}

			// After unwrapping, the real resources compare themselves, while a non-spy argument is
			// passed on as it is.
			ret = realXAResource.isSameRM(xares);
		} catch (Throwable e) {
			throw (spyLogger.xaException(e));
		}

		spyLogger.println("OK (" + ret + ")");
		return ret;
	}

	/**
	 * The numbered name is what the start of every log line for this resource shows.
	 */
	public final String toString() {
		return "XAResource[" + id + "]";
	}

	private static int Id = 0;
}
