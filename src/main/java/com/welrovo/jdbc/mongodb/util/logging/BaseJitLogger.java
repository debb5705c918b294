/*
 * Collects one log message at a time in a StringBuilder, plus at most one throwable, and hands
 * both to a java.util.logging Logger in a single logp call. The add methods append to message and
 * return the builder for chaining. Every log and logX method ends in send, which takes a snapshot
 * of message and thrown and clears both before it checks the level. A message built for a level
 * that is off is therefore dropped and never carried into the next one, and with a null logger
 * every send drops it.
 */
package com.welrovo.jdbc.mongodb.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LogBuilder over a java.util.logging Logger: the add methods build up one message, and the log
 * methods send it at their level and start the next one. With no logger every level is off and
 * nothing is built.
 */
public class BaseJitLogger implements LogBuilder {
	/**
	 * May be null; isLoggable and setLevel test it, and send reaches it only after isLoggable has
	 * returned true.
	 */
	private final Logger logger;
	protected final StringBuilder message = new StringBuilder(256);
	/**
	 * Throwable to attach at the next send; a later addThrowable, or a log call with an exception,
	 * replaces it, so only the last one is kept.
	 */
	private Throwable thrown;

	public BaseJitLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public LogBuilder addLineBreak() {
		message.append('\n');
		return this;
	}

	@Override
	public LogBuilder addAlignment() {
		message.append('\t');
		return this;
	}

	@Override
	public LogBuilder addBlankLine() {
		message.append('\n').append('\n');
		return this;
	}

	@Override
	public LogBuilder addTitle(String title) {
		message.append("=== ").append(title).append(" ===").append('\n');
		return this;
	}

	@Override
	public LogBuilder addFlag(boolean isSet, long mask) {
		if (isSet) {
			// Only set flags print, as lower-case hex without leading zeros: mask 32 gives "0x20
			// ", and a clear flag adds nothing.
			message.append("0x").append(Long.toHexString(mask)).append(' ');
		}
		return this;
	}

	@Override
	public LogBuilder addLabel(String label) {
		message.append(label).append(": ");
		return this;
	}

	@Override
	public LogBuilder addSeparator() {
		message.append(", ");
		return this;
	}

	@Override
	public LogBuilder addThrowable(Throwable e, boolean place) {
		if (e != null) {
			// With place false the throwable is only kept for send, so it reaches the log record
			// without its text appearing in the message.
			if (place) {
				message.append(e.toString());
			}
			thrown = e;
		}
		return this;
	}

	@Override
	public void addThrowableDetail(Throwable e, int ref, boolean place) {
		if (e == null) {
			return;
		}
		// Each throwable gets its own number, rising along the cause chain: ref 1 with one cause
		// yields "[1] ..." then "Caused by: [2] ...", with stack lines after each only when place
		// is set. Unlike the other add methods it returns nothing and does not set thrown.
		message.append('[').append(ref).append("] ").append(e.toString());
		if (place) {
			for (StackTraceElement el : e.getStackTrace()) {
				message.append('\n').append("\tat ").append(el);
			}
		}
		Throwable cause = e.getCause();
		if (cause != null && cause != e) {
			message.append('\n').append("Caused by: ");
			addThrowableDetail(cause, ref + 1, place);
		}
	}

	@Override
	public LogBuilder addField(String label, Object value) {
		// The value goes through StringBuilder.append(Object), so null prints as null.
		message.append(label).append('=').append(value).append(' ');
		return this;
	}

	@Override
	public LogBuilder addBooleanField(String label, boolean value) {
		return addField(label, Boolean.valueOf(value));
	}

	@Override
	public LogBuilder addStringField(String label, String value) {
		message.append(label).append("=\"").append(value).append("\" ");
		return this;
	}

