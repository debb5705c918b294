package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/** Finds the first node of a kind, depth first. */
public class SqlNodeSearcher extends NodeFinder2 {

    public SqlNode find(SqlNode root, int kind, BaseExceptions exceptions) throws SQLException {
        // This forwards to findFirstOfKind, so the search order and the result on no match are
        // that method's.
        return findFirstOfKind(root, kind, exceptions);
    }
}
