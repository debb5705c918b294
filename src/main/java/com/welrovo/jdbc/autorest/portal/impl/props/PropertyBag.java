package com.welrovo.jdbc.autorest.portal.impl.props;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a template's properties for one connection; a property not given has its default.
 */
public class PropertyBag {
	private final PropertyTemplate template;
	/**
	 * Keyed by the canonical name, so setting a property by its alias and by its name writes the
	 * same entry.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	public PropertyBag(PropertyTemplate template) {
		this.template = template;
	}

	public PropertyTemplate getTemplate() {
		return template;
	}

	/** Sets a property by name or alias; answers false when the template has no such property. */
	public boolean set(String nameOrAlias, Object value) throws PropertyException {
		PropertyTemplate.Property p = template.find(nameOrAlias);
		if (p == null) {
			return false;
		}
		values.put(p.name, p.convert(value));
		return true;
	}

	public Object get(String nameOrAlias) {
		PropertyTemplate.Property p = template.find(nameOrAlias);
		if (p == null) {
			return null;
		}
		// containsKey lets an explicit null, which is what convert answers for null, override the
		// default.
		return values.containsKey(p.name) ? values.get(p.name) : p.defaultValue;
	}

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public int getInt(String name) {
		Object v = get(name);
		// Missing or non-numeric values read as 0. An Integer property holds a Number after
		// convert.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public double getDouble(String name) {
		Object v = get(name);
		return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public URI getURI(String name) {
		Object v = get(name);
		return v instanceof URI ? (URI) v : null;
	}
}
