package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.Map;
import java.util.Properties;

/**
 * Property set helpers.
 */
public final class PropsUtil {
	private PropsUtil() {
	}

	/**
	 * A new Properties holding every entry of the given one, its defaults included (a later
	 * change to either does not reach the other); null gives an empty set.
	 */
	public static Properties toProperties(Properties source) {
		Properties copy = new Properties();
		if (source != null) {
			// stringPropertyNames walks the defaults chain, which entrySet does not.
			for (String name : source.stringPropertyNames()) {
				copy.setProperty(name, source.getProperty(name));
			}
			// The own entries come second, non-string ones included, and are placed over the
			// copied defaults.
			for (Map.Entry<Object, Object> entry : source.entrySet()) {
				copy.put(entry.getKey(), entry.getValue());
			}
		}
		return copy;
	}
}
