package com.welrovo.jdbc.mongodb.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a finished log message to a logger, naming the logger as the source class.
 */
public final class LogUtil
{
	private LogUtil()
	{
	}

	/**
	 * Passes the logger's own name as the source class, so records name that logger and not
	 * LogUtil as the caller.
	 */
	public static void log(Level level, Logger logger, String method, String message)
	{
		logger.logp(level, logger.getName(), method, message);
	}

	public static void log(Level level, Logger logger, String method, String message, Throwable thrown)
	{
		logger.logp(level, logger.getName(), method, message, thrown);
	}
}
