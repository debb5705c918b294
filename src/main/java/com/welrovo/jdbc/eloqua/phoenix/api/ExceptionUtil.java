package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyException;

public class ExceptionUtil {
	/** A property error as the driver's exception (SQL state 08001: the connection cannot be made). */
	public static DriverException wrap(PropertyException e) {
		// Error code 0. The PropertyException stays as the cause.
		return new DriverException(e.getMessage(), "08001", 0, e);
	}
}
