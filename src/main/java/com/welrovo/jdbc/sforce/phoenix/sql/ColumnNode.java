package com.welrovo.jdbc.sforce.phoenix.sql;

import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserNode;

/** A column of the queried table in a parsed statement. */
public class ColumnNode extends ParserNode {
    /**
     * There are no children; the node holds only the column index, as given.
     */
    public ColumnNode(int columnIndex) {
        super(null, columnIndex);
    }
}
