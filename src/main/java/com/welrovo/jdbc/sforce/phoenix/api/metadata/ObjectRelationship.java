/*
 * Ties a parent and a child SQL table to the native child and parent relationships that join them.
 * It keeps the mapper so the native key can be turned into a column of the child table when asked.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A parent-child relationship between two tables of the SQL view. */
public class ObjectRelationship {
    private final MetaMapBuilder.Mapper mapper;
    private final TableMeta parent;
    private final TableMeta child;
    private final ChildRelationship childRelationship;
    private final ParentRelationship parentRelationship;

    public ObjectRelationship(MetaMapBuilder.Mapper mapper, TableMeta parent, TableMeta child,
                              ChildRelationship childRelationship, ParentRelationship parentRelationship) {
        this.mapper = mapper;
        this.parent = parent;
        this.child = child;
        this.childRelationship = childRelationship;
        this.parentRelationship = parentRelationship;
    }

    public TableMeta getParent() {
        return parent;
    }

    public TableMeta getChild() {
        return child;
    }

    public ChildRelationship getChildRelationship() {
        return childRelationship;
    }

    public ParentRelationship getParentRelationship() {
        return parentRelationship;
    }

    /** The column of the child table that holds the parent's key. */
    public ColumnMeta getChildColumn() {
        // Only the first key field is used. An unset key gives null; otherwise the mapper resolves
        // that field against the child table.
        MetaColumn key = parentRelationship.getKeyField(0);
        return key == null ? null : mapper.mapField(child, key);
    }
}
