/*
 * Holds property declarations in the order they were added; toArray hands them all to the caller
 * and getDefault looks one up by name.
 */
package com.welrovo.jdbc.db2.base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection properties a driver declares, with their descriptions, defaults and choices, as
 * Driver.getPropertyInfo reports them.
 */
public class BaseDriverPropertyInfos
{
    private final List<DriverPropertyInfo> infos = new ArrayList<>();

    public void addProperty(String name, String description, String defaultValue, String[] choices, boolean required)
    {
        DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
        info.description = description;
        info.choices = choices;
        info.required = required;
        infos.add(info);
    }

    public String getDefault(String name)
    {
        // Names match ignoring case and the first match wins; an unknown name gives null, as does
        // a property declared with a null default.
        for (DriverPropertyInfo info : infos)
            if (info.name.equalsIgnoreCase(name))
                return info.value;
        return null;
    }

    public DriverPropertyInfo[] toArray()
    {
        return infos.toArray(new DriverPropertyInfo[0]);
    }
}
