/*
 * Wraps a real XAConnection so that its calls are logged. bindConnection points this class's field
 * and the inherited pooled-connection field at the same real connection. getXAResource logs the
 * call and returns a logging SpyXAResource around the real resource. Each bound instance takes the
 * next number from a static counter, and toString uses that number.
 */
package com.welrovo.jdbcspy.ddcloud;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class SpyXAConnection extends SpyPooledConnection implements XAConnection {
	private static String footprint = "$Revision$";

	private XAConnection realXAConnection;
	private int id;

	public SpyXAConnection() {
	}

	public SpyXAConnection(XAConnection realXAConnection,
			SpyLoggerForDataSource spyLogger) {
		bindConnection(realXAConnection, spyLogger);
	}

	public void bindConnection(XAConnection realXAConnection,
			SpyLoggerForDataSource spyLogger) {
		this.realXAConnection = realXAConnection;
		// The inherited pooled-connection calls work on this same real connection, so both fields
		// must be set together.
		super.realPooledConnection = realXAConnection;
		this.spyLogger = spyLogger;

		hash = new Hashtable<>();
		id = ++Id;
	}

	@Override
	public XAResource getXAResource() throws SQLException {
		spyLogger.println("\n" + this + ".getXAResource()");
		XAResource o;

		try {
			o = realXAConnection.getXAResource();
		} catch (Throwable e) {
			throw (spyLogger.sqlException(e));
		}

		SpyXAResource spyResource = new SpyXAResource(o, spyLogger);
		spyLogger.println("OK (" + spyResource + ")");
		return spyResource;
	}

	public final String toString() {
		return "XAConnection[" + id + "]";
	}

	private static int Id = 0;
}
