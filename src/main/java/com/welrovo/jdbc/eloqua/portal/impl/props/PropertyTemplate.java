/*
 * Holds property definitions in the order added. Each add method fixes a type and a min and max
 * range for its definition, and PropertyDescriptor.convert later enforces them. find returns the
 * first definition whose name or alias matches, so an earlier definition shadows a later one with
 * the same name.
 */
package com.welrovo.jdbc.eloqua.portal.impl.props;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The property definitions of a template, in the order they were added. */
public class PropertyTemplate {
	private final List<PropertyDescriptor> properties = new ArrayList<>();

	private void add(String name, String alias, int flags, Class<?> type, Object def, long min, long max, String[] choices,
			PropertyValidator v) {
		properties.add(new PropertyDescriptor(name, alias, flags, type, def, min, max, choices, v));
	}

	public void addProperty(String name, String alias, int flags, PropertyValidator v) {
		add(name, alias, flags, String.class, null, 0, Integer.MAX_VALUE, null, v);
	}

	public void addProperty(String name, String alias, int flags, Object def, PropertyValidator v) {
		// The type follows the default, so a Boolean default makes a boolean property and a null
		// default a text one.
		add(name, alias, flags, def == null ? String.class : def.getClass(), def, 0, Integer.MAX_VALUE, null, v);
	}

	public void addObjectProperty(String name, String alias, int flags, Object def, int min, int max, PropertyValidator v) {
		// Text type, so min and max act through convert as a length limit rather than a numeric
		// range.
		add(name, alias, flags, String.class, def, min, max, null, v);
	}

	public void addRangeProperty(String name, String alias, int flags, Object def, int min, int max, PropertyValidator v) {
		// Only an Integer default makes the range numeric; any other default gives text whose max
		// limits the length.
		add(name, alias, flags, def instanceof Integer ? Integer.class : String.class, def, min, max, null, v);
	}

	public void addBooleanProperty(String name, String alias, int flags, Boolean def, PropertyValidator v) {
		// The range 0..1 is not checked, since convert returns for booleans first.
		add(name, alias, flags, Boolean.class, def, 0, 1, null, v);
	}

	public void addIntegerProperty(String name, String alias, int flags, Integer def, int min, int max, PropertyValidator v) {
		add(name, alias, flags, Integer.class, def, min, max, null, v);
	}

	public void addLongProperty(String name, String alias, int flags, Long def, long min, long max, PropertyValidator v) {
		add(name, alias, flags, Long.class, def, min, max, null, v);
	}

	public void addChoiceProperty(String name, String alias, int flags, String def, String[] choices, PropertyValidator v) {
		add(name, alias, flags, String.class, def, 0, Integer.MAX_VALUE, choices, v);
	}

	public void addUriProperty(String name, String alias, int flags, URI def, PropertyValidator v) {
		add(name, alias, flags, URI.class, def, 0, Integer.MAX_VALUE, null, v);
	}

	public PropertyDescriptor find(String nameOrAlias) {
		// Linear search in the order added; each call tests every name and alias
		// case-insensitively.
		for (PropertyDescriptor p : properties) {
			if (p.matches(nameOrAlias)) {
				return p;
			}
		}
		return null;
	}

	public List<PropertyDescriptor> getProperties() {
		return properties;
	}
}
