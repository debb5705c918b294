package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.props.CreateMapOptions;

/**
 * How the schema map of a connection is kept: the CreateMap property ("No", "ForceNew",
 * "NotExist", "Session", "OnChange"), given by name or by its index.
 */
public final class PersistenceOptions {
	private PersistenceOptions() {
	}

	/**
	 * The CreateMap value of the connection as a name; a leading digit selects the name by index.
	 * Null when the property is not set.
	 */
	public static String getPersistenceType(BaseConnectionProperties properties) {
		String value = properties.getSafeProperty("CreateMap");
		// Only a value starting with a digit is tried as an index; " 1" with a leading blank stays
		// as given.
		if (value != null && value.length() > 0 && Character.isDigit(value.charAt(0))) {
			try {
				// Trim allows trailing blanks, e.g. "1 " gives the second name.
				int index = Integer.parseInt(value.trim());
				// An index past the names, or text like "2x", leaves the value unchanged.
				if (index < CreateMapOptions.CREATE_MAP_NAMES.length) {
					return CreateMapOptions.CREATE_MAP_NAMES[index];
				}
			} catch (NumberFormatException e) {
				// not an index: the value stays as given
			}
		}
		return value;
	}
}
