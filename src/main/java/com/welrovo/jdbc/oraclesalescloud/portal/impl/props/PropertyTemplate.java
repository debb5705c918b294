package com.welrovo.jdbc.oraclesalescloud.portal.impl.props;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties a driver offers: each with its long name, short alias, group, default and rule
 * (numeric bounds for a number, length bounds for text, a list of choices, or true/false).
 */
public class PropertyTemplate {
	/**
	 * min and max are numeric bounds when the default is a Number, and length bounds otherwise.
	 * Choice and boolean properties never reach them.
	 */
	public static final class Property {
		public final String name;
		public final String alias;
		public final int group;
		public final Object defaultValue;
		public final int min;
		public final int max;
		public final String[] choices;
		public final boolean isBoolean;
		public final PropertyHandler handler;

		Property(String name, String alias, int group, Object defaultValue, int min, int max, String[] choices,
				boolean isBoolean, PropertyHandler handler) {
			this.name = name;
			this.alias = alias;
			this.group = group;
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.choices = choices;
			this.isBoolean = isBoolean;
			this.handler = handler;
		}

		/** The value checked against the property's rule, in its normalized text form. */
		public String check(String value) {
			// Null passes through unchecked.
			if (value == null) {
				return null;
			}
			// The handler runs first, so the rules below see its result.
			if (handler != null) {
				value = handler.normalize(name, value);
			}
			// Accepts true/1/yes and false/0/no in any case after trimming, and always stores
			// "true" or "false".
			if (isBoolean) {
				String v = value.trim().toLowerCase();
				if (v.equals("true") || v.equals("1") || v.equals("yes")) {
					return "true";
				}
				if (v.equals("false") || v.equals("0") || v.equals("no")) {
					return "false";
				}
				throw new IllegalArgumentException("Invalid value for " + name + ": " + value);
			}
			if (choices != null) {
				for (String c : choices) {
					// Returns the choice's own spelling: "csv" against the choice "CSV" gives
					// "CSV".
					if (c.equalsIgnoreCase(value.trim())) {
						return c;
					}
				}
				throw new IllegalArgumentException("Invalid value for " + name + ": " + value + " (one of "
						+ String.join(", ", choices) + ")");
			}
			// Whether a value is a number depends on the default's type, not on the value. Bounds
			// are inclusive, " 007" gives "7", and a value beyond the long range is reported as an
			// invalid number.
			if (defaultValue instanceof Number) {
				long n;
				try {
					n = Long.parseLong(value.trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Invalid number for " + name + ": " + value);
				}
				if (n < min || n > max) {
					throw new IllegalArgumentException(name + " must be between " + min + " and " + max + ": " + value);
				}
				return Long.toString(n);
			}
			// Text is measured untrimmed, so spaces count toward min and max.
			if (value.length() < min || value.length() > max) {
				throw new IllegalArgumentException(name + " must have " + min + " to " + max + " characters");
			}
			return value;
		}
	}

	private final Map<String, Property> properties = new LinkedHashMap<>();

	private void add(Property p) {
		// Keyed by lower-case name. Adding a name again in any case replaces the earlier property
		// but keeps its position.
		properties.put(p.name.toLowerCase(), p);
	}

	public void addRangeProperty(String name, String alias, int group, Object defaultValue, int min, int max,
			PropertyHandler handler) {
		add(new Property(name, alias, group, defaultValue, min, max, null, false, handler));
	}

	public void addChoiceProperty(String name, String alias, int group, String defaultValue, String[] choices,
			PropertyHandler handler) {
		add(new Property(name, alias, group, defaultValue, 0, 0, choices, false, handler));
	}

	public void addBooleanProperty(String name, String alias, int group, Boolean defaultValue,
			PropertyHandler handler) {
		add(new Property(name, alias, group, defaultValue, 0, 0, null, true, handler));
	}

	/** The property by long name or alias, ignoring case; null if there is none. */
	public Property find(String nameOrAlias) {
		// Long names are tried before aliases, so a name shadows an equal alias of another
		// property. Aliases are tried in the order added.
		Property p = properties.get(nameOrAlias.toLowerCase());
		if (p != null) {
			return p;
		}
		for (Property q : properties.values()) {
			if (q.alias != null && q.alias.equalsIgnoreCase(nameOrAlias)) {
				return q;
			}
		}
		return null;
	}

	public List<Property> getProperties() {
		// Returns a copy in the order added, so later additions do not show in it.
		return Collections.unmodifiableList(new ArrayList<>(properties.values()));
	}
}
