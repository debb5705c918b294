package com.welrovo.jdbc.mongodb.util.logging;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

/**
 * A factory for creating just in time trace loggers.
 * 
 */
public class LoggerFactory {

	/** Name of connection string property to enable SNOOP - JIT tracing */
	public final static String ENABLE_PROPERTY = "DDTDBG.JITENABLE";

	/**
	 * createJitLogger writes the generated logger name back into the caller's Properties under
	 * this key, so it can later be passed to removeLogger.
	 */
	public final static String LOGGER_NAME_PROPERTY = "JIT_LOGGER";

	// trace file property
	public final static String TRACE_FILE_PROPERTY = "DDTDBG.JITTRACEFILE";
	/** * Default JIT trace file name prefix */
	public final static String DEFAULT_TRACE_FILE = "ElleFenJitDump";

	// queue properties
	public final static String MAX_ELEMENTS_PROPERTY = "DDTDBG.JITMAXELEMENTS";
	/** Default JIT max records */
	public final static int DEFAULT_MAX_ELEMENTS = 1024;
	//
	public final static String MAX_BYTES_PROPERTY = "DDTDBG.JITMAXBYTES";
	/** Default JIT max bytes */
	public final static int DEFAULT_MAX_BYTES = 1 << 20;
	//
	public final static String BYTES_PER_LINE_PROPERTY = "DDTDBG.JITBYTESPERLINE";
	/** Default bytes per line for the hex dump */
	public final static int DEFAULT_BYTES_PER_LINE = 16;

	/** logging detail level property name */
	public final static String LOG_LEVEL_PROPERTY = "DDTDBG.JITLOGLEVEL";
	/** logging detail level */
	public final static String DEFAULT_LOG_LEVEL = "CONFIG";

	/** Alert properties; at least one must be set when JIT logging is enabled */
	public static final String ALERT_EXCEPT_MSGS_PROPERTY = "DDTDBG.JITALERTEXCEPTMSGS";
	/**
	 * Entries are parsed as integers; any non-integer entry, including one with spaces, throws
	 * InvalidParameterException.
	 */
	public static final String ALERT_ERROR_CODES_PROPERTY = "DDTDBG.JITALERTERRORCODES";
	/**
	 * Each entry must be 2 or 5 characters long; AlertFilter enforces this.
	 */
	public static final String ALERT_SQL_STATES_PROPERTY = "DDTDBG.JITALERTSQLSTATES";

	/**
	 * When true, the hex dump gets an extra EBCDIC column.
	 */
	public static final String EBCDIC_PROPERTY = "DDTDBG.JITEBCDIC";
	public static final boolean DEFAULT_EBCDIC = false;

	// empty array for efficiency
	public final static String[] EMPTY_ARRAY = new String[0];

	/**
	 * Static helpers only; never instantiated.
	 */
	private LoggerFactory() {
		super();
	}

	/** the cache of loggers that may be accessed by the full namespace name */
	private static ConcurrentMap<String, LogHandler> cache = new ConcurrentHashMap<String, LogHandler>();

	/**
	 * * Test if true. Null is false.
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @return true if the value is "true", ignoring case, otherwise false
	 */
	public static boolean isTrue(Properties prop, String key) {
		// Uses get rather than getProperty, so a non-String value is still tested through
		// toString; getProperty would return null for it.
		Object obj = prop.get(key);
		return obj != null && obj.toString().equalsIgnoreCase("true");
	}

	/**
	 * * Get a boolean value.
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default value
	 * @return the parsed value, or the default if the property is not set
	 */
	public static boolean getBoolean(Properties prop, String key,
			boolean defVal) {
		String val = prop.getProperty(key);
		// Any value other than "true" in any case, such as "yes" or "1", gives false rather than
		// an error.
		return (null == val) ? defVal : Boolean.parseBoolean(val);
	}

