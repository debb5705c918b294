package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/**
 * Search for the first occurence of a 
 * node which matches an exact kind
 *
 */
public class NodeFinder2 implements BaseSQLTreeTraversalVisitor {

    private static String footprint = "$Revision$";

    SqlNode found;
    /** The node kind to find */
    int targetKind;
    private LongList pending;

    /**
     * Get the first node of a given kind.
     * @param node the root of the search
     * @param kind the kind to find
     * @return the first node in depth search, or null if not found 
     */
    protected SqlNode findFirstOfKind(SqlNode node, int kind, BaseExceptions exceptions) throws SQLException {
        SqlTreeWalker walker = new SqlTreeWalker();

        found = null;
        this.targetKind = kind;
        walker.setExceptions(exceptions);
        walker.setVisitor(this);
        walker.walkIterative(node);

        return found;
    }

    /** The node to find by identity; null when searching by kind. */
    private SqlNode targetNode;

    /**
     * Whether target is node or lies in node's subtree.
     */
    protected boolean containsNode(SqlNode node, SqlNode target, BaseExceptions exceptions) throws SQLException {
        SqlTreeWalker walker = new SqlTreeWalker();
        found = null;
        this.targetNode = target;
        try {
            walker.setExceptions(exceptions);
            walker.setVisitor(this);
            walker.walkIterative(node);
        } finally {
            this.targetNode = null;
        }
        return found != null;
    }

    @Override
    public boolean visit(SqlNode node, int depth) throws SQLException {

        boolean continueSearch = true;
        if (targetNode != null ? node == targetNode : node.kind == this.targetKind) {
            continueSearch = false;
            found = node;
        }

        return continueSearch;
    }
}
