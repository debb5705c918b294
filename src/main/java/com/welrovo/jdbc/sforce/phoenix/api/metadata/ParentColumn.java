package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A column of a load that gives a parent's key: the column, the relationship and the parent field. */
public class ParentColumn {
    private final ColumnMeta column;
    private final RelationshipLink relationshipSide;
    private final ColumnMeta childColumn;

    /**
     * All three parts are kept as given, and none is checked for null.
     */
    public ParentColumn(ColumnMeta column, RelationshipLink relationshipSide, ColumnMeta childColumn) {
        this.column = column;
        this.relationshipSide = relationshipSide;
        this.childColumn = childColumn;
    }

    public ColumnMeta getColumn() {
        return column;
    }

    /**
     * Gives the relationship together with the table at its other end.
     */
    public RelationshipLink getRelationshipSide() {
        return relationshipSide;
    }

    public ColumnMeta getChildColumn() {
        return childColumn;
    }
}
