package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.logging.LogHandler;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Holds the chain of SQL warnings of a connection, statement or result set, and passes log
 * entries to the connection's logger. Warnings given by message code get their text from the
 * driver's messages.
 */
public class ErrorLogger {
	private static String footprint = "$Revision$";

	/** Warning state of driver-raised warnings. */
	public static final String WARNING_STATE = "01000";

	private SQLWarning warnings;
	private BaseExceptions exceptions;
	private final LogHandler logger;
	private final Locale locale;

	public ErrorLogger() {
		// The cast picks the LogHandler constructor out of the overloads that take one reference.
		this((LogHandler) null);
	}

	public ErrorLogger(LogHandler logger) {
		this.logger = logger;
		// Messages use the JVM's default locale at construction time.
		this.locale = Locale.getDefault();
	}

	public ErrorLogger(Locale locale) {
		// With this constructor log entries are always dropped, since there is no logger.
		this.logger = null;
		this.locale = locale;
	}

	public ErrorLogger(BaseExceptions exceptions) {
		// getLogger is called before the field is set, so a null exceptions throws
		// NullPointerException.
		this(exceptions.getLogger());
		this.exceptions = exceptions;
	}

	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Builds the message text of a code.
	 */
	private String text(int code, String[] args) {
		try {
			// Created on first use when none was given, and kept for later calls.
			if (exceptions == null) {
				exceptions = new BaseExceptions(new BaseMessages(), false);
			}
			return exceptions.createArgs(code, args).getMessage();
		} catch (SQLException | RuntimeException e) {
			StringBuilder sb = new StringBuilder().append('[').append(code).append(']');
			if (args != null) {
				for (String a : args) {
					sb.append(' ').append(a);
				}
			}
			return sb.toString();
		}
	}

	/** Adds the warning of a message code. */
	public void add(int code) {
		add(code, null);
	}

	/** Adds the warning of a message code with its arguments. */
	public synchronized void add(int code, String[] args) {
		// The message code is also the warning's vendor code, under state 01000.
		append(new SQLWarning(text(code, args), WARNING_STATE, code));
	}

	/** Same as add(int, String[]). */
	public void addWithArgs(int code, String[] args) {
		add(code, args);
	}

	/** Same as add(int, String[]). */
	public void addWarning(int code, String[] args) {
		add(code, args);
	}

	/** Adds the warning of a message code with its arguments and SQL state. */
	public synchronized void addWarning(int code, String[] args, String state) {
		append(new SQLWarning(text(code, args), state, code));
	}

	/** Adds the warning of a message code with its arguments, SQL state and the server's code. */
	public synchronized void addWarning(int code, String[] args, String state, int vendorCode) {
		// Here the vendor code is the server's, and the message code only picks the text.
		append(new SQLWarning(text(code, args), state, vendorCode));
	}

	/** Adds an exception as a warning, keeping its text, state and code. */
	public synchronized void addWarning(SQLException e) {
		// A warning is chained as it is, not copied.
		if (e instanceof SQLWarning) {
			append((SQLWarning) e);
		} else {
			// Other exceptions are wrapped with their message, state and code, and the original is
			// kept as the cause.
			append(new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e));
		}
	}

	/**
	 * Not synchronized itself; every caller holds the lock.
	 */
	private void append(SQLWarning w) {
		if (warnings == null) {
			warnings = w;
		} else {
			// SQLWarning.setNextWarning appends at the end of the chain, so warnings stay in the
			// order they were added.
			warnings.setNextWarning(w);
		}
	}

	/** The first warning of the chain, or null. */
	public synchronized SQLWarning getWarnings() {
		return warnings;
	}

	/** The last warning of the chain, or null. */
	public synchronized SQLWarning getLastWarning() {
		// Walks the whole chain on each call, so the cost grows with the number of warnings.
		SQLWarning w = warnings;
		while (w != null && w.getNextWarning() != null) {
			w = w.getNextWarning();
		}
		return w;
	}

	public synchronized void clear() {
		warnings = null;
	}

	/**
	 * Writes a log entry to the connection's logger: level 0 severe, 1 warning, 2 info, 3 config,
	 * 4 fine, higher finer.
	 */
	public void log(int level, String msg, int code) {
		// No logger, or a handler without one, means the entry is dropped silently.
		if (logger == null || logger.getLogger() == null) {
			return;
		}
		Level l;
		switch (level) {
		case 0:
			l = Level.SEVERE;
			break;
		case 1:
			l = Level.WARNING;
			break;
		case 2:
			l = Level.INFO;
			break;
		case 3:
			l = Level.CONFIG;
			break;
		case 4:
			l = Level.FINE;
			break;
		// Levels above 4, and negative levels, map to FINER.
		default:
			l = Level.FINER;
			break;
		}
		// The level check comes first, so nothing is formatted for entries that would be dropped.
		if (logger.isLoggable(l)) {
			// A code of 0 means no code, and the message goes out without the "[code] " prefix.
			logger.log(l, code != 0 ? "[" + code + "] " + msg : msg);
		}
	}
}