	/**
	 * * Get an int value. The supplied key and value are used to construct an
	 * exception message
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default value
	 * @return int value or exception if string bad.
	 * @throws InvalidParameterException
	 *             if property value is not an integer
	 */
	public static int getInt(Properties prop, String key, int defVal) {
		String val = prop.getProperty(key);
		if (null != val) {
			try {
				// A bad value is reported as key=value, e.g. "DDTDBG.JITMAXBYTES=1MB".
				return Integer.parseInt(val);
			} catch (Exception exc) {
				String msg = key + '=' + val;
				throw new InvalidParameterException(msg);
			}
		} else {
			return defVal;
		}
	}

	/**
	 * * Get a simple level object. The supplied key and value are used to
	 * construct an exception message
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default value
	 * @return Level value or exception if string bad.
	 * @throws InvalidParameterException
	 *             if property value cannot be parsed
	 */
	public static Level getLevel(Properties prop, String key, String defVal) {
		String val = prop.getProperty(key);
		if (null == val)
			val = defVal;
		try {
			// Level.parse accepts names such as "FINE" or integer values; a bad default throws the
			// same way as a bad property.
			return Level.parse(val);
		} catch (Exception exc) {
			String msg = key + '=' + val;
			throw new InvalidParameterException(msg);
		}
	}

	/**
	 * * Get a set of strings, possibly from SNOOP definition
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default value
	 * @return Set value or exception if string bad.
	 * @throws InvalidParameterException
	 *             if property value cannot be parsed
	 */
	public static Set<String> getStringSet(Properties prop, String key,
			String defVal) {
		String val = prop.getProperty(key);
		if (null == val)
			val = defVal;
		try {
			// Duplicate entries collapse into one set element.
			return new HashSet<String>(Arrays.asList(splitValues(val)));
		} catch (Exception exc) {
			String msg = key + '=' + val;
			throw new InvalidParameterException(msg);
		}
	}

	/**
	 * * Get a set of int, possibly from SNOOP definition
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default value
	 * @return Set value or exception if string bad.
	 * @throws InvalidParameterException
	 *             if property value cannot be parsed
	 */
	public static Set<Integer> getIntSet(Properties prop, String key,
			String defVal) {
		String val = prop.getProperty(key);
		if (null == val)
			val = defVal;
		try {
			// ensure valid
			String[] items = splitValues(val);

			// convert
			Set<Integer> result = new HashSet<Integer>();
			// "(1;2;2)" gives {1, 2}; the "" default gives an empty set because splitValues
			// returns no items.
			for (String item : items) {
				result.add(Integer.parseInt(item));
			}
			return result;
		} catch (Exception exc) {
			String msg = key + '=' + val;
			throw new InvalidParameterException(msg);
		}
	}

	/**
	 * Split input into list of one or more string values.
	 * 
	 * @param input
	 *            the value(s)
	 * @return a list of values from a SNOOP value, automatically upper cased.
	 */
	public static String[] splitValues(String input) {
		// Empty input returns the shared EMPTY_ARRAY; input must not be null.
		String[] result = EMPTY_ARRAY;
		if (input.length() != 0) {
			String val = (input).toUpperCase();
			// Only a value wrapped in parentheses is a list: "(08;hy000)" gives {"08", "HY000"},
			// while "08;HY000" stays one element.
			if (input.charAt(0) == '(' && val.charAt(val.length() - 1) == ')') {
				val = val.substring(1, val.length() - 1);
				result = val.split(";");
			} else {
				result = new String[] { val };
			}
		}
		return result;
	}

	/**
	 * Get a string or list of strings for for the given property key,
	 * automatically upper cased.
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @return a list of values from a SNOOP key.
	 * */
	public static String[] getValues(Properties prop, String key) {
		String val = prop.getProperty(key);
		return (null == val) ? EMPTY_ARRAY : splitValues(val);
	}

