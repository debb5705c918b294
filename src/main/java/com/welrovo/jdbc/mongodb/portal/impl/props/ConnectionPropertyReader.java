package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.Properties;

/**
 * Reads connection options from the properties a connection was opened with; names compare
 * without regard to case.
 */
public final class ConnectionPropertyReader {
	public static final String CREATE_MAP = "CreateMap";

	private ConnectionPropertyReader() {
	}

	public static String getProperty(Properties properties, String name) {
		if (properties == null) {
			return null;
		}
		// An exact name match wins over the case-insensitive scan.
		String value = properties.getProperty(name);
		if (value != null) {
			return value;
		}
		// Includes default properties. If several keys differ only in case, which one is found
		// depends on set iteration order.
		for (String key : properties.stringPropertyNames()) {
			if (key.equalsIgnoreCase(name)) {
				return properties.getProperty(key);
			}
		}
		return null;
	}

	/**
	 * The CreateMap option given on the connection (a name or the index of one), or null.
	 */
	public static String getCreateMap(Properties properties) {
		return getProperty(properties, CREATE_MAP);
	}
}
