/*
 * Reports a property value that convert cannot accept.
 */
package com.welrovo.jdbc.eloqua.portal.impl.props;

public class PropertyException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropertyException(String message) {
		super(message);
	}
}
