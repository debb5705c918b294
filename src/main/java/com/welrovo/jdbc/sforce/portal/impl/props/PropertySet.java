/*
 * Collects property definitions through addProperty overloads, each of which picks a type code
 * from the default's class or from the overload used. getProperty finds a definition by name or
 * alias, and ConnectionOptions relies on it for every lookup, so definition order decides ties.
 * getDefinitions gives the same order to ConnectionOptions.normalize.
 */
package com.welrovo.jdbc.sforce.portal.impl.props;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The property definitions of one template, in the order they were added. The type of a
 * property follows from its default (Boolean, Integer, Long), an allowed-values list (enumerated)
 * or else is text.
 */
public class PropertySet {
    private final List<PropertyDefinition> definitions = new ArrayList<>();

    /**
     * Boolean maps to boolean, Long to long, Integer or Short to integer; null or any other class,
     * including String, maps to text.
     */
    private static int typeOf(Object defaultValue, boolean numericRange) {
        if (defaultValue instanceof Boolean) {
            return PropertyDefinition.TYPE_BOOLEAN;
        }
        if (defaultValue instanceof Long) {
            return PropertyDefinition.TYPE_LONG;
        }
        if (defaultValue instanceof Integer || defaultValue instanceof Short) {
            return PropertyDefinition.TYPE_INTEGER;
        }
        return PropertyDefinition.TYPE_STRING;
    }

    private PropertyDefinition add(PropertyDefinition d) {
        definitions.add(d);
        return d;
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Object defaultValue) {
        // min and max of 0 mean no range check and no length limit.
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, 0, 0, null, null, typeOf(defaultValue, false)));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, PropertyValidator validator) {
        // No default, so the value is null until set.
        return add(new PropertyDefinition(name, aliases, flags, null, 0, 0, null, validator, PropertyDefinition.TYPE_STRING));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Boolean defaultValue, PropertyValidator validator) {
        // Always boolean, whatever the validator does.
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, 0, 0, null, validator, PropertyDefinition.TYPE_BOOLEAN));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Object defaultValue, PropertyValidator validator) {
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, 0, 0, null, validator, typeOf(defaultValue, false)));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Object defaultValue, String[] values,
                                          PropertyValidator validator) {
        // Always enumerated; a text default is turned into its index by the PropertyDefinition
        // constructor.
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, 0, 0, values, validator, PropertyDefinition.TYPE_ENUM));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Object defaultValue, int min, int max,
                                          PropertyValidator validator) {
        // Non-Integer defaults fall back to typeOf, so a String default with 0 and 255 gives text
        // of at most 255 characters.
        int type = defaultValue instanceof Integer ? PropertyDefinition.TYPE_INTEGER : typeOf(defaultValue, true);
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, min, max, null, validator, type));
    }

    public PropertyDefinition addProperty(String name, String aliases, int flags, Object defaultValue, long min, long max,
                                          PropertyValidator validator) {
        // Anything other than an Integer default, null included, is typed long.
        int type = defaultValue instanceof Integer ? PropertyDefinition.TYPE_INTEGER : PropertyDefinition.TYPE_LONG;
        return add(new PropertyDefinition(name, aliases, flags, defaultValue, min, max, null, validator, type));
    }

    public PropertyDefinition getProperty(String name) {
        // The name pass runs first so an exact name beats an earlier definition's alias; if A has
        // alias "x" and a later B is named "x", "x" finds B.
        for (PropertyDefinition d : definitions) {
            if (d.getName().equalsIgnoreCase(name)) {
                return d;
            }
        }
        for (PropertyDefinition d : definitions) {
            if (d.matches(name)) {
                return d;
            }
        }
        return null;
    }

    public List<PropertyDefinition> getDefinitions() {
        // A read-only view that still reflects later additions.
        return Collections.unmodifiableList(definitions);
    }
}
