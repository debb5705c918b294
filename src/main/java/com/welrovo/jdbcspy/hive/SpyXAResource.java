/*
 * Wraps a real XAResource so that every XA call is logged through a SpyLoggerForDataSource and
 * then forwarded unchanged. Each method follows the same order: it prints a header line naming
 * this instance and the call, prints the arguments, calls the real resource, and prints "OK" with
 * any result only after that call returns. Any Throwable from the real resource goes to
 * spyLogger.xaException, and the exception it returns is thrown, so callers only ever see an
 * XAException. A static counter gives each instance its own id, and toString uses it so log lines
 * from different resources can be told apart.
 */
package com.welrovo.jdbcspy.hive;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This class is used to spy on Distributed Transactions.
 *  
 */
public class SpyXAResource implements XAResource {

	private static String footprint = "$Revision$";

	/**
	 * @param xar the real XA resource
	 * @param l the logger
	 */
	public SpyXAResource(XAResource xar, SpyLoggerForDataSource l) {
		super();
		// The real resource and logger are fixed here and never replaced; every method below
		// forwards to this realXAResource.
		realXAResource = xar;
		spyLogger = l;
		// Stamp this object with its id.
		id = ++Id;
	}

	/**
	 * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException {
		// The leading "\n" separates calls in the log, and the header starts with toString, so the
		// third resource created logs "XAResource[3].commit(Xid xid, boolean onePhase)".
		spyLogger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("onePhase = " + onePhase);
		try
		{
			realXAResource.commit(xid, onePhase);
		}
		catch (Throwable t)
		{
			// Catching Throwable rather than XAException means runtime errors from the driver are
			// also passed through the logger's conversion. This skips the "OK" line.
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");		
	}

	/**
	 * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
	 */
	public void end(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".end(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		// The flags are logged through xaFlagsToString rather than as a raw int. The raw value is
		// still what gets passed on.
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try
		{
			realXAResource.end(xid, flags);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");		
	}

	/**
	 * @see javax.transaction.xa.XAResource#forget(javax.transaction.xa.Xid)
	 */
	public void forget(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".forget(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try
		{
			realXAResource.forget(xid);
		}
		catch (Throwable t)
		{	
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");		
	}

	/**
	 * @see javax.transaction.xa.XAResource#getTransactionTimeout()
	 */
	public int getTransactionTimeout() throws XAException {
		spyLogger.println("\n" + this + ".getTransactionTimeout()");
		int txtimeout;
		try
		{
			txtimeout = realXAResource.getTransactionTimeout();
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		// The timeout is logged and returned exactly as the real resource reported it.
		spyLogger.println("OK (" + txtimeout + ")");		
		return txtimeout;
	}

	/**
	 * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
	 */
	public int prepare(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".prepare(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		int prepare;
		try
		{
			prepare = realXAResource.prepare(xid);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		// Only the log line shows the decoded prepare result. The caller gets the raw int from the
		// real resource.
		spyLogger.println("OK (" + spyLogger.prepareResultToString(prepare) + ")");		
		return prepare;
	}

	/**
	 * @see javax.transaction.xa.XAResource#recover(int)
	 */
	public Xid[] recover(int flag) throws XAException {
		spyLogger.println("\n" + this + ".recover(int flag)");
		spyLogger.println("flag = " + spyLogger.xaFlagsToString(flag));
		Xid[] recover;
		try
		{
			recover = realXAResource.recover(flag);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		// A null array is logged as "OK (null)" and returned as null. Otherwise each Xid gets its
		// own "==> " line before the count. Two pending Xids give two such lines and then "OK
		// (Xid[2])", and an empty array logs only "OK (Xid[0])".
		if (recover == null)
		{
			spyLogger.println("OK (null)");
		}
		else
		{
			for (int i = 0; i < recover.length; i++)
			{
				spyLogger.println("==> " + spyLogger.xidToString(recover[i]));
			}
			spyLogger.println("OK (Xid[" + recover.length + "])");
		}
		return recover;
	}

	/**
	 * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
	 */
	public void rollback(Xid xid) throws XAException {
		spyLogger.println("\n" + this + ".rollback(Xid xid)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		try
		{
			realXAResource.rollback(xid);
		}
		catch (Throwable t)
		{	
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");		
	}

	/**
	 * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
	 */
	public boolean setTransactionTimeout(int seconds) throws XAException {
		spyLogger.println("\n" + this + ".setTransactionTimeout(int seconds)");
		spyLogger.println("seconds = " + seconds);
		boolean timeout;
		try
		{
			// The boolean from the real resource is logged and then returned as it was.
			timeout = realXAResource.setTransactionTimeout(seconds);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK (" + timeout + ")");		
		return timeout;
	}

	/**
	 * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
	 */
	public void start(Xid xid, int flags) throws XAException {
		spyLogger.println("\n" + this + ".start(Xid xid, int flags)");
		spyLogger.println("xid = " + spyLogger.xidToString(xid));
		spyLogger.println("flags = " + spyLogger.xaFlagsToString(flags));
		try
		{
			realXAResource.start(xid, flags);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK");		
	}

	/**
	 * @see javax.transaction.xa.XAResource#isSameRM(javax.transaction.xa.XAResource)
	 */
	public boolean isSameRM(XAResource xares) throws XAException {
		spyLogger.println("\n" + this + ".isSameRM(XAResource xares)");
		// The argument is logged with its own toString, so a wrapped resource appears as
		// "XAResource[n]".
		spyLogger.println("xares = " + xares);
		boolean isSame;
		try
		{
			// The real resource would be compared against this wrapper, not against what it wraps.
			// Unwrapping one level lets real resources compare with real ones. A null argument
			// fails instanceof and is passed through as null.
			if (xares instanceof SpyXAResource)
			{
				xares = ((SpyXAResource) xares).realXAResource; 
			}
			isSame = realXAResource.isSameRM(xares);
		}
		catch (Throwable t)
		{
			throw spyLogger.xaException(t);
		}
		spyLogger.println("OK (" + isSame + ")");		
		return isSame;
	}
	
	/**
	 * It is final, so every header line written by this class keeps the "XAResource[id]" form.
	 */
	public final String toString() {
		return "XAResource[" + id + "]";
	}

	/**
	 * The logger.
	 */
	private SpyLoggerForDataSource spyLogger;
	
	/**
	 * The real XA resource that is being spied.
	 */
	private XAResource realXAResource;
	
	/**
	 * My little unique id.
	 */
	private int id;
	
	/**
	 * Next id to hand out.
	 */
	private static int Id = 0;
}
