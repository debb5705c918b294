/*
 * load turns each entry of a Properties object into a typed value through PropertyDefinition.parse
 * and keys it by the property's lower-case canonical name. Names the template lacks go to a
 * separate map. normalize should run after load, so that each validator, in template order, sees
 * every value already read. The getters then read a stored value or the definition's default and
 * coerce it to the wanted Java type.
 */
package com.welrovo.jdbc.sforce.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The values of the properties of one template for one connection. Values are set from text (the
 * URL or Properties), checked and converted by their definitions; unset properties give their
 * default. Names and aliases are matched without regard to case.
 */
public class ConnectionOptions {
    private final PropertySet template;
    /**
     * Keyed by lower-cased canonical name, so the name and its aliases share one entry; insertion
     * order drives toString.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Holds the original key and the raw text, unparsed.
     */
    private final Map<String, String> unknown = new LinkedHashMap<>();

    public ConnectionOptions(PropertySet template) {
        this.template = template;
    }

    public PropertySet getTemplate() {
        return template;
    }

    /** Sets the values found in props; names the template does not know are kept aside. */
    public void load(FactoryAPI factory, Properties props) throws PropertyTypeException {
        // stringPropertyNames also returns keys from the Properties defaults list; a parse failure
        // throws here and leaves the keys already handled set.
        for (String key : props.stringPropertyNames()) {
            PropertyDefinition d = template.getProperty(key);
            if (d == null) {
                unknown.put(key, props.getProperty(key));
            } else {
                setText(factory, d, props.getProperty(key));
            }
        }
    }

    /** Runs the validators of all properties, in template order. */
    public void normalize(FactoryAPI factory) {
        for (PropertyDefinition d : template.getDefinitions()) {
            if (d.getValidator() != null) {
                // The validator gets this object, so it can read or change other options as well
                // as its own.
                d.getValidator().normalize(factory, d, this);
            }
        }
    }

    public void setText(FactoryAPI factory, PropertyDefinition d, String text) throws PropertyTypeException {
        // Text that is null parses to null, which is stored, so isSet becomes true and getValue
        // returns null rather than the default.
        values.put(d.getLowerName(), d.parse(factory, text));
    }

    public void setValue(String name, Object value) {
        PropertyDefinition d = template.getProperty(name);
        // No parsing or range check; an unknown name is stored under its lower-case form, which
        // getValue can read but isSet reports as unset.
        values.put(d != null ? d.getLowerName() : name.toLowerCase(Locale.ROOT), value);
    }

    public boolean isSet(String name) {
        PropertyDefinition d = template.getProperty(name);
        return d != null && values.containsKey(d.getLowerName());
    }

    public Map<String, String> getUnknown() {
        return unknown;
    }

    /** The value of a property (its default where unset), as held: Boolean, Integer, Long, Short index or String. */
    public Object getValue(String name) {
        PropertyDefinition d = template.getProperty(name);
        if (d == null) {
            // Unknown names have no definition and so no default.
            return values.get(name.toLowerCase(Locale.ROOT));
        }
        String key = d.getLowerName();
        // containsKey, not a null test, so a stored null wins over the default.
        return values.containsKey(key) ? values.get(key) : d.getDefaultValue();
    }

    public String getString(String name) {
        PropertyDefinition d = template.getProperty(name);
        Object v = getValue(name);
        if (d != null) {
            // Turns an enumerated Short index back into its listed name; other types come back as
            // String.valueOf.
            return d.valueName(v);
        }
        return v == null ? null : String.valueOf(v);
    }

    public String getStringOption(String name, String defaultValue) {
        String s = getString(name);
        return s == null ? defaultValue : s;
    }

    public char[] getChars(String name) {
        String s = getString(name);
        return s == null ? null : s.toCharArray();
    }

    /** Secret text options are handed out as characters. */
    public char[] getStringOption(String name) {
        return getChars(name);
    }

    public Integer getInteger(String name) {
        Object v = getValue(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            // Numbers are narrowed with intValue, e.g. a Short index 2 gives 2; true and false map
            // to 1 and 0.
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        // Other values are parsed as trimmed text; blank or non-numeric text such as "abc" gives
        // null.
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getIntegerOption(String name) {
        Integer i = getInteger(name);
        // Missing or unparseable values read as 0 here and in getInt.
        return i == null ? Integer.valueOf(0) : i;
    }

    public int getInt(String name) {
        Integer i = getInteger(name);
        return i == null ? 0 : i;
    }

    public void setIntOption(String name, int value) throws PropertyTypeException {
        PropertyDefinition d = template.getProperty(name);
        if (d == null) {
            // Unlike setValue, an unknown name is rejected; the value still skips the range check.
            throw new PropertyTypeException(name, "Unknown property " + name);
        }
        values.put(d.getLowerName(), value);
    }

    public int getIntOption(String name) {
        return getInt(name);
    }

    public Long getLong(String name) {
        Object v = getValue(name);
        // Number values keep their full long width; anything else goes through getInteger, so text
        // beyond int range gives null.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        Integer i = getInteger(name);
        return i == null ? null : i.longValue();
    }

    public Boolean getBooleanObject(String name) {
        Object v = getValue(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Any non-zero number counts as true.
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        // Any other non-blank text, e.g. "no" or "maybe", gives false, not null.
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on");
    }

    public boolean getBoolean(String name) {
        Boolean b = getBooleanObject(name);
        return b != null && b;
    }

    public boolean getBooleanOption(String name) {
        return getBoolean(name);
    }

    public boolean isEnabled(String name) {
        return getBoolean(name);
    }

    /** True where the property has a value that is off (false, 0). */
    public boolean isDisabled(String name) {
        Boolean b = getBooleanObject(name);
        // Needs a value that is actually off, so an option with no value and a null default is
        // neither enabled nor disabled.
        return b != null && !b;
    }

    /** name=value pairs of the set values, separated by ';' (for logs). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only stored values are listed, defaults are not, and enumerated values appear as their
        // index number.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