	@Override
	public LogBuilder addArrayField(String label, String[] values) {
		message.append(label).append("=[");
		// A null array prints as an empty list, "label=[] ".
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					message.append(", ");
				}
				message.append(values[i]);
			}
		}
		message.append("] ");
		return this;
	}

	@Override
	public LogBuilder addChar(char c) {
		message.append(c);
		return this;
	}

	@Override
	public LogBuilder addLong(long value) {
		message.append(value);
		return this;
	}

	@Override
	public LogBuilder addText(CharSequence text) {
		message.append(text);
		return this;
	}

	@Override
	public LogBuilder addTexts(CharSequence... strings) {
		for (CharSequence s : strings) {
			message.append(s);
		}
		return this;
	}

	@Override
	public boolean isLoggable(Level level) {
		return logger != null && logger.isLoggable(level);
	}

	@Override
	public boolean isSevereLoggable() {
		return isLoggable(Level.SEVERE);
	}

	@Override
	public boolean isWarningLoggable() {
		return isLoggable(Level.WARNING);
	}

	@Override
	public boolean isInfoLoggable() {
		return isLoggable(Level.INFO);
	}

	@Override
	public boolean isConfigLoggable() {
		return isLoggable(Level.CONFIG);
	}

	@Override
	public boolean isFineLoggable() {
		return isLoggable(Level.FINE);
	}

	@Override
	public boolean isFinerLoggable() {
		return isLoggable(Level.FINER);
	}

	@Override
	public boolean isFinestLoggable() {
		return isLoggable(Level.FINEST);
	}

	@Override
	public void setLevel(Level level) {
		if (logger != null) {
			logger.setLevel(level);
		}
	}

	@Override
	public void log(Level level, String text) {
		log(level, text, null);
	}

	@Override
	public void log(Level level, String text, Throwable e) {
		// Text is appended after whatever the add methods built; a null exception leaves a
		// throwable from addThrowable in place.
		if (text != null) {
			message.append(text);
		}
		if (e != null) {
			thrown = e;
		}
		send(level);
	}

	/** Sends the built message at the level and clears it. */
	protected void send(Level level) {
		String text = message.toString();
		Throwable t = thrown;
		// Cleared before the level check, so the next message starts empty whether or not this one
		// was logged.
		message.setLength(0);
		thrown = null;
		if (isLoggable(level)) {
			if (t == null) {
				// logp names the logger as source class and no method, so the logging framework
				// does not infer a caller from the stack.
				logger.logp(level, logger.getName(), null, text);
			} else {
				logger.logp(level, logger.getName(), null, text, t);
			}
		}
	}

	@Override
	public void logSevere() {
		send(Level.SEVERE);
	}

	@Override
	public void logWarning(String text) {
		log(Level.WARNING, text);
	}

	@Override
	public void logWarningWithThrowable(String text, Throwable e) {
		log(Level.WARNING, text, e);
	}

	@Override
	public void logInfo() {
		send(Level.INFO);
	}

	@Override
	public void logInfoMessage(String text) {
		log(Level.INFO, text);
	}

	@Override
	public void logInfoWithThrowable(String text, Throwable e) {
		log(Level.INFO, text, e);
	}

	@Override
	public void logConfig() {
		send(Level.CONFIG);
	}

	@Override
	public void logConfigMessage(String text) {
		log(Level.CONFIG, text);
	}

	@Override
	public void logConfigWithThrowable(String text, Throwable e) {
		log(Level.CONFIG, text, e);
	}

	@Override
	public void logFine() {
		send(Level.FINE);
	}

	@Override
	public void logFineMessage(String text) {
		log(Level.FINE, text);
	}

	@Override
	public void logFineWithThrowable(String text, Throwable e) {
		log(Level.FINE, text, e);
	}

	@Override
	public void logFiner() {
		send(Level.FINER);
	}

	@Override
	public void logFinerMessage(String text) {
		log(Level.FINER, text);
	}

	@Override
	public void logFinerWithThrowable(String text, Throwable e) {
		log(Level.FINER, text, e);
	}

	@Override
	public void logFinest() {
		send(Level.FINEST);
	}

	@Override
	public void logFinestMessage(String text) {
		log(Level.FINEST, text);
	}

	@Override
	public void logFinestWithThrowable(String text, Throwable e) {
		log(Level.FINEST, text, e);
	}

	@Override
	public void logAll() {
		// Logger.isLoggable lets Level.ALL through only when the logger's effective level is ALL.
		send(Level.ALL);
	}

	@Override
	public void logAllMessage(String text) {
		log(Level.ALL, text);
	}

	@Override
	public void logAllWithThrowable(String text, Throwable e) {
		log(Level.ALL, text, e);
	}
}
