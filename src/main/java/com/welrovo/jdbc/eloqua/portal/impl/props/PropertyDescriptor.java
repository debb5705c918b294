/*
 * Defines one property: its name, aliases, type, default, range and choices. matches looks up a
 * key by name or alias. convert turns a given value into the stored form. It checks choices first,
 * then the boolean, integer, long and URI types, and for other types uses max as a limit on text
 * length.
 */
package com.welrovo.jdbc.eloqua.portal.impl.props;

import java.net.URI;

/** The definition of one connection or configuration property. */
public class PropertyDescriptor {
	private final String name;
	private final String[] aliases;
	private final int flags;
	private final Class<?> type;
	private final Object defaultValue;
	private final long min;
	private final long max;
	private final String[] choices;
	private final PropertyValidator validator;

	public PropertyDescriptor(String name, String alias, int flags, Class<?> type, Object defaultValue, long min, long max,
			String[] choices, PropertyValidator validator) {
		this.name = name;
		// The alias text is split on whitespace, so "a b" gives two aliases and null gives none.
		this.aliases = alias == null ? new String[0] : alias.trim().split("\\s+");
		this.flags = flags;
		this.type = type;
		this.defaultValue = defaultValue;
		this.min = min;
		this.max = max;
		this.choices = choices;
		this.validator = validator;
	}

	public String getName() {
		return name;
	}

	public String[] getAliases() {
		return aliases;
	}

	public int getFlags() {
		return flags;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String[] getChoices() {
		return choices;
	}

	public PropertyValidator getValidator() {
		return validator;
	}

	/**
	 * Case-insensitive, so "USER" matches a property named "User".
	 */
	public boolean matches(String key) {
		if (name.equalsIgnoreCase(key)) {
			return true;
		}
		for (String a : aliases) {
			if (a.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	/** The value given as text (or object) converted to this property's type, checked against its range or choices. */
	public Object convert(Object value) throws PropertyException {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		try {
			// A choice property ignores its type; a case-insensitive match gives back the choice's
			// own spelling, so "high" becomes "High".
			if (choices != null) {
				for (String c : choices) {
					if (c != null && c.equalsIgnoreCase(text)) {
						return c;
					}
				}
				// If no spelling matches, the validator may map the text to a choice index; an
				// index outside the array or a null choice is rejected.
				Short index = validator == null ? null : validator.alsoKnownAs(null, text);
				if (index != null && index >= 0 && index < choices.length && choices[index] != null) {
					return choices[index];
				}
				throw new PropertyException("Invalid value '" + text + "' for " + name);
			}
			if (type == Boolean.class) {
				if (value instanceof Boolean) {
					return value;
				}
				if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on")) {
					return Boolean.TRUE;
				}
				if (text.equalsIgnoreCase("false") || text.equals("0") || text.equalsIgnoreCase("no") || text.equalsIgnoreCase("off")) {
					return Boolean.FALSE;
				}
				throw new PropertyException("Invalid value '" + text + "' for " + name);
			}
			if (type == Integer.class || type == Long.class) {
				// For example, min 1 and max 10 with "12" throws "Value 12 of N is outside 1..10",
				// and "1.5" fails parsing and becomes a PropertyException.
				long l = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
				if (l < min || l > max) {
					throw new PropertyException("Value " + l + " of " + name + " is outside " + min + ".." + max);
				}
				return type == Integer.class ? (Object) (int) l : (Object) l;
			}
			if (type == URI.class) {
				return value instanceof URI ? value : new URI(text);
			}
		} catch (NumberFormatException | java.net.URISyntaxException e) {
			throw new PropertyException("Invalid value '" + text + "' for " + name);
		}
		// For text types, max is a length limit on the trimmed text: max 5 rejects "abcdef", and
		// Integer.MAX_VALUE means no limit.
		if (max > 0 && max < Integer.MAX_VALUE && text.length() > max) {
			throw new PropertyException("Value of " + name + " is longer than " + max);
		}
		// A String or char[] is kept as given, untrimmed; other objects are stored as their
		// trimmed text.
		return value instanceof String || value instanceof char[] ? value : text;
	}
}
