package com.welrovo.jdbc.oraclesalescloud.portal.impl.props;

import java.util.Properties;

/** Property values of a session (see ConfigOptions). */
public class PropertyBag extends ConfigOptions {
	/**
	 * Templates are searched in the order given, and the first that knows a name decides its rule.
	 */
	public PropertyBag(Properties given, PropertyTemplate... templates) {
		super(given, templates);
	}
}
