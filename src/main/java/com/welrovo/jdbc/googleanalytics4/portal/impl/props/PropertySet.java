package com.welrovo.jdbc.googleanalytics4.portal.impl.props;

import java.util.Map;
import java.util.Properties;

/**
 * The properties of one connection that a template declares, taken from the given values by
 * name or alias and checked against the template.
 */
public class PropertySet extends Options {
    public PropertySet(PropertyTemplate template) {
        super(template);
    }

    /** Takes each given value whose name the template declares; returns this set. */
    public PropertySet load(Properties properties) {
        // Names the template does not declare, and null values, are skipped. An invalid value
        // throws IllegalArgumentException from check, and values taken before it stay.
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            String name = String.valueOf(e.getKey());
            PropertyTemplate.Definition d = template.find(name);
            if (d != null && e.getValue() != null)
                put(d.name, d.check(String.valueOf(e.getValue())));
        }
        return this;
    }
}
