package com.welrovo.jdbc.autorest.base;

import java.util.HashMap;
import java.util.Locale;

/**
 * The properties a connection was opened with (URL and Properties), under upper-cased names.
 */
public class BaseConnectionProperties extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public void set(String name, Object value) {
		// Upper-cased with Locale.ROOT so any spelling of a name matches, and no locale rule
		// changes the letters.
		put(name.toUpperCase(Locale.ROOT), value);
	}

	public String getStringProperty(String name) {
		// Looked up under the same upper-cased form set uses; a missing name gives null.
		Object value = get(name.toUpperCase(Locale.ROOT));
		return value == null ? null : value.toString();
	}
}
