package com.ellefen.portal.errors;

/**
 * A failure that a driver reports to the portal; unchecked, as the drivers throw it from methods
 * that do not declare it.
 */
public class PortalException extends RuntimeException {

	/**
	 * Kept fixed so serialized exceptions stay readable across builds that do not change the
	 * fields.
	 */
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
