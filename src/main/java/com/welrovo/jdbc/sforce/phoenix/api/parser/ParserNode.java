package com.welrovo.jdbc.sforce.phoenix.api.parser;

/** A node of a parsed SELECT (an ORDER BY item, a column, a named expression). */
public class ParserNode {
    private final ParserNode[] children;
    private final int columnIndex;

    public ParserNode(ParserNode[] children, int columnIndex) {
        // A null array becomes an empty one, so getChildren never returns null.
        this.children = children == null ? new ParserNode[0] : children;
        this.columnIndex = columnIndex;
    }

    public ParserNode[] getChildren() {
        return children;
    }

    /** The index of the column in the queried table, or -1. */
    public int getColumnIndex() {
        return columnIndex;
    }
}
