package com.ellefen.portal.errors;

/**
 * A failure that a driver reports to the portal.
 */
public class PortalException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortalException() {
	}

	public PortalException(String message) {
		super(message);
	}

	public PortalException(String message, Throwable cause) {
		super(message, cause);
	}
}
