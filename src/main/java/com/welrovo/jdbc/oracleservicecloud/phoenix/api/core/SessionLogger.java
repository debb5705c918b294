/*
 * Builds one multi-line log message in a shared buffer and writes it through java.util.logging,
 * with each public call locking the logger. A message runs from startLogMessage, which clears the
 * buffer and indent, through the add calls to log, which writes the message and clears again. Each
 * open section indents the lines added after it by two spaces.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Session log over java.util.logging: startLogMessage() begins a message, the add methods fill
 * it, log() writes it.
 */
public class SessionLogger {
	private final Logger logger;
	private final StringBuilder message = new StringBuilder();
	/**
	 * Count of open sections, never below zero because endSection stops at zero; newLine writes
	 * two spaces per level.
	 */
	private int depth;

	public SessionLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	public synchronized SessionLogger startLogMessage() {
		message.setLength(0);
		depth = 0;
		return this;
	}

	public synchronized SessionLogger startLogMessage(String title) {
		startLogMessage();
		message.append(title);
		return this;
	}

	public synchronized SessionLogger addLogPair(String name, Object value) {
		newLine();
		message.append(name).append(" = ").append(value);
		return this;
	}

	public synchronized SessionLogger addText(String text) {
		newLine();
		message.append(text);
		return this;
	}

	public synchronized SessionLogger addException(Throwable e, boolean withStack) {
		newLine();
		message.append(e);
		if (withStack) {
			for (StackTraceElement s : e.getStackTrace()) {
				message.append("\n    at ").append(s);
			}
		}
		return this;
	}

	public synchronized SessionLogger addSection(String name) {
		newLine();
		message.append(name).append(':');
		depth++;
		return this;
	}

	public synchronized SessionLogger endSection() {
		if (depth > 0) {
			depth--;
		}
		return this;
	}

	public synchronized void log(Level level, String source) {
		logger.logp(level, source, null, message.toString());
		message.setLength(0);
		depth = 0;
	}

	/**
	 * Starts a new line unless the buffer is empty, then indents; e.g. startLogMessage("Query"),
	 * addSection("Params"), addLogPair("id", 5) gives "Query\nParams:\n  id = 5".
	 */
	private void newLine() {
		if (message.length() > 0) {
			message.append('\n');
		}
		for (int i = 0; i < depth; i++) {
			message.append("  ");
		}
	}
}
