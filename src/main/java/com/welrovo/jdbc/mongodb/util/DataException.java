package com.welrovo.jdbc.mongodb.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error raised by the driver's utilities (data conversion, encryption, buffers, sockets). It carries a numeric message
 * code (1000..5999, see UtilLocalMessages) whose text is read from the util message bundle and
 * filled with the given arguments.
 */
public class DataException extends Exception {
	private static String footprint = "$Revision$";
	private static final long serialVersionUID = 1L;

	/** Bundle holding the texts of the util message codes. */
	static final String BUNDLE_NAME = "com.welrovo.jdbc.mongodb.util.UtilLocal";

	/**
	 * Loaded on first use; it stays null when the bundle cannot be found.
	 */
	private static UtilLocalMessages localMessages;
	/**
	 * Set before loading, so a missing bundle is looked up only once rather than for every
	 * message.
	 */
	private static boolean bundleLoaded;

	/** Codes raised by socket reads and writes: the connection to the server is broken. */
	private static final int[] COMMUNICATION_ERRORS = { 1018, 1046 };

	private final int errorNumber;
	private final String[] parameters;
	/** Set by the thrower when the connection to the server failed. */
	private boolean communicationError;

	public DataException(int errorNumber) {
		this(null, errorNumber, (String[]) null);
	}

	public DataException(int errorNumber, String parameter) {
		this(null, errorNumber, new String[] { parameter });
	}

	public DataException(int errorNumber, String[] parameters) {
		this(null, errorNumber, parameters);
	}

	public DataException(Throwable cause, int errorNumber) {
		this(cause, errorNumber, (String[]) null);
	}

	public DataException(Throwable cause, int errorNumber, String parameter) {
		this(cause, errorNumber, new String[] { parameter });
	}

	public DataException(Throwable cause, int errorNumber, String[] parameters) {
		// The message is fixed when the exception is made.
		super(formatMessage(errorNumber, parameters), cause);
		this.errorNumber = errorNumber;
		// The array is kept as given, and getParameters returns that same array.
		this.parameters = parameters;
	}

	/** The connection to the server failed (SQL state 08S01) whatever the code. */
	public DataException(int errorNumber, boolean communicationError) {
		// The text is that of errorNumber with no arguments; the flag does not affect it.
		this(errorNumber, (String[]) null);
		this.communicationError = communicationError;
	}

	public DataException(int errorNumber, String parameter, boolean communicationError) {
		this(errorNumber, parameter);
		this.communicationError = communicationError;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	/** Same as getErrorNumber: the vendor code the message was built from. */
	public int getErrorCode() {
		return errorNumber;
	}

	/** Same as getErrorNumber. */
	public int errorCode() {
		return errorNumber;
	}

	public String[] getParameters() {
		return parameters;
	}

	/**
	 * True when the thrower said the connection failed, or for codes that mean it (SQL state
	 * 08S01).
	 */
	public boolean isCommunicationError() {
		if (communicationError) {
			return true;
		}
		// Codes 1018 and 1046 count as communication errors even when the flag is not set.
		for (int code : COMMUNICATION_ERRORS) {
			if (code == errorNumber) {
				return true;
			}
		}
		return false;
	}

	/** Wraps this exception in an IOException with the same message, for stream methods. */
	public java.io.IOException toIOException() {
		// This exception is the cause, so callers can still reach its error number.
		return new java.io.IOException(getMessage(), this);
	}

	/** An error with the general code 1000 and the given text. */
	public static DataException create(String message) {
		return new DataException(1000, message);
	}

	/** Same as create. */
	public static DataException fromMessage(String message) {
		return create(message);
	}

	/** An I/O failure met while converting data: message code 1046 with the I/O message. */
	public static DataException fromIOMessage(String message) {
		// 1046 is listed in COMMUNICATION_ERRORS, so isCommunicationError is true for this
		// exception.
		return new DataException(1046, message);
	}

	public static String formatMessage(int errorNumber, String parameter) {
		// A null parameter means no arguments, not one null argument.
		return formatMessage(errorNumber, parameter == null ? null : new String[] { parameter });
	}

	/**
	 * Builds the text of a message code. Where the bundle holds no text for the code, the text is
	 * the code followed by the arguments.
	 */
	public static String formatMessage(int errorNumber, String[] parameters) {
		String pattern = null;
		UtilLocalMessages messages = getLocalMessages();
		if (messages != null) {
			try {
				// A missing text for the code falls back to the bracketed form below.
				pattern = messages.getMessage(errorNumber, parameters);
			} catch (MissingResourceException e) {
				pattern = null;
			}
		}
		if (pattern != null) {
			// Without arguments the pattern is returned as is, so quotes and braces in it stay
			// literal.
			if (parameters == null) {
				return pattern;
			}
			try {
				// If MessageFormat rejects the pattern, the raw pattern is returned instead of
				// failing.
				return java.text.MessageFormat.format(pattern, (Object[]) parameters);
			} catch (IllegalArgumentException e) {
				return pattern;
			}
		}
		StringBuilder sb = new StringBuilder();
		// Code 1009 with arguments a, null and b gives "[1009] a, b"; null arguments are skipped.
		sb.append('[').append(errorNumber).append(']');
		if (parameters != null) {
			String sep = " ";
			for (String p : parameters) {
				if (p != null) {
					sb.append(sep).append(p);
					sep = ", ";
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Synchronized, so threads that build a first message at the same time load the bundle only
	 * once.
	 */
	private static synchronized UtilLocalMessages getLocalMessages() {
		if (!bundleLoaded) {
			bundleLoaded = true;
			try {
				UtilLocalMessages m = new UtilLocalMessages();
				// The bundle is looked up for the default locale.
				m.setMessageBundle(ResourceBundle.getBundle(BUNDLE_NAME));
				localMessages = m;
			} catch (MissingResourceException e) {
				localMessages = null;
			}
		}
		return localMessages;
	}
}
