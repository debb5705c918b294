/*
 * Declares a fluent message builder: each builder method returns a LoggerAPI, so a caller can
 * chain a startLogMessage overload, sections, name/value pairs, text and exceptions, then finish
 * with one of the log methods. The is*Loggable checks let a caller test the level first and skip
 * building a message that would not be written.
 */
package com.ellefen.portal.api;

import java.util.logging.Level;

/**
 * Builds one log message from parts, then writes it at a level.
 */
public interface LoggerAPI {

	public LoggerAPI startLogMessage();

	public LoggerAPI startLogMessage(String message);

	public LoggerAPI startLogMessage(boolean success, long startTime);

	public LoggerAPI addSection(String name);

	public LoggerAPI endSection();

	public LoggerAPI addException(Throwable ex, boolean addStackTraces);

	public LoggerAPI addLogPair(String name, Object value);

	public LoggerAPI addLogPair(String name, boolean value);

	public LoggerAPI addLogPair(String name, String value);

	public LoggerAPI addLogPair(String name, String[] values);

	public LoggerAPI addText(char c);

	public LoggerAPI addText(long value);

	public LoggerAPI addText(CharSequence text);

	public LoggerAPI addText(CharSequence... texts);

	public boolean isLoggable(Level level);

	public boolean isSevereLoggable();

	public boolean isWarningLoggable();

	public boolean isInfoLoggable();

	public boolean isConfigLoggable();

	public boolean isFineLoggable();

	public boolean isFinerLoggable();

	public boolean isFinestLoggable();

	public void log(Level level, String method);

	public void log(Level level, String method, Throwable ex);

	/**
	 * This overload takes the finished message directly, without the builder calls.
	 */
	@Deprecated
	public void log(Level level, String method, CharSequence message);
}
