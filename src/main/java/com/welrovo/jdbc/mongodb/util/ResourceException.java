package com.welrovo.jdbc.mongodb.util;

/**
 * A resource of the driver could not be found or read, with its util message code.
 */
public class ResourceException extends BufferException {
	private static final long serialVersionUID = 1L;

	public ResourceException(Throwable cause, int errorNumber, String[] parameters) {
		// Keeps the cause with its error number and parameters.
		super(cause, errorNumber, parameters);
	}
}
