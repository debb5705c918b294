package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A column whose value names a parent row through a field of the parent (for example an external id). */
public class ForeignKey {
    /**
     * The child column, the link to the parent row, and the parent column whose value the child
     * column holds.
     */
    private final ColumnMeta column;
    private final RelationshipLink parentLink;
    private final ColumnMeta parentColumn;

    public ForeignKey(ColumnMeta column, RelationshipLink parentLink, ColumnMeta parentColumn) {
        this.column = column;
        this.parentLink = parentLink;
        this.parentColumn = parentColumn;
    }

    public ColumnMeta getColumn() {
        return column;
    }

    public RelationshipLink getParentLink() {
        return parentLink;
    }

    public ColumnMeta getParentColumn() {
        return parentColumn;
    }
}
