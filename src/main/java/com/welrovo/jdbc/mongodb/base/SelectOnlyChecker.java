/*
 * Walks the statements directly under a root built by SqlTokenFactory.tokenize. It answers false
 * at the first clause that is not a query.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/** True when every statement of the tree is a query (SELECT or WITH). */
public class SelectOnlyChecker {

    public boolean check(SqlNode root, BaseExceptions exceptions) throws SQLException {
        boolean any = false;
        for (SqlNode stmt = root.getFirstChild(); stmt != null; stmt = stmt.getNextSibling()) {
            // This skips the ';' tokens that tokenize leaves between statements.
            if (stmt.kind != SqlTokenFactory.NODE_STATEMENT) {
                continue;
            }
            SqlNode clause = stmt.getFirstChild();
            if (clause == null) {
                continue;
            }
            if (clause.kind != SqlTokenFactory.NODE_QUERY) {
                return false;
            }
            any = true;
        }
        // The result is false when no statement had a clause.
        return any;
    }
}
