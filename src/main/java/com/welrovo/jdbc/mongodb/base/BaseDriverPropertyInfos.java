package com.welrovo.jdbc.mongodb.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

public class BaseDriverPropertyInfos {
    private static String footprint = "$Revision$";

    // Hashtable of DriverPropertyInfo objects
    private Hashtable propertyInfos = new Hashtable();

    // ////////////////////Constructor//////////////////////////////////////
    // Null constructor, properties are added by calling public methods
    public BaseDriverPropertyInfos() {
    }

    // ////////////////////public interface//////////////////////////////////
    public int size() {
        return propertyInfos.size();
    }

    // Add a new DriverPropertyInfo object to the Hashtable, using the
    // upper-cased property name as the key.
    public void addPropertyInfo(String name, String description, String defValue, String[] choices, boolean required) {

        DriverPropertyInfo dpi = new DriverPropertyInfo(name, defValue);
        dpi.description = description;
        dpi.choices = choices;
        dpi.required = required;

        String temp = name.toUpperCase();
        try {
            // Hashtable rejects null values, but dpi is never null here; the put itself does not
            // throw.
            propertyInfos.put(temp, dpi);
        } catch (NullPointerException x) {}
    }

    // Get the DriverPropertyInfo object with the corresponding name
    public DriverPropertyInfo getPropertyInfoByName(String name) {
        // A null name throws NullPointerException here.
        name = name.toUpperCase();
        return (DriverPropertyInfo) propertyInfos.get(name);
    }

    // Get the DriverPropertyInfo object at ith location
    public DriverPropertyInfo getPropertyInfoAt(int i) {
        // This is a linear walk over the keys to position i, so getPropertyInfoArray costs O(n²);
        // an i past the end returns null.
        DriverPropertyInfo dpi = null;
        String tmpstr = null;
        Enumeration e = propertyInfos.keys();
        try {
            for (int j = 0; j < i + 1; j++) {
                tmpstr = (String) e.nextElement();
            }
            dpi = getPropertyInfoByName(tmpstr);
        } catch (NoSuchElementException x) {}
        return dpi;
    }

    public DriverPropertyInfo removePropertyInfo(String name) {
        // Removal upper-cases the name the same way addPropertyInfo does, so removing "password"
        // also matches "Password".
        return (DriverPropertyInfo) propertyInfos.remove(name.toUpperCase());
    }

    // Return an array of DriverPropertyInfo objects in this class
    public DriverPropertyInfo[] getPropertyInfoArray() {
        int length = propertyInfos.size();
        DriverPropertyInfo properties[] = new DriverPropertyInfo[length];
        for (int i = 0; i < length; i++) {
            properties[i] = getPropertyInfoAt(i);
        }
        return properties;
    }

    /** Takes the given values as the current values (see mergeProperties); returns this. */
    public BaseDriverPropertyInfos applyDefaults(Properties values) {
        mergeProperties(values);
        return this;
    }

    // Store the values returned in the PropertyInfo parameter in the
    // corresponding DriverPropertyInfo object
    public void mergeProperties(Properties info) {
        // Entries whose value is null or empty are skipped, so they neither overwrite a value nor
        // add an entry; unknown names are added as optional properties with empty descriptions.
        if (info == null)
            return;

        Enumeration e = info.keys();
        // The loop is bounded by info.size() and reads keys() directly, so default values chained
        // into the Properties are not visited, and a non-String key throws ClassCastException.
        for (int i = 0; i < info.size(); i++) {
            String propName = (String) e.nextElement();
            String propVal = info.getProperty(propName);

            // Get the corresponding DriverPropertyInfo object, if we have one
            DriverPropertyInfo dpi = (DriverPropertyInfo) propertyInfos.get(propName.toUpperCase());
            if (dpi != null) {
                if (propVal != null && propVal.length() > 0) {
                    dpi.value = propVal;

                }
            } else {
                if (propVal != null && propVal.length() > 0) {
                    addPropertyInfo(propName, "", propVal, null, false);
                }
            }
        }
    }
}
