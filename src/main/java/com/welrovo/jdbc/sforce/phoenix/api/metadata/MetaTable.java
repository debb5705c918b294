/*
 * Models one native object: an ordered field list, capability flags, and lists of parent and child
 * relationships. Fields added through addField or setFields get this object as both parentObject
 * and owner, so they can reach the package and schema through it. Name lookups over fields ignore
 * case and scan the list. Parent relationships are matched either by the identity of their first
 * key field or by names taken from a child relationship.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the native metadata: its fields, what may be done with it, and its relationships
 * to parent and child objects.
 */
public abstract class MetaTable extends MetaElement implements MetaOwner {
    protected final MetaPackage metaPackage;
    private final List<MetaColumn> fields = new ArrayList<>();
    private final List<ParentRelationship> parentRelationships = new ArrayList<>();
    private final List<ChildRelationship> childRelationships = new ArrayList<>();
    /**
     * Query, insert, update and delete start out allowed; querying deleted rows and the
     * optimization flag start out off.
     */
    private boolean canQuery = true;
    private boolean canInsert = true;
    private boolean canUpdate = true;
    private boolean canDelete = true;
    private boolean canQueryDeleted;
    private boolean inOptimization;

    protected MetaTable(MetaPackage metaPackage) {
        this.metaPackage = metaPackage;
    }

    @Override
    public MetaSchema getMetaData() {
        // A table built without a package has no schema, so null is returned instead of failing.
        return metaPackage == null ? null : metaPackage.getMetaData();
    }

    public MetaPackage getPackage() {
        return metaPackage;
    }

    @Override
    public MetaTable getOwner() {
        return this;
    }

    // ---- fields

    public int getFieldCount() {
        return fields.size();
    }

    public MetaColumn getField(int i) {
        return fields.get(i);
    }

    /**
     * Compares ignoring case and returns the first match, or null; with duplicate names the
     * earlier field wins, as in getFieldIndex.
     */
    public MetaColumn getField(String name) {
        for (MetaColumn f : fields) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This is the live list, so fields added to it directly do not get their parentObject and
     * owner links set.
     */
    public List<MetaColumn> getFields() {
        return fields;
    }

    public void setFields(List<? extends MetaColumn> list) {
        fields.clear();
        fields.addAll(list);
        for (MetaColumn f : list) {
            f.parentObject = this;
            f.owner = this;
        }
    }

    public void addField(MetaColumn field) {
        field.parentObject = this;
        field.owner = this;
        fields.add(field);
    }

    // ---- capabilities

    public boolean canQuery() {
        return canQuery;
    }

    public void canQuery(boolean b) {
        canQuery = b;
    }

    public boolean canInsert() {
        return canInsert;
    }

    public void canInsert(boolean b) {
        canInsert = b;
    }

    public boolean canUpdate() {
        return canUpdate;
    }

    public void canUpdate(boolean b) {
        canUpdate = b;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public void canDelete(boolean b) {
        canDelete = b;
    }

    public boolean canQueryDeleted() {
        return canQueryDeleted;
    }

    public void canQueryDeleted(boolean b) {
        canQueryDeleted = b;
    }

    public boolean isInOptimization() {
        return inOptimization;
    }

    public void setInOptimization(boolean b) {
        inOptimization = b;
    }

    // ---- relationships

    public void addParentRelationship(ParentRelationship r) {
        parentRelationships.add(r);
    }

    public int getParentRelationshipCount() {
        return parentRelationships.size();
    }

    public ParentRelationship getParentRelationship(int i) {
        return parentRelationships.get(i);
    }

    /** The parent relationship whose key is field. */
    public ParentRelationship getParentRelationship(MetaColumn field) {
        for (ParentRelationship r : parentRelationships) {
            // Only the first key slot is compared, and by reference, so the field must be the same
            // MetaColumn instance the relationship holds; each relationship needs at least one key
            // slot.
            if (r.getKeyField(0) == field) {
                return r;
            }
        }
        return null;
    }

    /** The parent relationship of this (child) object that a child relationship of its parent describes. */
    public ParentRelationship getParentRelationship(ChildRelationship child) {
        for (ParentRelationship r : parentRelationships) {
            MetaColumn key = r.getKeyField(0);
            // A match needs two things, both compared ignoring case: the first key field's name
            // must equal the child relationship's first child field name, and the child
            // relationship's owning object must carry this relationship's parent object name.
            // Relationships whose first key is still unset are skipped.
            if (key != null && key.getName().equalsIgnoreCase(child.getChildFieldName(0))
                    && child.getObject().getName().equalsIgnoreCase(r.getParentObjectName())) {
                return r;
            }
        }
        return null;
    }

    public void addChildRelationship(ChildRelationship r) {
        childRelationships.add(r);
    }

    public int getChildRelationshipCount() {
        return childRelationships.size();
    }

    public ChildRelationship getChildRelationship(int i) {
        return childRelationships.get(i);
    }

    /** Creates the native parent relationship of this object (a part's subclass). */
    protected ParentRelationship createNativeMetaParentRelationship(int size) {
        // Returns null here; subclasses that support it override this.
        return null;
    }
}
