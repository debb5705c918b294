package com.welrovo.jdbc.mongodb.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A log record bound to the logger it goes to; subclasses fill in its parameters before log().
 */
public class ParameterizedLogRecord {
	protected final Logger logger;
	protected final LogRecord logRecord;

	/**
	 * @param sourceMethod method named as the source, or null
	 * @param message the record's message
	 * @param thrown exception to attach, or null
	 */
	public ParameterizedLogRecord(Logger logger, Level level, String sourceMethod, String message, Throwable thrown) {
		this.logger = logger;
		this.logRecord = new LogRecord(level, message);
		this.logRecord.setLoggerName(logger.getName());
		// The source class is the logger's name, not a class name.
		this.logRecord.setSourceClassName(logger.getName());
		this.logRecord.setSourceMethodName(sourceMethod);
		this.logRecord.setThrown(thrown);
	}

	public LogRecord getLogRecord() {
		return logRecord;
	}

	/** Sends the record to the logger, where its level lets it through. */
	public void log() {
		// Levels are checked at log time, so a record built while the level was off is still
		// dropped.
		if (logger.isLoggable(logRecord.getLevel())) {
			logger.log(logRecord);
		}
	}
}
