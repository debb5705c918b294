package com.welrovo.jdbc.sforce.soap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a SOAP answer (or of a request being built): its child elements by name, in
 * order. A child is text (String), a nested element (MetadataInfo) or, where the name repeats, a
 * list of them. Paths such as "userInfo/organizationName" reach into nested elements.
 */
public class MetadataInfo {
    /**
     * A LinkedHashMap keeps children in the order they were added, which is the order they are
     * written out.
     */
    private final Map<String, Object> children = new LinkedHashMap<>();
    private String xsiType;

    public MetadataInfo() {
    }

    public String getXsiType() {
        return xsiType;
    }

    public void setXsiType(String xsiType) {
        this.xsiType = xsiType;
    }

    public Map<String, Object> getChildren() {
        return children;
    }

    /** Adds a child; a repeated name turns the entry into a list. */
    @SuppressWarnings("unchecked")
    public void add(String name, Object value) {
        // Only the first value is stored bare. A second value with the same name turns the entry
        // into a Repeated list.
        if (!children.containsKey(name)) {
            children.put(name, value);
            return;
        }
        Object old = children.get(name);
        // Repeated is tested rather than List, so a plain list given as a single value is wrapped,
        // not appended to.
        if (old instanceof Repeated) {
            ((List<Object>) old).add(value);
        } else {
            Repeated list = new Repeated();
            list.add(old);
            list.add(value);
            children.put(name, list);
        }
    }

    /** A list of the values of a repeated element (as opposed to a list value being built). */
    static final class Repeated extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    public Object get(String path) {
        Object cur = this;
        // Each step takes the first value of a repeated element. A text value met before the path
        // ends gives null.
        for (String part : path.split("/")) {
            if (!(cur instanceof MetadataInfo)) {
                return null;
            }
            cur = ((MetadataInfo) cur).children.get(part);
            if (cur instanceof Repeated) {
                cur = ((Repeated) cur).isEmpty() ? null : ((Repeated) cur).get(0);
            }
        }
        return cur;
    }

    public boolean has(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object v = get(path);
        // Nested elements give null, not their toString.
        return v == null || v instanceof MetadataInfo ? null : v.toString();
    }

    public boolean getBoolean(String path) {
        // A missing value gives false.
        return Boolean.parseBoolean(getString(path));
    }

    public Boolean getBooleanObject(String path) {
        String s = getString(path);
        return s == null ? null : Boolean.valueOf(s);
    }

    public int getInt(String path) {
        String s = getString(path);
        if (s == null || s.isEmpty()) {
            return 0;
        }
        // This parses through double, so "3.0" gives 3 and "2.9" is truncated to 2. A missing or
        // empty value gives 0.
        return (int) Double.parseDouble(s);
    }

    /** All values of a (possibly repeated) child element; an empty list where there is none. */
    @SuppressWarnings("unchecked")
    public List getList(String name) {
        Object v = children.get(name);
        if (v == null) {
            return new ArrayList<>();
        }
        // The stored list itself is returned, so changes to it change this element. A single value
        // comes back in a new one-element list.
        if (v instanceof List) {
            return (List) v;
        }
        List<Object> l = new ArrayList<>(1);
        l.add(v);
        return l;
    }

    public String[] getStringArray(String name) {
        List<?> l = getList(name);
        // Gives null, not an empty array, where there is no such child.
        if (l.isEmpty()) {
            return null;
        }
        String[] a = new String[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i) == null ? null : l.get(i).toString();
        }
        return a;
    }

    /** The list value of a child being built, created where missing. */
    @SuppressWarnings("unchecked")
    public List getOrCreateList(String name) {
        Object v = children.get(name);
        if (v instanceof List) {
            return (List) v;
        }
        Repeated l = new Repeated();
        // An existing single value becomes the first entry of the new list, which replaces it.
        if (v != null) {
            l.add(v);
        }
        children.put(name, l);
        return l;
    }

    public void put(String name, String value) {
        // Unlike add, put replaces any existing child of that name.
        children.put(name, value);
    }

    public void put(String name, boolean value) {
        children.put(name, Boolean.toString(value));
    }

    public void put(String name, int value) {
        children.put(name, Integer.toString(value));
    }

    public void put(String name, MetadataInfo value) {
        children.put(name, value);
    }

    public void remove(String name) {
        children.remove(name);
    }

    @Override
    public String toString() {
        return children.toString();
    }
}
