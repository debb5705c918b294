/*
 * Collects DriverPropertyInfo entries in the order addProperty is called, taking each value from
 * the given Properties when a name matches ignoring case, else from the default.
 */
package com.welrovo.jdbc.sforce.base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The connection properties a driver reports through Driver.getPropertyInfo. */
public class BaseDriverPropertyInfos {
    private final List<DriverPropertyInfo> infos = new ArrayList<>();
    private final Properties given;

    public BaseDriverPropertyInfos(Properties given) {
        // Null becomes an empty Properties, so every added property then reports its default
        // value.
        this.given = given == null ? new Properties() : given;
    }

    /** Adds a property; its value is the one given (case-insensitive name) or the default. */
    public void addProperty(String name, String description, String defaultValue, String[] choices, boolean required) {
        String value = defaultValue;
        // Scans all names with no early exit; if "user" and "USER" are both given, the one seen
        // last in set order wins.
        for (String k : given.stringPropertyNames()) {
            if (k.equalsIgnoreCase(name)) {
                value = given.getProperty(k);
            }
        }
        DriverPropertyInfo info = new DriverPropertyInfo(name, value);
        info.description = description;
        info.choices = choices;
        info.required = required;
        infos.add(info);
    }

    public DriverPropertyInfo[] toArray() {
        return infos.toArray(new DriverPropertyInfo[0]);
    }
}
