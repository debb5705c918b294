/*
 * Formats log lines and writes them to the writer opened by setOptions, or else to the one the
 * subclass returns from getWriter. The connection wrapper and the proxies built by spy call
 * println before and after each delegated call. They route every failure through sqlException or
 * xaException, which print a "***" line. The XA helpers render ids, flags and prepare results as
 * readable text. Options only affect lines printed after setOptions has set them, since println
 * reads the flags and writer on every call.
 */
package com.welrovo.jdbcspy.oracleservicecloud;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy log: each JDBC call with its arguments and outcome. The options (see
 * setOptions) choose where it goes (log=System.out or log=(file)path) and whether each line
 * carries a timestamp (timestamp=yes) and the thread name (logTName=yes).
 */
public abstract class SpyLogger {
	protected boolean includeTimestamp;
	protected boolean includeThreadName;
	/**
	 * Null until a log option names a target; once set, it takes precedence over getWriter.
	 */
	protected PrintWriter fileWriter;

	/** The writer the log goes to when the options name none. */
	protected abstract PrintWriter getWriter();

	public void setOptions(Properties options) {
		for (String key : options.stringPropertyNames()) {
			String value = options.getProperty(key).trim();
			if (key.equalsIgnoreCase("log")) {
				if (value.equalsIgnoreCase("System.out")) {
					fileWriter = new PrintWriter(System.out, true);
				} else if (value.toLowerCase().startsWith("(file)")) {
					try {
						// substring(6) drops the "(file)" prefix in any case, so "(FILE)spy.log"
						// opens spy.log. It opens in append mode, keeping earlier content.
						fileWriter = new PrintWriter(new FileWriter(value.substring(6), true), true);
					} catch (IOException e) {
						throw new IllegalArgumentException("Cannot open the spy log " + value.substring(6), e);
					}
				}
			} else if (key.equalsIgnoreCase("timestamp")) {
				// Only "yes" or "true", in any case, turn the flag on; any other value turns it
				// off.
				includeTimestamp = value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
			} else if (key.equalsIgnoreCase("logTName")) {
				includeThreadName = value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
			}
		}
	}

	private PrintWriter out() {
		return fileWriter != null ? fileWriter : getWriter();
	}

	public final void println(String s) {
		PrintWriter w = out();
		// With no writer available, the line is dropped without error.
		if (w == null) {
			return;
		}
		StringBuilder line = new StringBuilder();
		if (includeTimestamp) {
			// A new formatter is made on each call, so none is shared between threads. The prefix
			// goes before s, so for call lines that start with "\n" the stamp lands on the blank
			// separator line.
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
		}
		if (includeThreadName) {
			line.append('[').append(Thread.currentThread().getName()).append("] ");
		}
		// Holding the logger's lock across write and flush keeps one thread's line from splitting
		// another's.
		synchronized (this) {
			w.println(line.append(s));
			w.flush();
		}
	}

	/** Logs the error and returns it as an SQLException. */
	public final SQLException sqlException(Throwable t) {
		println("*** " + t);
		if (t instanceof SQLException) {
			return (SQLException) t;
		}
		// String.valueOf turns a null message into "null". HY000 is the general-error state, and t
		// is kept as the cause.
		return new SQLException(String.valueOf(t.getMessage()), "HY000", t);
	}

	/** Logs the error and returns it as an XAException. */
	public final XAException xaException(Throwable t) {
		println("*** " + t);
		if (t instanceof XAException) {
			return (XAException) t;
		}
		// Any non-XA failure becomes a resource-manager error code, with the original kept as its
		// cause.
		XAException xa = new XAException(XAException.XAER_RMERR);
		xa.initCause(t);
		return xa;
	}

	public final String xidToString(Xid xid) {
		if (xid == null) {
			return "null";
		}
		return "Xid[format=" + xid.getFormatId() + ", global=" + hex(xid.getGlobalTransactionId()) + ", branch="
				+ hex(xid.getBranchQualifier()) + "]";
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two lowercase hex digits per byte, so the bytes {0x0a, -1} give "0aff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public final String flagsToString(int flags) {
		if (flags == XAResource.TMNOFLAGS) {
			return "TMNOFLAGS";
		}
		StringBuilder sb = new StringBuilder();
		int[] values = { XAResource.TMENDRSCAN, XAResource.TMFAIL, XAResource.TMJOIN, XAResource.TMONEPHASE,
				XAResource.TMRESUME, XAResource.TMSTARTRSCAN, XAResource.TMSUCCESS, XAResource.TMSUSPEND };
		String[] names = { "TMENDRSCAN", "TMFAIL", "TMJOIN", "TMONEPHASE", "TMRESUME", "TMSTARTRSCAN", "TMSUCCESS",
				"TMSUSPEND" };
		for (int i = 0; i < values.length; i++) {
			if ((flags & values[i]) != 0) {
				// Names follow the array order, not the bit order, and are joined by "|". For
				// example, TMSTARTRSCAN combined with TMENDRSCAN gives "TMENDRSCAN|TMSTARTRSCAN".
				// Bits outside the list are not named.
				sb.append(sb.length() == 0 ? "" : "|").append(names[i]);
			}
		}
		// If none of the listed bits is set, the number prints in decimal.
		return sb.length() == 0 ? Integer.toString(flags) : sb.toString();
	}

	/** The outcome of XAResource.prepare by name. */
	public final String prepareResultToString(int rc) {
		switch (rc) {
		case XAResource.XA_OK:
			return "XA_OK";
		case XAResource.XA_RDONLY:
			return "XA_RDONLY";
		default:
			return Integer.toString(rc);
		}
	}

	/**
	 * The target behind a proxy of its interfaces that logs each call, its arguments and its
	 * outcome; statements, result sets and metadata it returns are spied on the same way.
	 */
	@SuppressWarnings("unchecked")
	public <T> T spy(T target, Class<?> iface) {
		if (target == null) {
			return null;
		}
		// The proxy implements only iface, so callers can cast it to that interface and nothing
		// wider.
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			// Proxy forwards only toString, hashCode and equals from Object. These are answered
			// here without logging and without reaching the target.
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "toString":
					return iface.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(target));
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					// The remaining case is equals, which is true only for the same proxy
					// instance.
					return proxy == args[0];
				}
			}
			println("\n" + iface.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(target)) + "."
					+ method.getName() + "(" + (args == null ? "" : Arrays.deepToString(args)) + ")");
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// The target's own exception is logged and converted, so reflection's wrapper
				// never reaches the caller.
				throw sqlException(e.getCause());
			}
			println("OK" + (method.getReturnType() == void.class ? "" : " (" + result + ")"));
			Class<?> r = method.getReturnType();
			// The check uses the declared return type. A ResultSet from executeQuery or getTables
			// is therefore wrapped again, at any depth.
			if (r == java.sql.Statement.class || r == java.sql.PreparedStatement.class
					|| r == java.sql.CallableStatement.class || r == java.sql.ResultSet.class
					|| r == java.sql.DatabaseMetaData.class) {
				return spy(result, r);
			}
			return result;
		});
	}
}
