/*
 * Parses the spy attributes once in the constructor into a fixed destination and timestamp flag,
 * then logs through dynamic proxies: wrap gives the entry proxy for a connection, and spy builds
 * each proxy so that statements, result sets and metadata returned by a logged call are themselves
 * wrapped before being handed back. The owning connection proxy is carried down the chain so that
 * any method returning a Connection answers with it. The exception helpers log a failure and
 * return the exception for the caller to throw; the remaining methods render XA values as text.
 */
package com.welrovo.jdbcspy.eloqua;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The spy log of a data source: the calls made on its connections, statements, result sets and
 * XA resources, each with its arguments and outcome. SpyAttributes: log=System.out (the default)
 * or log=(file)PATH, and timestamp=yes to start each call's line with the time, separated by ';'.
 */
public class SpyLoggerForDataSource {
	/**
	 * Static, so labels are numbered across every instance and every kind of object: a connection,
	 * its statement and that statement's result set might be 1, 2 and 3.
	 */
	private static final AtomicInteger IDS = new AtomicInteger();
	private final PrintStream out;
	private final boolean timestamps;

	public SpyLoggerForDataSource(String attributes) {
		String a = attributes == null ? "" : attributes.trim();
		// One pair of outer parentheses is removed, so "(log=(file)spy.log;timestamp=yes)" and the
		// same text without them parse alike.
		if (a.startsWith("(") && a.endsWith(")")) {
			a = a.substring(1, a.length() - 1);
		}
		PrintStream target = System.out;
		boolean ts = false;
		for (String part : a.split(";")) {
			int eq = part.indexOf('=');
			String key = eq < 0 ? part.trim() : part.substring(0, eq).trim();
			// A part without "=" has an empty value, so a bare "log" leaves the destination at
			// standard output.
			String value = eq < 0 ? "" : part.substring(eq + 1).trim();
			if (key.equalsIgnoreCase("log") && value.startsWith("(file)")) {
				try {
					// If log appears more than once, the stream from the last "(file)" value is
					// the one kept.
					target = new PrintStream(new FileOutputStream(value.substring(6), true), true);
				} catch (FileNotFoundException e) {
					// A file that cannot be opened fails construction with
					// IllegalArgumentException instead of falling back to standard output.
					throw new IllegalArgumentException("Cannot open the spy log " + value.substring(6), e);
				}
			} else if (key.equalsIgnoreCase("timestamp")) {
				// yes or true in any case turn timestamps on; any other value, or a later
				// timestamp entry, can turn them off again.
				ts = value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
			}
		}
		this.out = target;
		this.timestamps = ts;
	}

	public synchronized void println(String line) {
		// Only lines starting with a newline, the call lines, get a time, placed after that
		// newline so it begins the call's own line; OK and error lines print as given.
		out.println(timestamps && line.startsWith("\n") ? "\n" + new java.sql.Timestamp(System.currentTimeMillis()) + " " + line.substring(1) : line);
	}

	public SQLException sqlException(Throwable t) {
		// A non-SQL failure becomes an SQLException with SQLState HY000 and the original as cause.
		SQLException e = t instanceof SQLException ? (SQLException) t : new SQLException(t.getMessage(), "HY000", t);
		println("*** SQLException caught ***");
		println("SQLState: " + e.getSQLState() + " ErrorCode: " + e.getErrorCode() + " Message: " + e.getMessage());
		return e;
	}

	public XAException xaException(Throwable t) {
		XAException e;
		if (t instanceof XAException) {
			e = (XAException) t;
		} else {
			// String.valueOf turns a null message into the text "null".
			e = new XAException(String.valueOf(t.getMessage()));
			e.errorCode = XAException.XAER_RMERR;
			e.initCause(t);
		}
		println("*** XAException caught ***");
		println("errorCode: " + e.errorCode + " Message: " + e.getMessage());
		return e;
	}

