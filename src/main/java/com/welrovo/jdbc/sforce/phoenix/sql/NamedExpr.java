/*
 * Holds the alias and data type of one select-list expression; unlike ColumnNode it passes null
 * and -1 to the ParserNode constructor instead of a column index.
 */
package com.welrovo.jdbc.sforce.phoenix.sql;

import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserNode;
import com.welrovo.jdbc.sforce.phoenix.api.type.DataType;

/** An expression of the select list, named by its alias. */
public class NamedExpr extends ParserNode {
    private final String alias;
    private final DataType dataType;

    /**
     * Both values are stored as given, and nothing here checks them for null.
     */
    public NamedExpr(String alias, DataType dataType) {
        super(null, -1);
        this.alias = alias;
        this.dataType = dataType;
    }

    public String getAlias() {
        return alias;
    }

    public DataType getDataType() {
        return dataType;
    }
}
