package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** The relationship of a parent object to its children: fields of the child point to the key. */
public class ChildRelationship extends Relationship {
    /**
     * False until setCascadeDelete is called.
     */
    private boolean cascadeDelete;

    public ChildRelationship(MetaTable object, int size) {
        super(object, size);
    }

    public String getChildObjectName() {
        return otherObjectName;
    }

    public void setChildObjectName(String name) {
        this.otherObjectName = name;
    }

    public String getChildFieldName(int i) {
        return otherFieldNames[i];
    }

    public void setChildFieldName(int i, String name) {
        otherFieldNames[i] = name;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    public MetaTable getChildObject() {
        return resolveOther();
    }

    /** The child object, which finds the parent relationship matching this one. */
    public MetaTable getResolver() {
        MetaTable child = getChildObject();
        // Never returns null. With no child object, a new anonymous MetaObject built with null
        // takes its place, so two calls never return the same object.
        return child != null ? child : new MetaObject(null) {
        };
    }
}
