/*
 * Stores property values in insertion order under a lower-cased key that resolves aliases through
 * the template. If the template declares "PWD" as an alias of a property, then "pwd", "PWD" and
 * the canonical name all share one entry. Reads fall back to the definition's default, and the
 * typed getters parse the string again on every call.
 */
package com.welrovo.jdbc.googleanalytics4.portal.impl.props;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Values of properties by name (ignoring case); a property not given reads as its template default.
 */
public class Options {
    protected final PropertyTemplate template;
    protected final Map<String, String> values = new LinkedHashMap<>();

    public Options(PropertyTemplate template) {
        this.template = template;
    }

    /**
     * Without a template, or for an undeclared name, the name itself is lower-cased with
     * Locale.ROOT, so lookups still ignore case.
     */
    private String key(String name) {
        PropertyTemplate.Definition d = template == null ? null : template.find(name);
        return (d == null ? name : d.name).toLowerCase(Locale.ROOT);
    }

    public void put(String name, String value) {
        // A null value removes the entry, so later reads return the default again.
        if (value == null)
            values.remove(key(name));
        else
            values.put(key(name), value);
    }

    public boolean isSet(String name) {
        return values.containsKey(key(name));
    }

    public String getString(String name) {
        String value = values.get(key(name));
        // Only an absent value falls back to the default; an explicitly stored empty string is
        // returned as it is.
        if (value == null && template != null) {
            PropertyTemplate.Definition d = template.find(name);
            if (d != null && d.defaultValue != null)
                value = String.valueOf(d.defaultValue);
        }
        return value;
    }

    public boolean getBoolean(String name) {
        String value = getString(name);
        if (value == null)
            return false;
        value = value.trim();
        // Only true, yes, 1 and on count as true, ignoring case and surrounding spaces; anything
        // else, including null, is false.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1") || value.equalsIgnoreCase("on");
    }

    public boolean isEnabled(String name) {
        return getBoolean(name);
    }

    public Integer getInteger(String name) {
        String value = getString(name);
        // Blank text, unparsable text or a value outside the int range gives null rather than an
        // exception.
        if (value == null || value.trim().isEmpty())
            return null;
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A value in the form (key=value;key=value) or key=value;key=value as a map; null where unset. */
    public Map<String, String> getMap(String name) {
        String value = getString(name);
        if (value == null)
            return null;
        value = value.trim();
        if (value.startsWith("(") && value.endsWith(")"))
            value = value.substring(1, value.length() - 1);
        Map<String, String> map = new LinkedHashMap<>();
        // For example, "(a=1; b = 2;c)" becomes {a=1, b=2}. A part with no '=' or starting with
        // '=' is skipped, and an empty value gives an empty map.
        for (String pair : value.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return map;
    }

    /** A value holding a JSON object; null where unset or blank. */
    public JSONObject getJSONObject(String name) {
        String value = getString(name);
        if (value == null || value.trim().isEmpty())
            return null;
        // Malformed JSON makes the org.json constructor throw JSONException.
        return new JSONObject(value.trim());
    }

    public Map<String, String> asMap() {
        // Returns the live internal map, keyed by lower-cased names, with no defaults filled in.
        return values;
    }

    public PropertyTemplate getTemplate() {
        return template;
    }
}