	/**
	 * * Get positive int value. The supplied key and value are used to
	 * construct an exception message
	 * 
	 * @param prop
	 *            the properties
	 * @param key
	 *            the key
	 * @param defVal
	 *            default positive value
	 * @return positive int value, or the default if the property is not set
	 * @throws InvalidParameterException
	 *             if property value is not positive
	 */
	public static int getPositiveInt(Properties prop, String key, int defVal) {
		int result = getInt(prop, key, defVal);
		// Zero and negatives are rejected, e.g. "DDTDBG.JITMAXELEMENTS=0, specified value must be
		// greater than zero."
		if (result < 1) {
			throw new InvalidParameterException(buildPositiveError(key, result));
		}
		return result;
	}

	/**
	 * * Build error message for 1 positive
	 * 
	 * @param key
	 *            the key
	 * @param result
	 *            the value
	 * @return a fixed error message in context
	 */
	public static String buildPositiveError(String key, int result) {
		StringBuilder sb = new StringBuilder(key);
		sb.append('=');
		sb.append(result);
		sb.append(", specified value must be greater than zero.");
		return sb.toString();
	}

	/**
	 * * Create a just in time tracing handler if the enable option is set.
	 * 
	 * @param prop
	 *            the properties
	 * @return an enabled jit trace handler, otherwise a no-op
	 * */
	public static LogHandler createJitLogger(Properties prop) {
		// The level property is read only when tracing is enabled, so a bad level is ignored while
		// tracing is disabled.
		Level jitLogLevel = getBoolean(prop, LoggerFactory.ENABLE_PROPERTY, false) ? getLevel(prop, LOG_LEVEL_PROPERTY,
				DEFAULT_LOG_LEVEL) : Level.OFF;
		// maxElements 0 builds a handler with no logger, queue or filter; it is not cached.
		if (Level.OFF == jitLogLevel)
			return new LogHandler(0, 0, null, null);
		else {
			// The alert filter is built first, so a missing alert option is reported before any
			// size value is checked.
			AlertFilter alertFilter = new AlertFilter(prop);
			int maxElements = getPositiveInt(prop, MAX_ELEMENTS_PROPERTY, DEFAULT_MAX_ELEMENTS);
			int maxBytes = getPositiveInt(prop, MAX_BYTES_PROPERTY, DEFAULT_MAX_BYTES);
			int bytesPerLine = getPositiveInt(prop, BYTES_PER_LINE_PROPERTY, DEFAULT_BYTES_PER_LINE);

			// get trace file from property
			String prefix = prop.getProperty(TRACE_FILE_PROPERTY, DEFAULT_TRACE_FILE);

			LogHandler handler = new LogHandler(maxElements, maxBytes, alertFilter, prefix);
			handler.getJitQueue().setBytesPerLine(bytesPerLine);
			handler.getLogger().setLevel(jitLogLevel);
			handler.getJitQueue().setEbcdic(getBoolean(prop, EBCDIC_PROPERTY, false));
			// The handler stays cached under its random logger name until removeLogger is called;
			// the caller's Properties is also modified.
			cache.put(handler.getLogger().getName(), handler);
			prop.put(LOGGER_NAME_PROPERTY, handler.getLogger().getName());
			return handler;
		}
	}

	/**
	 * * Remove the logger from the factory map
	 * 
	 * @param logName
	 *            the logger unique name
	 * @return the logger handler if found
	 */
	public static LogHandler removeLogger(String logName) {
		// A null name returns null instead of reaching ConcurrentHashMap, which rejects null keys.
		return null == logName ? null : cache.remove(logName);
	}

	/**
	 * The cached jit trace handler of the given logger name, or null; the trace socket finds
	 * the connection's handler by the name passed in LOGGER_NAME_PROPERTY.
	 */
	public static LogHandler getLogHandler(String logName) {
		return null == logName ? null : cache.get(logName);
	}

	/** Same as createJitLogger. */
	public static LogHandler createLogger(Properties prop) {
		return createJitLogger(prop);
	}
}
