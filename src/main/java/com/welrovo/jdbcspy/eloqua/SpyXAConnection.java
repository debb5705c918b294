package com.welrovo.jdbcspy.eloqua;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * This class wraps a <code>javax.sql.XAConnection</code> instance and logs
 * the operations performed on it.
 */
public class SpyXAConnection extends SpyPooledConnection
	implements XAConnection
{
	
	/* constants */
	
	/** RCS revision. */
	private static String footprint = "$Revision$";

	
	/* instance variables */

	/** The wrapped XAConnection. */
	private XAConnection xaConnection;
	
	/** Unique id of this XAConnection. */
	private int id;

	
	/* constructors */
	
	public SpyXAConnection() {
	}
	
	/**
	 * Create a SpyXAConnection using <i>xaConnection</i> for its
	 * delegate.  All operations on this instance are logged to
	 * <i>spyLogger</i>.
	 */
	public SpyXAConnection(XAConnection xaConnection, SpyLoggerForDataSource spyLogger) {
		initialize(xaConnection, spyLogger);
	}
	
	/**
	 * Points both this class's own field and the inherited realPooledConnection at the same
	 * delegate, so calls handled by SpyPooledConnection and by this class reach one object. Each
	 * call takes the next value of the shared counter as this instance's id.
	 */
	public void initialize(XAConnection xaConnection, SpyLoggerForDataSource spyLogger) {
		this.xaConnection = xaConnection;
		this.realPooledConnection = xaConnection;
		this.spyLogger = spyLogger;
		this.hash = new Hashtable<>();
		// Ids start at 1 and go up by one per initialize, so the first connection prints as
		// XAConnection[1].
		this.id = ++Id;
	}
	
	/* public methods */

	/**
	 * Call <code>XAConnection.getXAResource()</code> on the delegated
	 * connection.
	 */
	@Override
	public XAResource getXAResource() throws SQLException {
		// The call is logged before the delegate runs, so the log shows the attempt even when it
		// fails.
		spyLogger.println("\n" + this + ".getXAResource()");
		XAResource xaResource;
		try {
			xaResource = xaConnection.getXAResource();
		}
		catch (Throwable t) {
			// Any failure from the delegate, even an unchecked one, reaches the caller as the
			// SQLException built by the logger.
			throw spyLogger.sqlException(t);
		}
		// A new logging wrapper is made on every call, so two calls return two wrappers with
		// different ids.
		SpyXAResource spyXAResource = new SpyXAResource(xaResource,
			spyLogger);
		spyLogger.println("OK (" + spyXAResource + ")");
		return spyXAResource;
	}


	/** Write the <code>XAConnection</code>'s id as a string. */
	@Override
	public final String toString() {
		// Prints only the id, never the delegate, so log lines stay short and stable.
		return "XAConnection[" + id + "]";
	}


	/* private members */

	private static int Id = 0;

}

/* end of file */
