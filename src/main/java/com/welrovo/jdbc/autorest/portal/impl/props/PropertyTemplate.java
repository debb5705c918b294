/*
 * Holds a driver's connection properties, each added through an addProperty overload, in maps
 * keyed by upper-cased name and alias, so find ignores case and checks names before aliases. A
 * Property's convert trims the given value's text, parses it into the property's type and checks
 * it against its range or option list. It then hands the result to the optional validator, whose
 * answer is the stored value. The overloads differ only in the range, options and type they set.
 */
package com.welrovo.jdbc.autorest.portal.impl.props;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The connection properties of a driver: each with a name, a short alias, a numeric code, a
 * default, a range (a number's bounds or a text's length) or a list of allowed values, and an
 * optional validator. The type of a property is that of its default (text where it has none).
 */
public class PropertyTemplate {
	public static class Property {
		public final String name;
		public final String alias;
		public final int code;
		public final Object defaultValue;
		public final Class<?> type;
		public final long min;
		public final long max;
		public final String[] options;
		public final PropertyValidator validator;

		Property(String name, String alias, int code, Object defaultValue, Class<?> type, long min, long max,
				String[] options, PropertyValidator validator) {
			this.name = name;
			this.alias = alias;
			this.code = code;
			this.defaultValue = defaultValue;
			this.type = type;
			this.min = min;
			this.max = max;
			this.options = options;
			this.validator = validator;
		}

		/** The value given as text, in the property's type, checked against its range and options. */
		public Object convert(Object value) throws PropertyException {
			if (value == null) {
				return null;
			}
			String text = value.toString().trim();
			Object result;
			try {
				if (type == Integer.class) {
					// Parsed as a long so that values outside int fail the range check instead of
					// overflowing; e.g. with min 1 and max 60, "90" fails and "30" gives 30. The
					// shown overloads keep min and max within int, so the cast keeps the value.
					long n = Long.parseLong(text);
					if (n < min || n > max) {
						throw new PropertyException(name, text + " is outside " + min + ".." + max);
					}
					result = Integer.valueOf((int) n);
				} else if (type == Boolean.class) {
					// Boolean.valueOf alone would turn any other text into false, so such text is
					// rejected first.
					if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
						throw new PropertyException(name, text + " is not true or false");
					}
					result = Boolean.valueOf(text);
				} else if (type == Double.class) {
					result = Double.valueOf(text);
				} else if (type == URI.class) {
					result = new URI(text);
				} else {
					result = text;
					// With options, the text must equal one of them ignoring case, and the
					// option's own spelling is kept, e.g. "strip" for option "Strip" gives
					// "Strip". The loop does not stop at a match, so the last match wins.
					if (options != null) {
						result = null;
						for (String option : options) {
							if (option != null && option.equalsIgnoreCase(text)) {
								result = option;
							}
						}
						if (result == null) {
							throw new PropertyException(name, text + " is not one of " + String.join(", ", nonNull(options)));
						}
					} else if (text.length() < min || text.length() > max) {
						throw new PropertyException(name, "the length of " + text + " is outside " + min + ".." + max);
					}
				}
			} catch (NumberFormatException | URISyntaxException e) {
				throw new PropertyException(name, text + " (" + e.getMessage() + ")");
			}
			// The validator's answer replaces the converted value, so it may normalize as well as
			// reject; a null value returned above never reaches it.
			return validator == null ? result : validator.validate(name, result);
		}

		private static List<String> nonNull(String[] options) {
			List<String> list = new ArrayList<>();
			for (String o : options) {
				if (o != null) {
					list.add(o);
				}
			}
			return list;
		}

		public List<String> getOptions() {
			return options == null ? Collections.emptyList() : nonNull(options);
		}
	}

	/**
	 * Keys are upper-cased with Locale.ROOT so matching does not depend on the default locale;
	 * adding a name or alias again replaces the earlier property under that key.
	 */
	private final Map<String, Property> byName = new LinkedHashMap<>();
	private final Map<String, Property> byAlias = new LinkedHashMap<>();

	private void add(Property p) {
		byName.put(p.name.toUpperCase(Locale.ROOT), p);
		if (p.alias != null) {
			byAlias.put(p.alias.toUpperCase(Locale.ROOT), p);
		}
	}

	/**
	 * A default of Integer 5 makes an integer property and a null default a text one; any class
	 * other than the four parsed ones falls to convert's text branch.
	 */
	private static Class<?> typeOf(Object defaultValue) {
		return defaultValue == null ? String.class : defaultValue.getClass();
	}

	public void addProperty(String name, String alias, int code, Object defaultValue, int min, int max, PropertyValidator validator) {
		add(new Property(name, alias, code, defaultValue, typeOf(defaultValue), min, max, null, validator));
	}

	public void addProperty(String name, String alias, int code, Object defaultValue, String[] options, PropertyValidator validator) {
		add(new Property(name, alias, code, defaultValue, typeOf(defaultValue), 0, Integer.MAX_VALUE, options, validator));
	}

	public void addProperty(String name, String alias, int code, Object defaultValue, PropertyValidator validator) {
		add(new Property(name, alias, code, defaultValue, typeOf(defaultValue), Integer.MIN_VALUE, Integer.MAX_VALUE, null, validator));
	}

	public void addProperty(String name, String alias, int code, URI defaultValue, PropertyValidator validator) {
		add(new Property(name, alias, code, defaultValue, URI.class, 0, Integer.MAX_VALUE, null, validator));
	}

	/** The property of a name or alias (any case), or null. */
	public Property find(String nameOrAlias) {
		String key = nameOrAlias.toUpperCase(Locale.ROOT);
		Property p = byName.get(key);
		return p != null ? p : byAlias.get(key);
	}

	public List<Property> getProperties() {
		return new ArrayList<>(byName.values());
	}
}
