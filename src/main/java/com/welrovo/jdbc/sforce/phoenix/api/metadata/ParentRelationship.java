package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** The relationship of a child object to its parent: key fields of the child point to the parent. */
public abstract class ParentRelationship extends Relationship {
    protected ParentRelationship(MetaTable object, int size) {
        super(object, size);
    }

    public String getParentObjectName() {
        return otherObjectName;
    }

    public void setParentObjectName(String name) {
        this.otherObjectName = name;
    }

    /**
     * i runs from 0 to getKeyCount() - 1, and names the parent field paired with key field i.
     */
    public String getParentFieldName(int i) {
        return otherFieldNames[i];
    }

    public void setParentFieldName(int i, String name) {
        otherFieldNames[i] = name;
    }

    /**
     * Looked up by name on every call, so it is null until the parent name is set and the owning
     * package holds that object.
     */
    public MetaTable getParentObject() {
        return resolveOther();
    }
}
