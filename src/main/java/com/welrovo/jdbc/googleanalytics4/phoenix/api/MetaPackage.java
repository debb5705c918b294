/*
 * Keeps the tables of one package in a map keyed by table name, in order of adding, and links them
 * to the container they belong to. Tables made by createNativeMetaObject point back to this
 * package and are then stored with addMetaObject. getMetaObject matches names exactly, while
 * existsIgnoreCase and removeMetaObject can also match without regard to case. getMetaObjects
 * returns a new list, so callers can change that list without changing the map.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A schema: the tables of one package, by name. */
public class MetaPackage {
    private final MetaContainer container;
    private String name;
    private final Map<String, MetaObjectBase> objects = new LinkedHashMap<>();

    public MetaPackage(MetaContainer container) {
        this.container = container;
    }

    public MetaObjectBase createNativeMetaObject() {
        return new MetaObjectBase(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MetaContainer getMetaData() {
        return container;
    }

    public MetaObjectBase getMetaObject(String objectName) {
        return objects.get(objectName);
    }

    /**
     * The key is the table's name at the time it is added, so a name set later does not rekey it.
     * A second table with the same name replaces the first and keeps the first one's place in the
     * order.
     */
    public void addMetaObject(MetaObjectBase object) {
        objects.put(object.getName(), object);
    }

    public boolean existsIgnoreCase(String objectName) {
        for (String n : objects.keySet())
            if (n.equalsIgnoreCase(objectName))
                return true;
        return false;
    }

    /** Removes the table of that name (ignoring case where asked); returns it, or null where none. */
    public MetaObjectBase removeMetaObject(String objectName, boolean ignoreCase) {
        // Removal goes through the iterator because removing from the map while looping over it
        // would fail on the next step.
        for (Iterator<Map.Entry<String, MetaObjectBase>> it = objects.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, MetaObjectBase> e = it.next();
            if (ignoreCase ? e.getKey().equalsIgnoreCase(objectName) : e.getKey().equals(objectName)) {
                it.remove();
                return e.getValue();
            }
        }
        return null;
    }

    public List<MetaObjectBase> getMetaObjects() {
        return new ArrayList<>(objects.values());
    }
}
