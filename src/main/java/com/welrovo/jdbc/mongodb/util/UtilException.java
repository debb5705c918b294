package com.welrovo.jdbc.mongodb.util;

/**
 * Error of the resource and file readers of the driver, with a util message code.
 */
public class UtilException extends BufferException {
	private static String footprint = "$Revision$";
	private static final long serialVersionUID = 1L;

	public UtilException(int errorNumber) {
		super(errorNumber);
	}

	public UtilException(int errorNumber, String parameter) {
		super(errorNumber, parameter);
	}

	public UtilException(Throwable cause, int errorNumber, String parameter) {
		super(cause, errorNumber, parameter);
	}

	/** The same error as a UtilException. */
	public static UtilException of(BufferException e) {
		// Already a UtilException: returned as is, not wrapped again.
		if (e instanceof UtilException) {
			return (UtilException) e;
		}
		String[] p = e.getParameters();
		// Only the first parameter is kept; a null or empty list gives null.
		return new UtilException(e, e.getErrorNumber(), p == null || p.length == 0 ? null : p[0]);
	}
}
