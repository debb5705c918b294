/*
 * Callback contract that receives one SqlNode with its indent level and returns a boolean.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public abstract interface BaseSQLTreeTraversalVisitor {
    public static final String revision = "$Revision$";

    public abstract boolean visit(SqlNode sqlNode, int indent)
            throws SQLException;
}
