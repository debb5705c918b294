package com.welrovo.jdbc.oraclesalescloud.portal.impl.props;

import java.util.Properties;

/** Property values of a connection (see ConfigOptions). */
public class ConnectionProperties extends PropertyBag {
	/**
	 * Resolves values exactly as ConfigOptions does, searching the templates in the order given.
	 */
	public ConnectionProperties(Properties given, PropertyTemplate... templates) {
		super(given, templates);
	}
}
