/*
 * Stores explicitly set values keyed by each property's canonical name and answers typed reads
 * from them, falling back to the scope's defaults. Every write goes through the definition's
 * convert, so invalid text is rejected before it is stored. The modified and saveRequired flags
 * and the saver callback are set by callers; save runs the callback only when a save was
 * requested.
 */
package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Property values of one connection, read through the definitions of their scope: a value not
 * set gives the definition's default. Names and aliases match without case.
 */
public class ConnectionProperties {
	private final PropertyScope scope;
	/**
	 * Keys are definition names once key() resolves an alias, so an alias and its name share one
	 * entry; unknown names are stored as given.
	 */
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private boolean modified;
	private boolean saveRequired;
	private Runnable saver;

	public ConnectionProperties(PropertyScope scope) {
		// With a null scope an empty one is used: no name resolves, values are stored unconverted
		// and unset names read as null.
		this.scope = scope == null ? new PropertyScope() : scope;
	}

	/**
	 * A value its definition rejects makes this constructor throw PropertyException.
	 */
	public ConnectionProperties(PropertyScope scope, Properties props) throws PropertyException {
		this(scope);
		if (props != null) {
			for (String name : props.stringPropertyNames()) {
				setValue(name, props.getProperty(name));
			}
		}
	}

	public PropertyScope getScope() {
		return scope;
	}

	private String key(String name) {
		PropertyScope.Property p = scope.find(name);
		return p != null ? p.name : name;
	}

	public Object getValue(String name) {
		String key = key(name);
		if (values.containsKey(key)) {
			return values.get(key);
		}
		PropertyScope.Property p = scope.find(name);
		return p == null ? null : p.defaultValue;
	}

	public Object getOption(String name) {
		return getValue(name);
	}

	/**
	 * The value as a number: an integer value as is, a value of a choice list as its index in the
	 * list (so "All" of { "All", "OnlyID" } is 0), a boolean as 1 or 0.
	 */
	public int getInt(String name) {
		Object v = getValue(name);
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		// A choice-list match, ignoring case, is tried before integer parsing; text matching
		// neither gives 0, as does an unset value with no default.
		PropertyScope.Property p = scope.find(name);
		if (p != null && p.values != null) {
			for (int i = 0; i < p.values.length; i++) {
				if (p.values[i] != null && p.values[i].equalsIgnoreCase(v.toString())) {
					return i;
				}
			}
		}
		try {
			return Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getIntProperty(String name) {
		return getInt(name);
	}

	public boolean isSet(String name) {
		return values.containsKey(key(name));
	}

	public String getString(String name) {
		Object v = getValue(name);
		return v == null ? null : v.toString();
	}

	public Integer getInteger(String name) {
		Object v = getValue(name);
		if (v == null || v instanceof Integer) {
			return (Integer) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return Integer.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean getBoolean(String name) {
		Object v = getValue(name);
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		// Any text other than true, in any case, reads as false, so yes gives false.
		return Boolean.valueOf(v.toString().trim());
	}

	public URI getURI(String name) {
		Object v = getValue(name);
		if (v == null || v instanceof URI) {
			return (URI) v;
		}
		String s = v.toString().trim();
		// Blank text and text that is not a valid URI both give null rather than an exception.
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new URI(s);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	public void setValue(String name, Object value) throws PropertyException {
		PropertyScope.Property p = scope.find(name);
		Object converted = p == null ? value : p.convert(value);
		// A null value removes the entry, so later reads return the default again; modified is set
		// either way.
		if (value == null) {
			values.remove(key(name));
		} else {
			values.put(key(name), converted);
		}
		modified = true;
	}

	public void setValue(String name, String value) throws PropertyException {
		setValue(name, (Object) value);
	}

	public void setValue(String name, URI value) throws PropertyException {
		setValue(name, (Object) value);
	}

	public void clear() {
		values.clear();
		modified = true;
	}

	public Map<String, Object> asMap() {
		// A copy of the stored values only; defaults are not included.
		return new LinkedHashMap<>(values);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isSaveRequired() {
		return saveRequired;
	}

	public void setSaveRequired(boolean saveRequired) {
		this.saveRequired = saveRequired;
	}

	/** Sets what save() runs (for instance writing the options back to the map file). */
	public void setSaver(Runnable saver) {
		this.saver = saver;
	}

	public void save() {
		if (saveRequired && saver != null) {
			saver.run();
		}
		// The request is cleared even when no saver is set.
		saveRequired = false;
	}

	@Override
	public String toString() {
		Map<String, Object> shown = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			// Any key containing password, in any case, is masked.
			boolean secret = e.getKey().toLowerCase().contains("password");
			shown.put(e.getKey(), secret ? "****" : e.getValue());
		}
		return shown.toString();
	}
}
