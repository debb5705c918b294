package com.welrovo.jdbc.eloqua.portal.impl.props;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property values read through a template: a value not set reads as the property's default, and a
 * choice property reads as its text or, through getInteger, as the position of the choice.
 */
public class DriverOptions {
	protected final PropertyTemplate template;
	/**
	 * set() keys values by the descriptor's own name, so a name and its aliases read the same
	 * entry.
	 */
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public DriverOptions(PropertyTemplate template) {
		this.template = template;
	}

	public PropertyTemplate getTemplate() {
		return template;
	}

	public Object get(String name) {
		PropertyDescriptor pd = template.find(name);
		// A name the template does not know is read as stored, with no default.
		if (pd == null) {
			return values.get(name);
		}
		// containsKey keeps a value explicitly set to null as null instead of falling back to the
		// default.
		return values.containsKey(pd.getName()) ? values.get(pd.getName()) : pd.getDefaultValue();
	}

	public String getString(String name) {
		Object v = get(name);
		// A char[] value, as convert keeps it, becomes text.
		return v == null ? null : v instanceof char[] ? new String((char[]) v) : v.toString();
	}

	public Integer getInteger(String name) {
		Object v = get(name);
		if (v == null) {
			return null;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		PropertyDescriptor pd = template.find(name);
		// A choice property reads as the position of its choice, ignoring case: with choices
		// {"A","B"}, "b" gives 1. Text matching no choice gives null.
		if (pd != null && pd.getChoices() != null) {
			String[] c = pd.getChoices();
			for (int i = 0; i < c.length; i++) {
				if (v.toString().equalsIgnoreCase(c[i])) {
					return i;
				}
			}
			return null;
		}
		// Other text is trimmed and parsed, and non-numeric text throws NumberFormatException.
		return Integer.valueOf(v.toString().trim());
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		// A missing value reads false.
		return v instanceof Boolean ? (Boolean) v : v != null && com.welrovo.jdbc.eloqua.util.Conversions.isTrue(v);
	}

	public boolean getFlag(String name) {
		return getBoolean(name);
	}

	public boolean getBooleanOption(String name) {
		return getBoolean(name);
	}

	public boolean getFlagOption(String name) {
		return getBoolean(name);
	}

	public Number getNumberOption(String name) {
		Object v = get(name);
		return v instanceof Number ? (Number) v : getInteger(name);
	}

	/** Sets a value given under the property's name or alias; false when the template has no such property. */
	public boolean set(String name, Object value) throws PropertyException {
		PropertyDescriptor pd = template.find(name);
		if (pd == null) {
			return false;
		}
		values.put(pd.getName(), pd.convert(value));
		return true;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
