package com.welrovo.jdbc.oraclesalescloud.portal.impl.props;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Property values of a connection: those given (by long name or alias, any case), checked by the
 * templates, else the templates' defaults. Names the templates do not know are kept as given.
 */
public class ConfigOptions {
	private final Map<String, String> values = new LinkedHashMap<>();

	/**
	 * Defaults go in first so given values replace them. Keys are stored lower case under the long
	 * name, even when an alias was given, and the first template that knows a name wins.
	 */
	public ConfigOptions(Properties given, PropertyTemplate... templates) {
		for (PropertyTemplate t : templates) {
			for (PropertyTemplate.Property p : t.getProperties()) {
				// Defaults are stored unchecked; a Boolean default becomes "true" or "false".
				if (p.defaultValue != null) {
					values.put(p.name.toLowerCase(), String.valueOf(p.defaultValue));
				}
			}
		}
		for (String key : given.stringPropertyNames()) {
			String value = given.getProperty(key);
			PropertyTemplate.Property p = null;
			for (PropertyTemplate t : templates) {
				p = t.find(key);
				if (p != null) {
					break;
				}
			}
			if (p != null) {
				// An invalid value throws IllegalArgumentException out of the constructor.
				values.put(p.name.toLowerCase(), p.check(value));
			} else {
				// Names no template knows keep their value unchecked.
				values.put(key.toLowerCase(), value);
			}
		}
	}

	public String getString(String name) {
		return values.get(name.toLowerCase());
	}

	/**
	 * False when the name is missing. True only for "true" in any case, which is what check stores
	 * for a boolean.
	 */
	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	public int getInt(String name) {
		String v = getString(name);
		// A missing or empty value gives 0; any other non-number throws NumberFormatException.
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
	}
}
