package com.welrovo.jdbc.autorest.portal.impl.props;

/**
 * A connection property whose value is not allowed.
 */
public class PropertyException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The property name is only kept in the message; it has no accessor.
	 */
	public PropertyException(String name, String message) {
		super("Invalid value for property " + name + ": " + message);
	}
}