	public String xidToString(Xid xid) {
		// The ids print as signed decimal byte lists, e.g. bytes 10 and -1 as "[10, -1]"; a null
		// id array prints as "null".
		return xid == null ? "null" : "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + Arrays.toString(xid.getGlobalTransactionId())
				+ ", bqual=" + Arrays.toString(xid.getBranchQualifier()) + "]";
	}

	public String xaFlagsToString(int flags) {
		if (flags == XAResource.TMNOFLAGS) {
			return "TMNOFLAGS";
		}
		StringBuilder sb = new StringBuilder();
		int[] bits = {XAResource.TMJOIN, XAResource.TMRESUME, XAResource.TMSUCCESS, XAResource.TMFAIL, XAResource.TMSUSPEND,
			XAResource.TMONEPHASE, XAResource.TMSTARTRSCAN, XAResource.TMENDRSCAN};
		String[] names = {"TMJOIN", "TMRESUME", "TMSUCCESS", "TMFAIL", "TMSUSPEND", "TMONEPHASE", "TMSTARTRSCAN", "TMENDRSCAN"};
		for (int i = 0; i < bits.length; i++) {
			if ((flags & bits[i]) != 0) {
				sb.append(sb.length() == 0 ? "" : "|").append(names[i]);
			}
		}
		// With none of the listed bits set, the decimal value is returned; unlisted bits beside
		// listed ones are not shown.
		return sb.length() == 0 ? Integer.toString(flags) : sb.toString();
	}

	/** The outcome of XAResource.prepare by name. */
	public String prepareResultToString(int result) {
		return result == XAResource.XA_OK ? "XA_OK" : result == XAResource.XA_RDONLY ? "XA_RDONLY" : Integer.toString(result);
	}

	/** A connection whose calls (and those of its statements, result sets and metadata) are logged. */
	public Connection wrap(Connection connection) {
		return (Connection) spy(connection, Connection.class, "Connection", null);
	}

	private Object spy(Object target, Class<?> type, String kind, Object owner) {
		String label = kind + "[" + IDS.incrementAndGet() + "]";
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			// toString with no arguments answers the label unlogged; OK lines call it on the
			// proxies they report.
			if (m.getName().equals("toString") && (args == null || args.length == 0)) {
				return label;
			}
			// deepToString shows array arguments by content and the regex removes only the
			// outermost brackets: setString(1, "x") logs "(1, x)", while an array argument keeps
			// its own brackets.
			println("\n" + label + "." + m.getName() + "(" + (args == null ? "" : Arrays.deepToString(args).replaceAll("^\\[|\\]$", "")) + ")");
			Object r;
			// owner is null only for the connection proxy made by wrap, which then passes itself,
			// p, as the owner of everything created under it.
			Object connection = owner == null ? p : owner;
			try {
				// The target's exception is unwrapped from reflection, logged and rethrown as an
				// SQLException.
				r = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw sqlException(e.getCause());
			}
			// CallableStatement is tested before PreparedStatement and that before Statement,
			// since each extends the next, so the proxy keeps the most specific interface. Each
			// returned object gets a new proxy and id, even when the same object comes back twice.
			if (r instanceof CallableStatement) {
				r = spy(r, CallableStatement.class, "CallableStatement", connection);
			} else if (r instanceof PreparedStatement) {
				r = spy(r, PreparedStatement.class, "PreparedStatement", connection);
			} else if (r instanceof Statement) {
				r = spy(r, Statement.class, "Statement", connection);
			} else if (r instanceof ResultSet) {
				r = spy(r, ResultSet.class, "ResultSet", connection);
			} else if (r instanceof DatabaseMetaData) {
				r = spy(r, DatabaseMetaData.class, "DatabaseMetaData", connection);
			} else if (r instanceof Connection) {
				// A Connection result, e.g. from Statement.getConnection, is replaced by the
				// owning connection proxy, so calls on it stay logged.
				r = connection;
			}
			// void methods log "OK"; others show the result, wrapped or not, or "OK (null)" when
			// nothing came back.
			println(m.getReturnType() == void.class ? "OK" : "OK (" + r + ")");
			return r;
		});
	}
}
