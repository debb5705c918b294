/*
 * Holds the allowed values of the schema-shaping options and a table-list validator that
 * subclasses can attach to their properties. A subclass passes its bundle name up and adds its own
 * properties to the template.
 */
package com.welrovo.jdbc.autorest.phoenix.api.props;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties that shape the relational schema a driver builds from the service's data.
 */
public abstract class PhoenixConfigTemplate extends PhoenixTemplate {
	public static final String[] CUSTOM_PREFIX_OPTIONS = {"Include", "Strip"};
	public static final String[] CUSTOM_SUFFIX_OPTIONS = {"Include", "Strip"};
	public static final String[] DELETED_ROWS_BEHAVIOR_OPTIONS = {"Exclude", "Include"};
	public static final String[] IDENTIFIER_CASE_OPTIONS = {"Upper", "Lower", "Mixed"};
	public static final String[] QUALIFY_NORMALIZED_NAMES_OPTIONS = {"No", "Yes"};
	public static final String[] SPECIAL_CHAR_BEHAVIOR_OPTIONS = {"Strip", "Include"};

	protected PhoenixConfigTemplate(String bundleName) {
		super(bundleName);
	}

	public static final class Validators {
		private Validators() {
		}

		/** A comma-separated list of table names: answered as the list of trimmed, non-empty names. */
		public static final PropertyValidator TABLE_LIST_VALIDATOR = new PropertyValidator() {
			@Override
			public Object validate(String name, Object value) throws PropertyException {
				List<String> tables = new ArrayList<>();
				// Empty entries are skipped: " a, b.c ,,d$ " yields "a,b.c,d$", and an empty value
				// yields "".
				for (String t : value.toString().split(",")) {
					t = t.trim();
					if (t.isEmpty()) {
						continue;
					}
					// Only letters, digits, '_', '.' and '$' are allowed, so "my table" is
					// rejected.
					if (!t.matches("[\\w.$]+")) {
						throw new PropertyException(name, "\"" + t + "\" is not a table name");
					}
					tables.add(t);
				}
				// The result is a comma-joined String, not a List.
				return String.join(",", tables);
			}
		};
	}
}
