package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

/** A property value that its definition does not accept. */
public class PropertyException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by Property.convert for a rejected or out-of-range text value.
	 */
	public PropertyException(String message) {
		super(message);
	}
}
