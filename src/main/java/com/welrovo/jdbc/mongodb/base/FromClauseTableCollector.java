package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/**
 * Collects the tokens (without spaces) of the FROM clause of the query, from the word after FROM
 * up to the WHERE/GROUP/ORDER/LIMIT/OFFSET group; commas are kept so callers can see a list.
 */
public class FromClauseTableCollector {

    private final LongList tokens = new LongList();

    public void scan(SqlNode root, BaseExceptions exceptions) throws SQLException {
        // Cleared first, so a second scan never keeps tokens from an earlier query, and a query
        // with no query node leaves the list empty.
        tokens.clear();
        SqlNode clause = new SqlNodeSearcher().find(root, SqlTokenFactory.NODE_QUERY, exceptions);
        if (clause == null) {
            return;
        }
        int depth = 0;
        boolean inFrom = false;
        for (SqlNode t = clause.getFirstChild(); t != null; t = t.getNextSibling()) {
            // Any kind from NODE_WHERE up to NODE_ORDER ends the FROM clause once it has started.
            // Before FROM such a token is skipped without being counted.
            if (t.kind >= SqlTokenFactory.NODE_WHERE && t.kind <= SqlTokenFactory.NODE_ORDER) {
                if (inFrom) {
                    break;
                }
                continue;
            }
            if (t.kind == SqlNode.kindParen) {
                // Tracks parenthesis nesting so only a FROM at the top level starts collection. A
                // "from" inside a parenthesised subquery does not.
                depth += "(".equals(t.value) ? 1 : ")".equals(t.value) ? -1 : 0;
            }
            if (inFrom) {
                if (t.kind != SqlNode.kindSpace) {
                    // Every non-space token after FROM is kept, commas and parentheses included.
                    // For "SELECT a FROM t1, t2 WHERE x" this keeps "t1", ",", "t2", so the count
                    // is 3.
                    tokens.add(t.value);
                }
            } else if (depth == 0 && SqlTokenFactory.isWord(t, "from")) {
                // The FROM word itself is not stored, because collection begins with the token
                // after it.
                inFrom = true;
            }
        }
    }

    public int getTableCount() {
        // Counts all kept tokens, separators included, so a list of two tables gives 3, not 2.
        return tokens.size();
    }

    /** Token i (0-based) of the FROM clause. */
    public String getTableName(int i) {
        return (String) tokens.get(i);
    }
}
