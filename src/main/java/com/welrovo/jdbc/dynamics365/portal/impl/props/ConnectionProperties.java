/*
 * Holds a connection's property values keyed by each definition's canonical name, and matches
 * names case-insensitively. Values not given fall back to the template's defaults when read. The
 * typed getters parse the resulting string on every call.
 */
package com.welrovo.jdbc.dynamics365.portal.impl.props;

import com.welrovo.jdbc.dynamics365.phoenix.api.props.PropertyTemplate;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The values of a template's properties: the given ones (by long name or alias, any case) over the
 * template's defaults.
 */
public class ConnectionProperties {
    private final PropertyTemplate template;
    /**
     * Case-insensitive ordering makes "servicename" and "ServiceName" the same key.
     */
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean modified;

    public ConnectionProperties(PropertyTemplate template) {
        this.template = template;
    }

    /** Takes the given properties that the template knows, refusing values it does not allow. */
    public void load(Properties given) {
        // Keys the template does not know are ignored. Known ones are stored under the
        // definition's name, so an alias and its long name share one entry.
        for (String key : given.stringPropertyNames()) {
            PropertyTemplate.Definition d = template.find(key);
            if (d != null) {
                String v = given.getProperty(key);
                // The check runs before the put, so a refused value is never stored; entries
                // accepted earlier in the same loop stay stored.
                d.check(v);
                values.put(d.getName(), v);
            }
        }
    }

    public String get(String name) {
        String v = values.get(name);
        if (v == null) {
            PropertyTemplate.Definition d = template.find(name);
            if (d != null && d.getDefaultValue() != null) {
                // A non-string default becomes its String.valueOf text; for example, a default of
                // 30 reads as "30".
                v = String.valueOf(d.getDefaultValue());
            }
        }
        return v;
    }

    public String getString(String name) {
        return get(name);
    }

    public boolean getBoolean(String name) {
        String v = get(name);
        // True only for "true" or "yes" in any case, or exactly "1"; any other text, or no value,
        // gives false.
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
    }

    public int getInt(String name) {
        String v = get(name);
        // No value or an empty one gives 0. Otherwise the trimmed text is parsed, so " 42 " gives
        // 42 and non-numeric text throws NumberFormatException.
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public PropertyTemplate getTemplate() {
        return template;
    }
}
