package com.welrovo.jdbcspy.hive;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * This class is used to spy on XA Connections.
 *  
 */
public class SpyXAConnection
			extends SpyPooledConnection
				implements XAConnection
{
	private static String footprint = "$Revision$";

	public SpyXAConnection()
	{
		super();
	}

	/** 
	 * Create a spy XA connection.
	 * 
	 * @param xac The real XA connection
	 * @param l The logger
	 */
	public SpyXAConnection(
				XAConnection xac,
				SpyLoggerForDataSource l)
				
	{
		super();
		initialize(xac, l);
	}
	
	/** 
	 * Initialize a spy XA connection.
	 * 
	 * @param xac The real XA connection
	 * @param l The logger
	 */
	public void initialize(XAConnection xac,
			SpyLoggerForDataSource l)
			
	{
		realXAConnection = xac;
		// The real XA connection also serves as the pooled connection the superclass delegates to,
		// so both views wrap the same object.
		realPooledConnection = realXAConnection;
		spyLogger = l;
		
		// Each initialization starts a fresh table, discarding whatever a previous initialize left
		// behind.
		hash = new Hashtable();
		// Stamp this object with its id.
		id = ++Id;
	}

	/**
	 * @see javax.sql.XAConnection#getXAResource()
	 */
	public XAResource getXAResource() throws SQLException {
		XAResource realConnectionXAResource = null;
		spyLogger.println("\n" + this + ".getXAResource()");
		try
		{
			// Any failure, including runtime errors, is routed through the logger so it is
			// recorded and rethrown as an SQLException.
			realConnectionXAResource = realXAConnection.getXAResource();
		}
		catch (Throwable t)
		{
			throw spyLogger.sqlException(t);
		}
		// The returned resource is wrapped too, so XA calls made through it are logged under the
		// same logger.
		SpyXAResource xas = new SpyXAResource(
					realConnectionXAResource,
					spyLogger);
		spyLogger.println("OK (" + xas + ")");
		return xas;
	}

	/**
	 * Ids come from a shared static counter incremented without synchronization; the text only
	 * labels log lines.
	 */
	public final String toString() {
		return "XAConnection[" + id + "]";
	}

	//
	// SpyXAConnection fields
	//
	
	/**
	 * The real XA connection that is being spied.
	 */
	private XAConnection realXAConnection;
	
	/**
	 * My little unique id.
	 */
	private int id;
	
	/**
	 * Next id to hand out.
	 */
	private static int Id = 0;
}
