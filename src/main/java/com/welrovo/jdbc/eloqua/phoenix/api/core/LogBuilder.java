/*
 * Builds one log message in a buffer that is reused: startLogMessage clears it, addText and
 * addLogPair append to it, and log writes it with the event name and then clears it. The buffer
 * belongs to the instance, so two messages built at once on one builder mix together.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Builds one log line from text and name=value pairs and writes it to a java.util.logging logger. */
public class LogBuilder {
	private final Logger logger;
	private final StringBuilder line = new StringBuilder();

	public LogBuilder(String name) {
		this.logger = Logger.getLogger(name);
	}

	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	public boolean isFinerLoggable() {
		return logger.isLoggable(Level.FINER);
	}

	public LogBuilder startLogMessage() {
		line.setLength(0);
		return this;
	}

	public LogBuilder addText(Object text) {
		line.append(text);
		return this;
	}

	/**
	 * A pair after existing text gets a space before it, e.g. addText("x") then addLogPair("n", 1)
	 * gives "x n=1".
	 */
	public LogBuilder addLogPair(String name, Object value) {
		if (line.length() > 0) {
			line.append(' ');
		}
		line.append(name).append('=').append(value);
		return this;
	}

	public void log(Level level, String event) {
		if (logger.isLoggable(level)) {
			logger.log(level, event + ": " + line);
		}
		// Cleared even when the level is off, so the next message starts empty.
		line.setLength(0);
	}
}
