package com.welrovo.jdbcspy.autorest;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * This spy is used to wrap XAConnection instances
 * and log the calls made against them.
 */
public class SpyXAConnection extends SpyPooledConnection
		implements XAConnection {

	/** Simple footprint to output with each entry. */
	private static String footprint = "$Revision$";

	/** Wrapped XAConnection. */
	private XAConnection wrappedConnection;

	/** Simple identifier unique to each {@link SpyXAConnection} instance. */
	private int id;

	/**
	 * Generate a new {@link SpyXAConnection} for logging interaction
	 * against the provided {@link XAConnection} instance.
	 *
	 * @param conn the {@link XAConnection} instance to wrap.
	 * @param logger the {@link SpyLoggerForDataSource} instance to use for logging.
	 */
	public SpyXAConnection(XAConnection conn,
			SpyLoggerForDataSource logger) {
		// The logger and wrapped connection are set in init, so this constructor yields a ready
		// spy.
		super();
		init(conn, logger);
	}

	/**
	 * An instance made this way has no wrapped connection, logger or id until init is called, and
	 * calls made before then fail.
	 */
	public SpyXAConnection() {
		super();
	}

	/**
	 * Configure this {@link SpyXAConnection} for logging interaction
	 * against the provided {@link XAConnection} instance.
	 *
	 * @param conn the {@link XAConnection} instance to wrap.
	 * @param logger the {@link SpyLoggerForDataSource} instance to use for logging.
	 */
	public void init(XAConnection conn,
			SpyLoggerForDataSource logger) {
		wrappedConnection = conn;
		// The same connection is stored twice: once as the XA type for getXAResource here, and
		// once in the inherited field the pooled-connection methods delegate to.
		realPooledConnection = conn;
		spyLogger = logger;
		// Each init starts with an empty table, so calling init again drops whatever the previous
		// setup stored in it.
		hash = new Hashtable<>();
		// Ids start at 1 and come from one counter shared by all SpyXAConnection instances. A
		// second init on the same object assigns it a new id.
		id = ++Id;
	}

	// -------------------------------------------------------------------------
	// XAConnection interface.
	// -------------------------------------------------------------------------

	/**
	 * Returns the result of calls to getXAResource()
	 * against the wrapped {@link XAConnection} instance
	 * after wrapping it with {@link SpyXAResource}.
	 *
	 * @return 	the XA resource for this JDBC connection
	 * @throws 	SQLException if a database access error occurs
	 */
	@Override
	public XAResource getXAResource() throws SQLException {

		spyLogger.println("\n" + this + ".getXAResource()");

		XAResource xaResource = null;

		try {
			xaResource = wrappedConnection.getXAResource();
		}
		catch (Throwable ex) {
			// Any failure, including unchecked exceptions and errors, reaches the caller as the
			// SQLException the logger builds, so getXAResource declares only that one exception
			// type.
			throw spyLogger.sqlException(ex);
		}

		// Each call returns a new wrapper with its own id, even when the driver returns the same
		// resource again. Identity checks on the result will not match across calls.
		SpyXAResource returning = new SpyXAResource(xaResource, spyLogger);

		spyLogger.println("OK (" + returning + ")");

		return returning;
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
		// The output looks like "XAConnection[3]". The id is unique only within this class, so a
		// SpyXAResource can show the same number.
		return "XAConnection["+ id +"]";
	}

	/** Counter of new instances for unique identifiers. */
	private static int Id = 0;
}
