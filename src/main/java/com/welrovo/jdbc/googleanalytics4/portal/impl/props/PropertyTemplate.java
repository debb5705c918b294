/*
 * Registers property definitions and finds them by name or alias, ignoring case. Each addProperty
 * overload fixes the bounds and allowed values its Definition gets. Definition.check normalises
 * and validates a raw value: the type's validate runs first, then the allowed-value list or the
 * numeric bounds. byName holds each definition once under its name, while byAnyName also holds
 * every alias for lookups.
 */
package com.welrovo.jdbc.googleanalytics4.portal.impl.props;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The declared properties of a template: name, aliases (space separated), category, default,
 * bounds or allowed values, and type.
 */
public class PropertyTemplate {
    public static final class Definition {
        public final String name;
        public final String[] aliases;
        public final int category;
        public final Object defaultValue;
        public final long min;
        public final long max;
        public final String[] values;
        public final PropertyTypeBase type;
        public final boolean list;

        Definition(String name, String alias, int category, Object defaultValue, long min, long max, String[] values, PropertyTypeBase type, boolean list) {
            this.name = name;
            // Aliases are split on runs of whitespace, so "PWD  Pass" gives two; null or empty
            // gives none.
            this.aliases = alias == null || alias.isEmpty() ? new String[0] : alias.trim().split("\\s+");
            this.category = category;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.values = values;
            this.type = type;
            this.list = list;
        }

        /** Checks a value against the bounds or allowed values; returns it in its canonical spelling. */
        public String check(String value) {
            if (value == null)
                return null;
            // validate may rewrite the value, and the list and bounds below see the rewritten
            // text; its exceptions pass straight through.
            if (type != null)
                value = type.validate(name, value);
            if (values != null) {
                // A match that ignores case returns the list's own spelling, so "strip" checked
                // against {"Include", "Strip"} returns "Strip".
                for (String v : values)
                    if (v != null && v.equalsIgnoreCase(value))
                        return v;
                if (type != null) {
                    // Otherwise the type may map the text to an index into the list, as
                    // StmtCallLimitBehaviorProperty maps "return" to 2. A null index, or one not
                    // below the list's length, falls through to the error.
                    Short index = type.alsoKnownAs(null, value);
                    if (index != null && index < values.length && values[index] != null)
                        return values[index];
                }
                throw new IllegalArgumentException("Invalid value '" + value + "' for property " + name);
            }
            // Bounds apply only where the default is a Number other than Double, so with a null
            // default no range is ever checked. For example, min 1, max 100 and "150" throws the
            // outside-range error.
            if (defaultValue instanceof Number && !(defaultValue instanceof Double)) {
                long n;
                try {
                    n = Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid value '" + value + "' for property " + name);
                }
                if (n < min || n > max)
                    throw new IllegalArgumentException("Value " + n + " for property " + name + " is outside " + min + ".." + max);
            }
            // Returned untrimmed: the numeric parse trims, but the text kept for the property
            // keeps its spaces.
            return value;
        }
    }

    private final Map<String, Definition> byName = new LinkedHashMap<>();
    private final Map<String, Definition> byAnyName = new LinkedHashMap<>();

    private void add(Definition d) {
        // A later definition with the same name or alias replaces the earlier one under that key.
        byName.put(d.name.toLowerCase(Locale.ROOT), d);
        byAnyName.put(d.name.toLowerCase(Locale.ROOT), d);
        for (String a : d.aliases)
            byAnyName.put(a.toLowerCase(Locale.ROOT), d);
    }

    public void addProperty(String name, String alias, int category, PropertyTypeBase type) {
        // This overload sets no default, so the 0..Integer.MAX_VALUE bounds it records are never
        // checked.
        add(new Definition(name, alias, category, null, 0, Integer.MAX_VALUE, null, type, false));
    }

    public void addProperty(String name, String alias, int category, Object defaultValue, PropertyTypeBase type) {
        add(new Definition(name, alias, category, defaultValue, Long.MIN_VALUE, Long.MAX_VALUE, null, type, false));
    }

    public void addProperty(String name, String alias, int category, Object defaultValue, String[] values, PropertyTypeBase type) {
        add(new Definition(name, alias, category, defaultValue, 0, Integer.MAX_VALUE, values, type, false));
    }

    public void addProperty(String name, String alias, int category, Object defaultValue, long min, long max, PropertyTypeBase type) {
        add(new Definition(name, alias, category, defaultValue, min, max, null, type, false));
    }

    public void addListProperty(String name, String alias, int category, PropertyTypeBase type) {
        add(new Definition(name, alias, category, null, 0, Integer.MAX_VALUE, null, type, true));
    }

    /** The definition for a name or any of its aliases, ignoring case; null where none. */
    public Definition find(String anyName) {
        // Null gives null; keys were lower-cased with Locale.ROOT when they were added.
        return anyName == null ? null : byAnyName.get(anyName.toLowerCase(Locale.ROOT));
    }

    public Collection<Definition> getDefinitions() {
        // Each definition appears once, in order of first registration, with aliases left out.
        return byName.values();
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (Definition d : byName.values())
            names.add(d.name);
        return names;
    }
}
