package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A relationship as used from a table: the relationship and the table at its other end. */
public class RelationshipLink {
    private final Relationship relationship;
    private final TableMeta linkedTable;

    public RelationshipLink(Relationship relationship, TableMeta linkedTable) {
        this.relationship = relationship;
        this.linkedTable = linkedTable;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    /** The relationship as a parent relationship (the side a reference follows). */
    public ParentRelationship getParentRelationship() {
        // Gives null for a child relationship or any other kind, so callers must check it.
        return relationship instanceof ParentRelationship ? (ParentRelationship) relationship : null;
    }

    /**
     * Gives the same object as getRelationship().
     */
    public Relationship getMetadata() {
        return relationship;
    }

    public TableMeta getLinkedTable() {
        return linkedTable;
    }
}
