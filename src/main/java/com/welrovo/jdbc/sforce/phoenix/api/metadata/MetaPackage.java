/*
 * Groups the native objects of one MetaSchema in the order they were added. Name lookups and
 * removal compare names ignoring case and scan the whole list, so their cost grows with the object
 * count.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** A package of objects in the native metadata. */
public class MetaPackage extends MetaElement {
    protected final MetaSchema schema;
    private final List<MetaTable> objects = new ArrayList<>();

    public MetaPackage(MetaSchema schema) {
        this.schema = schema;
    }

    public MetaSchema getMetaData() {
        return schema;
    }

    public int getObjectCount() {
        return objects.size();
    }

    public MetaTable getMetaObject(int i) {
        return objects.get(i);
    }

    /**
     * Returns the first object whose name matches ignoring case, or null if none does; with
     * duplicate names the earlier-added object wins.
     */
    public MetaTable getMetaObject(String name) {
        for (MetaTable t : objects) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public void addMetaObject(MetaTable t) {
        objects.add(t);
    }

    public void addMetaObjects(List<? extends MetaTable> list) {
        objects.addAll(list);
    }

    public boolean removeMetaObject(String name) {
        // Removes every object with a matching name and returns true when at least one was
        // removed.
        return objects.removeIf(t -> t.getName().equalsIgnoreCase(name));
    }
}
