package com.welrovo.jdbc.oracleservicecloud.base;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** The connection properties as given (URL and Properties), by name without case. */
public class BaseConnectionProperties {
	/**
	 * User and USER are one name; a later put keeps the first spelling and replaces the value.
	 */
	private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public BaseConnectionProperties() {
	}

	/**
	 * Null gives an empty set. Only String names and values are taken, defaults included.
	 */
	public BaseConnectionProperties(Properties props) {
		if (props != null) {
			for (String name : props.stringPropertyNames()) {
				values.put(name, props.getProperty(name));
			}
		}
	}

	public String getProperty(String name) {
		return values.get(name);
	}

	public String getProperty(String name, String dflt) {
		String v = values.get(name);
		return v == null ? dflt : v;
	}

	/**
	 * A null value removes the name.
	 */
	public void set(String name, String value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	public Map<String, String> asMap() {
		// The copy uses natural key order and matches names with case, unlike this object.
		return new TreeMap<>(values);
	}
}
