/*
 * collectTokens drives an iterative SqlTreeWalker with this object as its visitor; visit adds each
 * NODE_PARAM node to the list and returns true for every node.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/** Collects the parameter marker nodes (?) of the tree in text order. */
public class LiteralCollector implements BaseSQLTreeTraversalVisitor {

    private LongList found;

    public LongList collectTokens(SqlNode root, BaseExceptions exceptions) throws SQLException {
        // A new list is made on each call, so a list returned earlier is not changed by a later
        // scan.
        found = new LongList();
        SqlTreeWalker walker = new SqlTreeWalker();
        walker.setExceptions(exceptions);
        walker.setVisitor(this);
        walker.walkIterative(root);
        return found;
    }

    @Override
    public boolean visit(SqlNode node, int depth) throws SQLException {
        if (node.kind == SqlTokenFactory.NODE_PARAM) {
            found.add(node);
        }
        return true;
    }
}
