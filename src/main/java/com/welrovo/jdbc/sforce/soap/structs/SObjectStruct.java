package com.welrovo.jdbc.sforce.soap.structs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One record (sObject). To send: the type, the Id (update), the field values (NameValuePair or
 * ParentReference) and the names of fields to set to null. As answered: the field values by name
 * (text, nested SObjectStruct for a parent, SoapResultSet for child rows; null where nil).
 */
public class SObjectStruct {
    private String type;
    private String id;
    private final List<Object> fields = new ArrayList<>();
    private final List<String> fieldsToNull = new ArrayList<>();
    /**
     * Lookups ignore case: "name" finds "Name". valueNames keeps the first spelling, in first-set
     * order.
     */
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> valueNames = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List getFields() {
        return fields;
    }

    public List getFieldsToNull() {
        return fieldsToNull;
    }

    public void setValue(String name, Object value) {
        // Setting a name again replaces its value but keeps its place in valueNames.
        if (!values.containsKey(name)) {
            valueNames.add(name);
        }
        values.put(name, value);
        // An answered Id fills id only when id is unset and the value is text.
        if ("Id".equalsIgnoreCase(name) && value instanceof String && id == null) {
            id = (String) value;
        }
    }

    public boolean hasValue(String name) {
        return values.containsKey(name);
    }

    /** The value of a field as answered; a dotted name goes through parent records. */
    public Object getValue(String name) {
        // The full name is tried first, so a stored dotted name takes precedence over the path.
        // "Account.Owner.Name" reads Owner.Name from the Account record. A parent that is not a
        // record gives null.
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        // A leading dot is not taken as a path.
        if (dot > 0) {
            Object parent = values.get(name.substring(0, dot));
            return parent instanceof SObjectStruct ? ((SObjectStruct) parent).getValue(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /** The answered field names in order. */
    public List<String> getValueNames() {
        return valueNames;
    }
}
