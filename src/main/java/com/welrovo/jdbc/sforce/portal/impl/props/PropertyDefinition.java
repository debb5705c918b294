/*
 * Describes one property and converts its text to and from stored values. parse turns text into
 * Boolean, Integer, Long, a Short index into the allowed-values list, or String, and checks the
 * range or length. valueName maps a stored index back to its name. PropertySet builds these
 * definitions and picks the type code, and ConnectionOptions keys values by getLowerName and calls
 * parse and valueName.
 */
package com.welrovo.jdbc.sforce.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

import java.util.Locale;

/**
 * One connection property: its name, aliases, flag word and default, and either a range (length
 * range for strings) or a list of allowed values. Enumerated values are held as the Short index of
 * the value in the list.
 */
public class PropertyDefinition {
    /**
     * Type codes that PropertySet picks and that parse and valueName switch on.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_ENUM = 4;

    private final String name;
    private final String[] aliases;
    private final int flags;
    private final Object defaultValue;
    private final long min;
    private final long max;
    private final String[] values;
    private final PropertyValidator validator;
    private final int type;

    public PropertyDefinition(String name, String aliases, int flags, Object defaultValue, long min, long max,
                              String[] values, PropertyValidator validator, int type) {
        this.name = name;
        // Aliases are one whitespace-separated string, e.g. "user uid" gives ["user","uid"]; null
        // or blank gives none.
        this.aliases = aliases == null || aliases.trim().isEmpty() ? new String[0] : aliases.trim().split("\\s+");
        this.flags = flags;
        this.min = min;
        this.max = max;
        // values must be assigned before the enum default is turned into an index below.
        this.values = values;
        this.validator = validator;
        this.type = type;
        Object d = defaultValue;
        // An enumerated default given as text becomes its index; text that is not in the list
        // leaves a null default.
        if (type == TYPE_ENUM && d instanceof String) {
            d = indexOf((String) d);
        }
        this.defaultValue = d;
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

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** The template's value of this property: its default. */
    public Object getValue() {
        return defaultValue;
    }

    public String[] getValues() {
        return values;
    }

    public PropertyValidator getValidator() {
        return validator;
    }

    public int getType() {
        return type;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean matches(String key) {
        // Case-insensitive match on the name or any alias.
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

    Short indexOf(String value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // The first case-insensitive match wins; null entries are skipped.
                if (values[i] != null && values[i].equalsIgnoreCase(value)) {
                    return (short) i;
                }
            }
        }
        return null;
    }

    /** The name of an enumerated value. */
    public String valueName(Object value) {
        if (type == TYPE_ENUM && value instanceof Number) {
            int i = ((Number) value).intValue();
            // An index outside the list gives null.
            return values != null && i >= 0 && i < values.length ? values[i] : null;
        }
        return value == null ? null : String.valueOf(value);
    }

    /** Converts text to this property's type, checking the range or the allowed values. */
    public Object parse(FactoryAPI factory, String text) throws PropertyTypeException {
        if (text == null) {
            return null;
        }
        // The trimmed text is used for parsing, but string properties keep the untrimmed text and
        // check its length.
        String t = text.trim();
        try {
            switch (type) {
                case TYPE_BOOLEAN:
                    // Only these spellings are accepted; anything else, e.g. "y", throws.
                    if (t.equalsIgnoreCase("true") || t.equals("1") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("on")) {
                        return Boolean.TRUE;
                    }
                    if (t.equalsIgnoreCase("false") || t.equals("0") || t.equalsIgnoreCase("no") || t.equalsIgnoreCase("off")) {
                        return Boolean.FALSE;
                    }
                    throw new PropertyTypeException(name, "Invalid boolean value for " + name + ": " + text);
                case TYPE_INTEGER: {
                    // Parsed as a long so the range check runs before the value is narrowed to
                    // int.
                    long v = Long.parseLong(t);
                    checkRange(v, text);
                    return (int) v;
                }
                case TYPE_LONG: {
                    long v = Long.parseLong(t);
                    checkRange(v, text);
                    return v;
                }
                case TYPE_ENUM: {
                    // Lookup order is a listed name, then the validator's other spelling, then a
                    // numeric index; with values {"A","B"}, the text "1" gives index 1.
                    Short index = indexOf(t);
                    if (index == null && validator != null) {
                        index = validator.alsoKnownAs(factory, t);
                    }
                    if (index == null) {
                        try {
                            int i = Integer.parseInt(t);
                            if (values != null && i >= 0 && i < values.length && values[i] != null) {
                                index = (short) i;
                            }
                        } catch (NumberFormatException ignored) {
                            // not an index either
                        }
                    }
                    if (index == null) {
                        throw new PropertyTypeException(name, "Invalid value for " + name + ": " + text);
                    }
                    return index;
                }
                default:
                    // max above 0 caps the length, and 0 means unlimited.
                    if (max > 0 && text.length() > max) {
                        throw new PropertyTypeException(name, "Value of " + name + " is too long.");
                    }
                    return text;
            }
        } catch (NumberFormatException e) {
            // Covers bad numbers for both integer types, e.g. "12x".
            throw new PropertyTypeException(name, "Invalid numeric value for " + name + ": " + text);
        }
    }

    private void checkRange(long v, String text) throws PropertyTypeException {
        // Equal min and max, such as the 0,0 that PropertySet passes for unranged properties, turn
        // the check off; bounds are inclusive.
        if ((min != max) && (v < min || v > max)) {
            throw new PropertyTypeException(name, "Value of " + name + " out of range: " + text);
        }
    }

    public String getLowerName() {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale, e.g. "ID" does
        // not become a dotless i under Turkish.
        return name.toLowerCase(Locale.ROOT);
    }
}
