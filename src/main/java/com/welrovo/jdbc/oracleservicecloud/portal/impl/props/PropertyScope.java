/*
 * Holds property definitions in insertion order and indexes them by name and each alias without
 * case, so find resolves either to the same definition. Property.convert turns text into the value
 * kind the definition implies: a choice-list entry, a Boolean, a range-checked Integer or Long, or
 * trimmed text.
 */
package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The definitions of one scope of properties (connection or configuration): name, alias, flags,
 * default, allowed range or value list, and validator. Names and aliases match without case.
 */
public class PropertyScope {
	/** One property definition. */
	public static final class Property {
		public final String name;
		public final String[] aliases;
		public final int flags;
		public final Object defaultValue;
		public final String[] values;
		public final long min;
		public final long max;
		public final PropertyValidator validator;

		Property(String name, String alias, int flags, Object defaultValue, String[] values, long min, long max,
				PropertyValidator validator) {
			this.name = name;
			// The alias text may list several aliases separated by whitespace, so "uid login"
			// gives two.
			this.aliases = alias == null ? new String[0] : alias.trim().split("\\s+");
			this.flags = flags;
			this.defaultValue = defaultValue;
			this.values = values;
			this.min = min;
			this.max = max;
			this.validator = validator;
		}

		/** Converts a text value to the property's kind (that of its default) and checks it. */
		public Object convert(Object value) throws PropertyException {
			// Non-text values return unchanged and skip the list and range checks.
			if (value == null || !(value instanceof String)) {
				return value;
			}
			String text = ((String) value).trim();
			if (values != null) {
				for (String v : values) {
					if (v != null && v.equalsIgnoreCase(text)) {
						// Returns the list's own spelling, so "all" in a list holding "All"
						// becomes "All".
						return v;
					}
				}
				if (validator != null) {
					Short index = validator.alsoKnownAs(null, text);
					// An index from alsoKnownAs outside the list is ignored and the value
					// rejected.
					if (index != null && index >= 0 && index < values.length) {
						return values[index];
					}
				}
				throw new PropertyException("Invalid value for " + name + ": " + value);
			}
			if (defaultValue instanceof Boolean) {
				if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
					throw new PropertyException("Invalid value for " + name + ": " + value);
				}
				return Boolean.valueOf(text);
			}
			// Integer parsing applies when the default is an Integer, or when there is no default,
			// the range differs from 0..Integer.MAX_VALUE and the text is digits with an optional
			// minus. With min 1, max 10 and no default, "5" gives Integer 5, "20" throws out of
			// range, and "abc" falls through as text.
			if (defaultValue instanceof Integer || (defaultValue == null && (min != 0 || max != Integer.MAX_VALUE) && isInteger(text))) {
				long n;
				try {
					n = Long.parseLong(text);
				} catch (NumberFormatException e) {
					throw new PropertyException("Invalid value for " + name + ": " + value);
				}
				if (n < min || n > max) {
					throw new PropertyException("Value of " + name + " out of range " + min + ".." + max + ": " + n);
				}
				// Without an Integer default, a value outside int range is kept as a Long.
				return defaultValue instanceof Integer || n == (int) n ? (Object) Integer.valueOf((int) n) : (Object) Long.valueOf(n);
			}
			return text;
		}

		private static boolean isInteger(String s) {
			return s.matches("-?\\d+");
		}
	}

	private final Map<String, Property> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final List<Property> properties = new ArrayList<>();

	public Property addProperty(String name, String alias, int flags, Object defaultValue) {
		return add(new Property(name, alias, flags, defaultValue, null, 0, Integer.MAX_VALUE, null));
	}

	public Property addProperty(String name, String alias, int flags, PropertyValidator validator) {
		return addProperty(name, alias, flags, null, validator);
	}

	public Property addProperty(String name, String alias, int flags, Object defaultValue, PropertyValidator validator) {
		return add(new Property(name, alias, flags, defaultValue, null, 0, Integer.MAX_VALUE, validator));
	}

	public Property addProperty(String name, String alias, int flags, Object defaultValue, String[] values,
			PropertyValidator validator) {
		return add(new Property(name, alias, flags, defaultValue, values, 0, Integer.MAX_VALUE, validator));
	}

	public Property addProperty(String name, String alias, int flags, Object defaultValue, long min, long max,
			PropertyValidator validator) {
		return add(new Property(name, alias, flags, defaultValue, null, min, max, validator));
	}

	private Property add(Property p) {
		properties.add(p);
		// A later definition with the same name replaces the earlier one in the index, but both
		// stay in the list; aliases use putIfAbsent, so they never displace a name or alias
		// already indexed.
		byName.put(p.name, p);
		for (String alias : p.aliases) {
			byName.putIfAbsent(alias, p);
		}
		return p;
	}

	/** The definition named or aliased so, or null. */
	public Property find(String nameOrAlias) {
		return nameOrAlias == null ? null : byName.get(nameOrAlias);
	}

	public List<Property> getProperties() {
		return Collections.unmodifiableList(properties);
	}
}
