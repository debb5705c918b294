/*
 * Connection property values read through a template; it adds no behaviour of its own.
 */
package com.welrovo.jdbc.eloqua.portal.impl.props;

public class ConnectionProperties extends DriverOptions {
	public ConnectionProperties(PropertyTemplate template) {
		super(template);
	}
}
