package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/** Counts the items of a list of the tree (the select list for a statement). */
public class ArgumentCounter extends ArgumentTokenCollector {

    public int countArguments(SqlNode node, BaseExceptions exceptions) throws SQLException {
        return collect(node, exceptions);
    }

    /** Collects the items that follow the clause word (e.g. "set", "values") of the statement. */
    public int collectArgumentsWith(SqlNode node, String clauseWord, BaseExceptions exceptions) throws SQLException {
        // collectBetween adds to items without clearing, so the list is reset here.
        items.clear();
        SqlNode clause = new SqlNodeSearcher().find(node, SqlTokenFactory.NODE_UPDATE, exceptions);
        // A statement without an update node falls back to its query node; with neither, the count
        // is 0.
        if (clause == null) {
            clause = new SqlNodeSearcher().find(node, SqlTokenFactory.NODE_QUERY, exceptions);
        }
        return clause == null ? 0 : collectBetween(clause, clauseWord, false);
    }
}
