package com.welrovo.jdbc.mongodb.util;

/**
 * Error raised by the driver's buffer, stream and socket utilities, with a util message code.
 */
public class BufferException extends DataException {
	private static String footprint = "$Revision$";
	private static final long serialVersionUID = 1L;

	/**
	 * The message text for errorNumber is built by DataException.formatMessage when the exception
	 * is made.
	 */
	public BufferException(int errorNumber) {
		super(errorNumber);
	}

	public BufferException(int errorNumber, String parameter) {
		super(errorNumber, parameter);
	}

	public BufferException(int errorNumber, String[] parameters) {
		super(errorNumber, parameters);
	}

	public BufferException(Throwable cause, int errorNumber) {
		super(cause, errorNumber);
	}

	public BufferException(Throwable cause, int errorNumber, String parameter) {
		super(cause, errorNumber, parameter);
	}

	public BufferException(Throwable cause, int errorNumber, String[] parameters) {
		super(cause, errorNumber, parameters);
	}

	/**
	 * The flag marks a failed connection whatever the code, and leaves the message unchanged.
	 */
	public BufferException(int errorNumber, boolean communicationError) {
		super(errorNumber, communicationError);
	}

	public BufferException(int errorNumber, String parameter, boolean communicationError) {
		super(errorNumber, parameter, communicationError);
	}

	/** An error with the general code 1000 and the given text. */
	public static BufferException of(String message) {
		// Code 1000 is the general code, and message is its single argument.
		return new BufferException(1000, message);
	}

	/** Same as of. */
	public static BufferException withMessage(String message) {
		// All three factories give the same code and text.
		return of(message);
	}

	/** Same as of. */
	public static BufferException fromMessage(String message) {
		return of(message);
	}
}
